/*
 * Builds the terminal toolbar section: three toggle buttons that edit boolean preferences directly
 * (terminal shown, input shown, terminal locked), and a button that asks for the terminal to be
 * cleared. The toggles are wired through JGoodies adapters, so clicking one writes its preference
 * and a change to that preference from other code updates the button. All four controls share the
 * terminalEnabled flag from the enabling model. The bar's visibility follows the
 * terminalToolbarVisible preference.
 */
package com.evverel.detection.loopmaster.view.toolbar;

import com.jgoodies.binding.adapter.ToggleButtonAdapter;
import com.jgoodies.binding.beans.PropertyAdapter;
import com.jgoodies.binding.beans.PropertyConnector;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.help.ContextMenuHelp;
import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.model.EnablingModel;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.events.TerminalClearEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.bushe.swing.event.EventBus;

public class TerminalBar
extends JToolBar{

	//= Components ================================================

  private JToggleButton terminalVisible;
  private JToggleButton terminalInputVisible;
  private JButton terminalClear;
  private JToggleButton terminalLocked;

	//= Construct =================================================

  public TerminalBar(){
    super();
    initComponents();
  }

	//= Logic =====================================================

	private void initComponents(){
    ResourceLoader resLoader = ResourceLoader.getInstance();

    PreferencesModel prefs = ProgramController.getInstance().getPreferencesModel();
    EnablingModel enabMod = ProgramController.getInstance().getEnablingModel();
    setVisible(prefs.getTerminalToolbarVisible());
    // The connector only forwards later changes, which is why the current value is set on the line
    // before.
    PropertyConnector.connect(this,"visible",prefs,"terminalToolbarVisible");

    terminalVisible = new JToggleButton(resLoader.getIcon("Terminal.Small"));
    terminalVisible.setToolTipText(resLoader.getString("Menu","Terminal.Show"));
    new ContextMenuHelp(terminalVisible,HelpLoader.TOPIC_SHOW_TERMINAL);
    // Not focusable, so clicking it does not take keyboard focus away from the component that has
    // it.
    terminalVisible.setFocusable(false);
    terminalVisible.setSelected(prefs.getTerminalVisible());
    // ToggleButtonAdapter shows the button as selected when the preference is true and writes true
    // or false back on each click. The final true argument makes the PropertyAdapter listen for
    // changes to the preference, which keeps the button in step when the value changes elsewhere.
    terminalVisible.setModel(new ToggleButtonAdapter(new PropertyAdapter(prefs,"terminalVisible",true)));
    // Enabled state lives in the button model, so this call must come after setModel. Made before
    // it, the flag would land on the replaced default model, and the new adapter would start out
    // enabled.
    terminalVisible.setEnabled(enabMod.getTerminalEnabled());
    PropertyConnector.connect(terminalVisible,"enabled",enabMod,"terminalEnabled");

    terminalInputVisible = new JToggleButton(resLoader.getIcon("TerminalInput.Small"));
    terminalInputVisible.setToolTipText(resLoader.getString("Menu","Terminal.ShowInput"));
    new ContextMenuHelp(terminalInputVisible,HelpLoader.TOPIC_SHOW_TERMINAL_INPUT);
    terminalInputVisible.setFocusable(false);
    terminalInputVisible.setSelected(prefs.getTerminalInputVisible());
    // Same adapter binding as the visibility toggle, on the terminalInputVisible preference.
    terminalInputVisible.setModel(new ToggleButtonAdapter(new PropertyAdapter(prefs,"terminalInputVisible",true)));
    terminalInputVisible.setEnabled(enabMod.getTerminalEnabled());
    PropertyConnector.connect(terminalInputVisible,"enabled",enabMod,"terminalEnabled");

    terminalClear = new JButton(resLoader.getIcon("Delete.Small"));
    terminalClear.setToolTipText(resLoader.getString("Menu","Terminal.Clear"));
    new ContextMenuHelp(terminalClear,HelpLoader.TOPIC_CLEAR_TERMINAL);
    terminalClear.setFocusable(false);
    terminalClear.addActionListener(new ActionListener(){

      @Override
      public void actionPerformed(ActionEvent e){
        // Nothing is cleared here. A TerminalClearEvent carrying this bar as its source is
        // published on the EventBus, and its subscribers do the work.
        EventBus.publish(new TerminalClearEvent(TerminalBar.this));
      }
    });
    // Follows the same terminalEnabled flag as the toggles. It is seeded first because the
    // connector only forwards later changes.
    terminalClear.setEnabled(enabMod.getTerminalEnabled());
    PropertyConnector.connect(terminalClear,"enabled",enabMod,"terminalEnabled");

    terminalLocked = new JToggleButton(resLoader.getIcon("Pause.Small"));
    terminalLocked.setToolTipText(resLoader.getString("Menu","Terminal.Locked"));
    new ContextMenuHelp(terminalLocked,HelpLoader.TOPIC_STOP_TERMINAL);
    terminalLocked.setFocusable(false);
    terminalLocked.setSelected(prefs.getTerminalLocked());
    // Same adapter binding on the terminalLocked preference. Its enabled state is set afterwards
    // for the same model-replacement reason as above.
    terminalLocked.setModel(new ToggleButtonAdapter(new PropertyAdapter(prefs,"terminalLocked",true)));
    terminalLocked.setEnabled(enabMod.getTerminalEnabled());
    PropertyConnector.connect(terminalLocked,"enabled",enabMod,"terminalEnabled");

    add(terminalVisible);
    add(terminalInputVisible);
    add(terminalClear);
    add(terminalLocked);
  }

}
