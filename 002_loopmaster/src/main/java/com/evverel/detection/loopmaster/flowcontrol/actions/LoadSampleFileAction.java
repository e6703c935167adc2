/*
 * Loads a sample parameter file by building a LoadParameterFileAction with the SAMPLE load type
 * and firing it. Its enabled state follows the enabling model's loadParameterFileEnabled property.
 */
package com.evverel.detection.loopmaster.flowcontrol.actions;

import com.jgoodies.binding.beans.PropertyConnector;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.model.EnablingModel;
import com.evverel.detection.loopmaster.parameter.backingstore.ParameterLoader;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * This class represents the action to load a sample file.
 */
public class LoadSampleFileAction extends AbstractAction {

    public enum Type {
        /**
         * MENU shows the text as label with no tooltip, and TOOLBAR swaps the two. Unlike the
         * other actions in this package, neither constant carries an icon.
         */
        MENU(ResourceLoader.getInstance().getString("Menu", "File.OpenSample"), ""),
        TOOLBAR("", ResourceLoader.getInstance().getString("Menu", "File.OpenSample"));

        private final String name;
        private final String toolTip;

        private Type(String name, String toolTip) {
            this.name = name;
            this.toolTip = toolTip;
        }

        public String getName() {
            return this.name;
        }

        public String getToolTip() {
            return this.toolTip;
        }        
    }

    /**
     * The constructor for the sample file action.
     */
    public LoadSampleFileAction() {
        this(Type.MENU);
    }

    public LoadSampleFileAction(Type type) {
        putValue(AbstractAction.NAME, type.getName());
        putValue(AbstractAction.SHORT_DESCRIPTION, type.getToolTip());

        // bind the enabled state to the enabling model
        EnablingModel enablingModel = ProgramController.getInstance().getEnablingModel();
        // The connector only reacts to later changes, so the current flag is applied here first.
        setEnabled(enablingModel.getLoadParameterFileEnabled());
        PropertyConnector.connect(this, "enabled", enablingModel, "loadParameterFileEnabled");
    }

    /**
     * A new delegate is built on every call. The synthetic event carries this action as its
     * source, id 0 and an empty command string.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // set the sample type
        Action act = new LoadParameterFileAction(LoadParameterFileAction.Type.MENU,
                ParameterLoader.LoadType.SAMPLE);

        // execute the action (load file)
        act.actionPerformed(new ActionEvent(this, 0, ""));
    }
}
