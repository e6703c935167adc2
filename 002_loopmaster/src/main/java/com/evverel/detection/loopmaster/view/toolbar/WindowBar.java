/*
 * Builds the toolbar section for window controls: a button that opens the compare view through its
 * action, and a toggle bound directly to the splitParameterView preference. Unlike the other
 * sections, this code binds neither its visibility to a preference nor its controls to an enabling
 * flag.
 */
package com.evverel.detection.loopmaster.view.toolbar;

import com.jgoodies.binding.adapter.ToggleButtonAdapter;
import com.jgoodies.binding.beans.PropertyAdapter;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.actions.OpenCompareViewAction;
import com.evverel.detection.loopmaster.help.ContextMenuHelp;
import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class WindowBar
extends JToolBar{

	//= Components ================================================

  private JButton openCompareView;
  private JToggleButton splitParameterView;

	//= Construct =================================================

  public WindowBar(){
    super();
    initComponents();
  }

	//= Logic =====================================================

	private void initComponents(){
    PreferencesModel prefs = ProgramController.getInstance().getPreferencesModel();
    ResourceLoader resLoader = ResourceLoader.getInstance();

    // The action supplies the button's icon, tooltip, enabled state and click handling.
    openCompareView = new JButton(new OpenCompareViewAction(OpenCompareViewAction.Type.TOOLBAR));
    // Created only for its effect on the button; the reference is not kept.
    new ContextMenuHelp(openCompareView,HelpLoader.TOPIC_PARAMETER_COMPARE_VIEW);

    splitParameterView = new JToggleButton(resLoader.getIcon("Split.Small"));
    splitParameterView.setToolTipText(resLoader.getString("Menu","Window.SplitParameterView"));
    new ContextMenuHelp(splitParameterView,HelpLoader.TOPIC_SPLIT_PARAMETER_WINDOW);
    // Not focusable, so clicking it leaves keyboard focus where it was.
    splitParameterView.setFocusable(false);
    splitParameterView.setSelected(prefs.getSplitParameterView());
    // Clicking writes true or false to the preference. The true argument makes the adapter observe
    // the preference, so changes from other code update the toggle.
    splitParameterView.setModel(new ToggleButtonAdapter(new PropertyAdapter(prefs,"splitParameterView",true)));

    add(openCompareView);
    add(splitParameterView);
  }
}
