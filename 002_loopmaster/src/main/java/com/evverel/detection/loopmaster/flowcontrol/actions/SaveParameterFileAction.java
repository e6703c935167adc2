/*
 * Saves parameters to a file from a menu item or a toolbar button by constructing a
 * ParameterSaver. Type chooses the presentation. The action is enabled while the enabling model's
 * parameterOfflineOperationsEnabled property is true, so it shares its enabling rule with the
 * compare and manual actions.
 */
package com.evverel.detection.loopmaster.flowcontrol.actions;

import com.jgoodies.binding.beans.PropertyConnector;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.model.EnablingModel;
import com.evverel.detection.loopmaster.parameter.backingstore.ParameterSaver;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * This class represents the action to save a parameter file.
 */
public class SaveParameterFileAction extends AbstractAction {

    public enum Type {
        /**
         * MENU puts the text in the label with no tooltip and the tiny icon, while TOOLBAR leaves
         * the label empty, uses the text as tooltip and shows the small icon.
         */
        MENU(ResourceLoader.getInstance().getString("Menu", "File.SaveAs"), "", ResourceLoader.getInstance().getIcon("Save.Tiny")),
        TOOLBAR("", ResourceLoader.getInstance().getString("Menu", "File.SaveAs"), ResourceLoader.getInstance().getIcon("Save.Small"));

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

    public SaveParameterFileAction() {
        this(Type.MENU);
    }

    /**
     * The constructor for the save parameter file action.
     */
    public SaveParameterFileAction(Type type) {
        putValue(AbstractAction.NAME, type.getName());
        putValue(AbstractAction.SHORT_DESCRIPTION, type.getToolTip());
        putValue(AbstractAction.SMALL_ICON, type.getIcon());

        // bind the enabled state to the enabling model
        EnablingModel enablingModel = ProgramController.getInstance().getEnablingModel();
        setEnabled(enablingModel.getParameterOfflineOperationsEnabled());
        // The initial state comes from the setEnabled call above, and the connector keeps the
        // action in step afterwards.
        PropertyConnector.connect(this, "enabled", enablingModel, "parameterOfflineOperationsEnabled");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A fresh ParameterSaver is constructed on every invocation and not kept; constructing it
        // is the only step this action takes.
        new ParameterSaver();
    }
}
