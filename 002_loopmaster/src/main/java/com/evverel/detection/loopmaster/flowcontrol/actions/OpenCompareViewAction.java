/*
 * Opens a parameter comparison window from a menu item or a toolbar button. Type picks the
 * presentation. The action is enabled only while the enabling model's
 * parameterOfflineOperationsEnabled property is true, and a PropertyConnector keeps it in step.
 */
package com.evverel.detection.loopmaster.flowcontrol.actions;

import com.jgoodies.binding.beans.PropertyConnector;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.model.EnablingModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.parameter.ParameterCompareWindow;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class OpenCompareViewAction extends AbstractAction {

    public enum Type {
        /**
         * MENU has a text label, no tooltip and the tiny icon, while TOOLBAR has no label, the
         * text as tooltip and the small icon. All are read from ResourceLoader when the enum class
         * initialises.
         */
        MENU(ResourceLoader.getInstance().getString("Menu", "Parameter.OpenCompareWindow"), "", ResourceLoader.getInstance().getIcon("Compare.Tiny")),
        TOOLBAR("", ResourceLoader.getInstance().getString("Menu", "Parameter.OpenCompareWindow"), ResourceLoader.getInstance().getIcon("Compare.Small"));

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

    public OpenCompareViewAction() {
        this(Type.MENU);
    }

    public OpenCompareViewAction(Type type) {
        putValue(AbstractAction.NAME, type.getName());
        putValue(AbstractAction.SHORT_DESCRIPTION, type.getToolTip());
        putValue(AbstractAction.SMALL_ICON, type.getIcon());

        EnablingModel enablingModel = ProgramController.getInstance().getEnablingModel();
        setEnabled(enablingModel.getParameterOfflineOperationsEnabled());
        // setEnabled above supplies the starting state, and the connector follows later changes.
        PropertyConnector.connect(this, "enabled", enablingModel, "parameterOfflineOperationsEnabled");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Each invocation constructs a new ParameterCompareWindow. No reference is kept, and there
        // is no check for a window that is already open.
        new ParameterCompareWindow();
    }
}
