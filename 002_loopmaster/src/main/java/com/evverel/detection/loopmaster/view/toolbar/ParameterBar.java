/*
 * Builds the toolbar section for reading and writing parameters through the program controller's
 * communication driver, plus a preset-loading button driven by its action. The read and write
 * buttons share one enabling flag, parameterOnlineOperationsEnabled, from the enabling model. The
 * bar's own visibility follows the parameterToolbarVisible preference. In each binding the current
 * value is applied first, and the JGoodies connector then keeps the two properties in step.
 */
package com.evverel.detection.loopmaster.view.toolbar;

import com.jgoodies.binding.beans.PropertyConnector;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.actions.LoadPresetAction;
import com.evverel.detection.loopmaster.help.ContextMenuHelp;
import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.model.EnablingModel;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JToolBar;

public class ParameterBar
extends JToolBar{

	//= Components ================================================

  private JButton readParams;
  private JButton writeParams;
  private JButton loadPreset;

	//= Construct =================================================

  public ParameterBar(){
    super();
    initComponents();
  }

	//= Logic =====================================================

	private void initComponents(){
    ResourceLoader resLoader = ResourceLoader.getInstance();

    EnablingModel enabMod = ProgramController.getInstance().getEnablingModel();
    PreferencesModel prefs = ProgramController.getInstance().getPreferencesModel();
    setVisible(prefs.getParameterToolbarVisible());
    PropertyConnector.connect(this,"visible",prefs,"parameterToolbarVisible");

    readParams = new JButton(resLoader.getIcon("Download.Small"));
    readParams.setToolTipText(resLoader.getString("Menu","Parameter.Read"));
    new ContextMenuHelp(readParams,HelpLoader.TOPIC_READ_PARAMETER);
    // Not focusable, so clicking it leaves keyboard focus where it was.
    readParams.setFocusable(false);
    readParams.addActionListener(new ActionListener(){

      @Override
      public void actionPerformed(ActionEvent e){
        // The driver is looked up from the controller on every click rather than captured when the
        // bar is built.
        ProgramController.getInstance().getCommunicationDriver().readParams();
      }
    });
    // Seeded before connecting because the connector only forwards later changes. Read and write
    // follow the same flag, so they are enabled and disabled together.
    readParams.setEnabled(enabMod.getParameterOnlineOperationsEnabled());
    PropertyConnector.connect(readParams,"enabled",enabMod,"parameterOnlineOperationsEnabled");

    writeParams = new JButton(resLoader.getIcon("Upload.Small"));
    writeParams.setToolTipText(resLoader.getString("Menu","Parameter.Write"));
    new ContextMenuHelp(writeParams,HelpLoader.TOPIC_WRITE_PARAMETER);
    writeParams.setFocusable(false);
    writeParams.addActionListener(new ActionListener(){

      @Override
      public void actionPerformed(ActionEvent e){
        // Same per-click lookup as the read button, calling writeParams instead.
        ProgramController.getInstance().getCommunicationDriver().writeParams();
      }
    });
    writeParams.setEnabled(enabMod.getParameterOnlineOperationsEnabled());
    PropertyConnector.connect(writeParams,"enabled",enabMod,"parameterOnlineOperationsEnabled");

    // Icon, tooltip and click handling come from the action, as with any Swing button built from
    // an Action.
    loadPreset = new JButton(new LoadPresetAction(LoadPresetAction.Type.TOOLBAR));

    add(readParams);
    add(writeParams);
    add(loadPreset);
  }
}
