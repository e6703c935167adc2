/*
 * Builds a settings dialog for the terminal display, binding two number spinners and three check
 * boxes to properties of the program's shared preferences model. The constructor lets the base
 * dialog set itself up, then initComponents creates the bindings and widgets, and only then is the
 * dialog centered and shown. Each widget edits a buffered copy of its property. The preferences
 * bean therefore changes only when the trigger obtained from the base dialog commits, and until
 * then the stored values stay as they were.
 */
package com.evverel.detection.loopmaster.view.dialogs;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.adapter.SpinnerAdapterFactory;
import com.jgoodies.binding.value.ValueModel;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class TerminalSettings extends AbstractSettingsDialog {
  private JSpinner widthInput;
  private JSpinner bufferSizeInput;
  private JCheckBox terminalVisible;
  private JCheckBox terminalInputVisible;
  private JCheckBox terminalLineBreak;

  public TerminalSettings(JFrame owner) {
    super(owner);
    // Runs before centerAndDisplay so every field is already in the dialog when it is shown.
    initComponents();
    super.centerAndDisplay();
  }

  private void initComponents() {
    ResourceLoader loader = ResourceLoader.getInstance();
    // Buffered models taken from this presentation model keep edits apart from the preferences
    // bean until the getTrigger() trigger commits or flushes them.
    PresentationModel<PreferencesModel> model = new PresentationModel<PreferencesModel>(
      ProgramController.getInstance().getPreferencesModel(),
      getTrigger());
	  ValueModel widthModel = model.getBufferedModel("terminalWidth");
    // Arguments are default 1, minimum 1, maximum 128 and step 1; the default applies when the
    // width property holds null.
    SpinnerNumberModel spinnerWidthModel = SpinnerAdapterFactory.createNumberAdapter(widthModel, 1, 1, 128, 1);
    widthInput = new JSpinner(spinnerWidthModel);
    widthInput.setToolTipText(loader.getString("Dialogs", "TerminalSettings.Range") + " [1..128]");
    // The pattern "0" shows a plain integer with no grouping separators, and the three-column
    // field fits widths up to 128.
    widthInput.setEditor(new JSpinner.NumberEditor(widthInput, "0"));
    ((JSpinner.DefaultEditor) widthInput.getEditor()).getTextField().setColumns(3);
	  ValueModel bufferSizeModel = model.getBufferedModel("terminalBufferSize");
    // Same scheme as the width: default 1, range 1 to 65536, step 1.
    SpinnerNumberModel spinnerBufferSizeModel = SpinnerAdapterFactory.createNumberAdapter(bufferSizeModel, 1, 1, 65536, 1);
    bufferSizeInput = new JSpinner(spinnerBufferSizeModel);
    bufferSizeInput.setToolTipText(loader.getString("Dialogs", "TerminalSettings.Range") + " [1..65536]");
    bufferSizeInput.setEditor(new JSpinner.NumberEditor(bufferSizeInput, "0"));
    ((JSpinner.DefaultEditor) bufferSizeInput.getEditor()).getTextField().setColumns(3);
    // The check boxes get an empty label because their visible text is passed to
    // addLabeledComponent instead.
    terminalVisible = BasicComponentFactory.createCheckBox(model.getBufferedModel("terminalVisible"), "");
    terminalInputVisible = BasicComponentFactory.createCheckBox(model.getBufferedModel("terminalInputVisible"), "");
    terminalLineBreak = BasicComponentFactory.createCheckBox(model.getBufferedModel("terminalLineBreak"), "");
    addSeparator(loader.getString("Dialogs", "TerminalSettings.TerminalSize"));
    addLabeledComponent(loader.getString("Dialogs", "TerminalSettings.Width"), widthInput);
    addSeparator(loader.getString("Dialogs", "TerminalSettings.BufferSize"));
    addLabeledComponent(loader.getString("Dialogs", "TerminalSettings.CharacterCount"), bufferSizeInput);
    addSeparator(loader.getString("Dialogs", "TerminalSettings.DisplayOptions"));
    setTitle(loader.getString("Dialogs", "TerminalSettings.Title"));
    addLabeledComponent(loader.getString("Dialogs", "TerminalSettings.TerminalVisibility"), terminalVisible);
    addLabeledComponent(loader.getString("Dialogs", "TerminalSettings.InputVisibility"), terminalInputVisible);
    addLabeledComponent(loader.getString("Dialogs", "TerminalSettings.AutomaticLineBreak"), terminalLineBreak);
  }

  @Override
  protected void onHelp() {
    HelpLoader.showTopic(HelpLoader.TOPIC_TERMINAL_SETTINGS);
  }

}
