/*
 * Lets the user pick a preset for the connected detector type and load its parameter file, from a
 * menu item or a toolbar button. The Type given at construction sets the label, tooltip and icon.
 * The enabled state follows the enabling model's parameterOnlineOperationsEnabled property. On
 * each invocation the preset list is re-read from presets.config and filtered by detector type. A
 * chosen preset whose file exists has its file handed to ParameterLoader.
 */
package com.evverel.detection.loopmaster.flowcontrol.actions;

import com.jgoodies.binding.beans.PropertyConnector;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.model.EnablingModel;
import com.evverel.detection.loopmaster.parameter.backingstore.ParameterLoader;
import com.evverel.detection.loopmaster.preset.Preset;
import com.evverel.detection.loopmaster.preset.PresetConfigParser;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.dialogs.DialogFactory;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import org.bushe.swing.event.EventBus;

public class LoadPresetAction extends AbstractAction {

    public enum Type {
        /**
         * MENU uses the text as label with no tooltip, while TOOLBAR leaves the label empty and
         * uses the text as tooltip. The strings and icons are fetched once, when the enum is first
         * used.
         */
        MENU(ResourceLoader.getInstance().getString("Menu", "Parameter.LoadPreset"), "", ResourceLoader.getInstance().getIcon("Preset.Tiny")),
        TOOLBAR("", ResourceLoader.getInstance().getString("Menu", "Parameter.LoadPreset"), ResourceLoader.getInstance().getIcon("Preset.Small"));

        private final String name;
        private final String toolTip;
        private final Icon icon;

        private Type(String name, String toolTip, Icon icon) {
            this.name = name;
            this.toolTip = toolTip;
            this.icon = icon;
        }

        public String getName() {
            return this.name;
        }

        public String getToolTip() {
            return this.toolTip;
        }
        
        public Icon getIcon() {
            return this.icon;
        }
    }

    public LoadPresetAction() {
        this(Type.MENU);
    }

    public LoadPresetAction(Type type) {
        putValue(AbstractAction.NAME, type.getName());
        putValue(AbstractAction.SHORT_DESCRIPTION, type.getToolTip());
        putValue(AbstractAction.SMALL_ICON, type.getIcon());

        EnablingModel enablingModel = ProgramController.getInstance().getEnablingModel();
        setEnabled(enablingModel.getParameterOnlineOperationsEnabled());
        // PropertyConnector.connect only forwards later changes, so the setEnabled call above
        // supplies the initial state.
        PropertyConnector.connect(this, "enabled", enablingModel, "parameterOnlineOperationsEnabled");
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        PresetConfigParser presetParser = new PresetConfigParser();
        // The file name is appended by string concatenation, so the presets path must already end
        // with a separator; the preset file below uses the parent/child File constructor instead.
        presetParser.parseConfigFile(new File(ProgramController.getInstance().getPresetsPath() + "presets.config"));
        List<Preset> presets = presetParser.getPresetsForDevice(ProgramController.getInstance().getDetectorModel().getDetectorType());

        // A null result is treated as no choice, and the action ends without side effects.
        Preset preset = DialogFactory.showPresetChooser(presets);
        if(preset != null) {
            File paramFile = new File(ProgramController.getInstance().getPresetsPath(), preset.getParamFilename());
            if (paramFile.exists()) {
                // Changed parameters are cleared only when the preset file is there to be loaded.
                ProgramController.getInstance().getDetectorModel().resetChangedParameter();
                if(preset.getInfo() != null) {
                    // getInfo holds a key that is looked up in the Presets bundle, not the text
                    // itself.
                    DialogFactory.showInfoDialog(ResourceLoader.getInstance().getString("Presets", preset.getInfo()));
                }
                // The loader is constructed and not kept; constructing it is the only step here
                // that acts on the file.
                new ParameterLoader(paramFile);
            } else {
                // Nothing is reset on this branch, so previously changed parameters stay marked.
                EventBus.publish("Error",  ResourceLoader.getInstance().getString("Presets", "LoadPresetAction.FileNotFound"));
            }
        }
    }
}
