package com.evverel.detection.loopmaster.flowcontrol.actions;

import com.jgoodies.binding.beans.PropertyConnector;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.macro.MacroLoader;
import com.evverel.detection.loopmaster.model.EnablingModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This class represents the action to execute a macro.
 */
public class ExecuteMacroAction extends AbstractAction {

    /**
     * The constructor for the execute macro action.
     */
    public ExecuteMacroAction() {
        putValue(AbstractAction.NAME, ResourceLoader.getInstance().getString("Menu", "Macro.Execute"));

        // bind the enabled state to the enabling model
        EnablingModel enablingModel = ProgramController.getInstance().getEnablingModel();
        // The connector only passes on later changes, so the current value must be set here first.
        setEnabled(enablingModel.getExecuteMacroEnabled());
        PropertyConnector.connect(this, "enabled", enablingModel, "executeMacroEnabled");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The MacroLoader constructor does the work, and the instance is not kept.
        new MacroLoader();
    }
}
