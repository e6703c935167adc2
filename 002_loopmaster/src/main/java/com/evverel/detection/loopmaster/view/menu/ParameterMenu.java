/*
 * Builds the Parameter menu, whose items call the communication driver held by ProgramController,
 * reset the detector model's changed parameters, open dialogs or run actions. The enabled state of
 * most items tracks a flag on the shared EnablingModel. Read, write, factory defaults, the resets
 * and cyclic reading follow parameterOnlineOperationsEnabled, while copying to channels and
 * undoing changes follow parameterOfflineOperationsEnabled. The cyclic-read check box is also
 * bound both ways to cyclicReadEnabled in the preferences model. Items are created in one order
 * and added in another, so only the add calls at the end fix what the user sees.
 */
package com.evverel.detection.loopmaster.view.menu;

import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.beans.PropertyAdapter;
import com.jgoodies.binding.beans.PropertyConnector;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.actions.LoadPresetAction;
import com.evverel.detection.loopmaster.flowcontrol.actions.OpenCompareViewAction;
import com.evverel.detection.loopmaster.flowcontrol.actions.ToggleSingleVehicleOutputAction;
import com.evverel.detection.loopmaster.model.EnablingModel;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.dialogs.DialogFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class ParameterMenu extends JMenu {
  private JMenuItem            readParams;
  private JMenuItem            factoryParams;
  private JMenuItem            copyTo;
  private JMenuItem            writeParams;
  private JMenuItem            softwareReset;
  private JMenuItem            errorReset;
  private JCheckBoxMenuItem    cyclicRead;
  private JMenuItem            undoChanges;
  private JMenuItem            compareWindow;
  private JMenuItem            loadPreset;
  private JMenuItem            toggleSingleVehicleOutput;

  public ParameterMenu() {
    initComponents();
  }

  private void initComponents() {
    ResourceLoader loader = ResourceLoader.getInstance();
    final EnablingModel enablingModel = ProgramController.getInstance().getEnablingModel();
    PreferencesModel preferencesModel = ProgramController.getInstance().getPreferencesModel();

    readParams = new JMenuItem(loader.getString("Menu", "Parameter.Read"), loader.getIcon("Download.Tiny"));
    readParams.setAccelerator(KeyStroke.getKeyStroke("control R"));
    // The driver is looked up at click time, so each click uses whatever driver the controller
    // holds then; the other driver-backed items follow the same pattern.
    readParams.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        ProgramController.getInstance().getCommunicationDriver().readParams();
      }
    });
    // PropertyConnector.connect only passes on later property changes, so the enabled state is
    // copied once by hand first. Without this line the item would stay enabled until the model's
    // flag next changes.
    readParams.setEnabled(enablingModel.getParameterOnlineOperationsEnabled());
    // Keeps the item's enabled property in step with parameterOnlineOperationsEnabled whenever the
    // model fires a change for it.
    PropertyConnector.connect(readParams, "enabled", enablingModel, "parameterOnlineOperationsEnabled");
    factoryParams = new JMenuItem(loader.getString("Menu", "Parameter.FactoryDefault"));
    factoryParams.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        ProgramController.getInstance().getCommunicationDriver().restoreFactorySettings();
      }
    });
    factoryParams.setEnabled(enablingModel.getParameterOnlineOperationsEnabled());
    PropertyConnector.connect(factoryParams, "enabled", enablingModel,
      "parameterOnlineOperationsEnabled");
    copyTo = new JMenuItem(loader.getString("Menu", "Parameter.CopyChannels"));
    copyTo.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        DialogFactory.showCopyToChannelDialog();
      }
    });
    // Unlike the device operations, this item follows parameterOfflineOperationsEnabled.
    copyTo.setEnabled(enablingModel.getParameterOfflineOperationsEnabled());
    PropertyConnector
      .connect(copyTo, "enabled", enablingModel, "parameterOfflineOperationsEnabled");
    writeParams = new JMenuItem(loader.getString("Menu", "Parameter.Write"), loader.getIcon("Upload.Tiny"));
    writeParams.setAccelerator(KeyStroke.getKeyStroke("control W"));
    writeParams.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        ProgramController.getInstance().getCommunicationDriver().writeParams();
      }
    });
    writeParams.setEnabled(enablingModel.getParameterOnlineOperationsEnabled());
    PropertyConnector.connect(writeParams, "enabled", enablingModel,
      "parameterOnlineOperationsEnabled");
    softwareReset = new JMenuItem(loader.getString("Menu", "Parameter.SoftwareReset"));
    // Ctrl+Alt+R, kept apart from the Ctrl+R used for reading parameters.
    softwareReset.setAccelerator(KeyStroke.getKeyStroke("control alt R"));
    softwareReset.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        ProgramController.getInstance().getCommunicationDriver().softwareReset();
      }
    });
    softwareReset.setEnabled(enablingModel.getParameterOnlineOperationsEnabled());
    PropertyConnector
      .connect(softwareReset, "enabled", enablingModel, "parameterOnlineOperationsEnabled");
    errorReset = new JMenuItem(loader.getString("Menu", "Parameter.ErrorReset"));
    errorReset.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        ProgramController.getInstance().getCommunicationDriver().errorReset();
      }
    });
    errorReset.setEnabled(enablingModel.getParameterOnlineOperationsEnabled());
    PropertyConnector.connect(errorReset, "enabled", enablingModel, "parameterOnlineOperationsEnabled");
    cyclicRead = new JCheckBoxMenuItem(loader.getString("Menu", "Parameter.Cyclic"));
    cyclicRead.setSelected(preferencesModel.getCyclicReadEnabled());
    // The PropertyAdapter's third argument, true, makes it observe cyclicReadEnabled. The box then
    // reflects preference changes made elsewhere, and toggling the box writes the new value back
    // to the preference.
    Bindings.bind(cyclicRead,
      new PropertyAdapter(preferencesModel, "cyclicReadEnabled", true));
    // The binding governs only the checked state; whether the box can be used still follows the
    // online flag.
    cyclicRead.setEnabled(enablingModel.getParameterOnlineOperationsEnabled());
    PropertyConnector.connect(cyclicRead, "enabled", enablingModel,
      "parameterOnlineOperationsEnabled");
    undoChanges = new JMenuItem(loader.getString("Menu", "Parameter.UndoChanges"));
    undoChanges.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Reverts the detector model's changed parameters; no driver call is made.
        ProgramController.getInstance().getDetectorModel().resetChangedParameter();
      }
    });
    undoChanges.setEnabled(enablingModel.getParameterOfflineOperationsEnabled());
    PropertyConnector.connect(undoChanges, "enabled", enablingModel,
      "parameterOfflineOperationsEnabled");
    // These three items take their text, behavior and enabled state from their actions and are not
    // tied to the EnablingModel here.
    compareWindow = new JMenuItem(new OpenCompareViewAction());
    loadPreset = new JMenuItem(new LoadPresetAction());
    toggleSingleVehicleOutput = new JMenuItem(new ToggleSingleVehicleOutputAction());
    // Display order is read, write, copy and cyclic read; then presets and single-vehicle output;
    // then factory defaults and the resets; then undo and compare.
    add(readParams);
    add(writeParams);
    add(copyTo);
    add(cyclicRead);
    add(new JSeparator());
    add(loadPreset);
    add(toggleSingleVehicleOutput);
    add(new JSeparator());
    add(factoryParams);
    add(softwareReset);
    add(errorReset);
    add(new JSeparator());
    add(undoChanges);
    add(compareWindow);
    setText(loader.getString("Menu", "Parameter"));
  }
}
