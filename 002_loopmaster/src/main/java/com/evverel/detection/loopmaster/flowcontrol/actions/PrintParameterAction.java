/*
 * Prints the currently shown parameter panel from a menu item or a toolbar button. Type chooses
 * the label, tooltip and icon, and the enabled state follows the enabling model's
 * parameterOnlineOperationsEnabled property.
 */
package com.evverel.detection.loopmaster.flowcontrol.actions;

import com.jgoodies.binding.beans.PropertyConnector;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.model.EnablingModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * This class represents the action to print the currently displayed parameters.
 */
public class PrintParameterAction extends AbstractAction {

    public enum Type {
        /**
         * MENU gives a text label, no tooltip and the tiny icon, while TOOLBAR gives no label, the
         * text as tooltip and the small icon. The values are resolved once, when the enum class
         * initialises.
         */
        MENU(ResourceLoader.getInstance().getString("Menu", "File.Print"), "", ResourceLoader.getInstance().getIcon("Print.Tiny")),
        TOOLBAR("", ResourceLoader.getInstance().getString("Menu", "File.Print"), ResourceLoader.getInstance().getIcon("Print.Small"));
        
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

    public PrintParameterAction() {
        this(Type.MENU);
    }

    /**
     * The constructor for the print parameter action.
     */
    public PrintParameterAction(Type type) {
        putValue(AbstractAction.NAME, type.getName());
        putValue(AbstractAction.SHORT_DESCRIPTION, type.getToolTip());
        putValue(AbstractAction.SMALL_ICON, type.getIcon());

        // bind the enabled state to the enabling model
        EnablingModel enablingModel = ProgramController.getInstance().getEnablingModel();
        setEnabled(enablingModel.getParameterOnlineOperationsEnabled());
        // setEnabled above sets the initial state because the connector only propagates later
        // changes.
        PropertyConnector.connect(this, "enabled", enablingModel, "parameterOnlineOperationsEnabled");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Printing is handed entirely to the panel held by ProgramController. Nothing is checked
        // here; the enabling binding is the only guard in this class.
        ProgramController.getInstance().getParameterPanel().print();
    }
}
