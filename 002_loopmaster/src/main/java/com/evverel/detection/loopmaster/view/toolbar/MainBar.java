/*
 * Builds the toolbar section with the open, save-as and print buttons, each driven by a
 * parameter-file action made with the TOOLBAR type. The bar's visibility starts from the
 * preferences model and then stays in step with the mainToolbarVisible preference in both
 * directions.
 */
package com.evverel.detection.loopmaster.view.toolbar;

import com.jgoodies.binding.beans.PropertyConnector;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.actions.LoadParameterFileAction;
import com.evverel.detection.loopmaster.flowcontrol.actions.PrintParameterAction;
import com.evverel.detection.loopmaster.flowcontrol.actions.SaveParameterFileAction;
import com.evverel.detection.loopmaster.help.ContextMenuHelp;
import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.model.PreferencesModel;

import javax.swing.JButton;
import javax.swing.JToolBar;

public class MainBar
extends JToolBar{

	//= Components ================================================

  private JButton btnOpen;
  private JButton btnSaveAs;
  private JButton btnPrint;

	//= Construct =================================================

  public MainBar(){
    super();
    initComponents();
  }

	//= Logic =====================================================

	private void initComponents(){
    PreferencesModel prefs = ProgramController.getInstance().getPreferencesModel();
    // PropertyConnector.connect does not copy a value when it links the two properties, so the
    // current preference is applied by hand first.
    setVisible(prefs.getMainToolbarVisible());
    PropertyConnector.connect(this,"visible",prefs,"mainToolbarVisible");

    // A button built from an Action takes its icon, text, tooltip, enabled state and click
    // handling from that action.
    btnOpen = new JButton(new LoadParameterFileAction(LoadParameterFileAction.Type.TOOLBAR));
    // Created only for its effect on the button; the reference is not kept.
    new ContextMenuHelp(btnOpen,HelpLoader.TOPIC_LOAD_PARAMETER);

    btnSaveAs = new JButton(new SaveParameterFileAction(SaveParameterFileAction.Type.TOOLBAR));
    new ContextMenuHelp(btnSaveAs,HelpLoader.TOPIC_SAVE_PARAMETER);

    btnPrint = new JButton(new PrintParameterAction(PrintParameterAction.Type.TOOLBAR));
    new ContextMenuHelp(btnPrint,HelpLoader.TOPIC_PRINT_PARAMETER);

    add(btnOpen);
    add(btnSaveAs);
    add(btnPrint);
  }

}
