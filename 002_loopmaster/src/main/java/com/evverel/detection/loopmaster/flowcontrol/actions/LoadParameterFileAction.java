/*
 * Offers loading of parameters as a Swing action: each use creates a ParameterLoader with the load
 * type fixed at construction, and the chosen Type decides whether the open text goes in the name
 * or the tooltip and which icon is shown. The enabled state follows the enabling model's
 * loadParameterFileEnabled property through a property connector.
 */
package com.evverel.detection.loopmaster.flowcontrol.actions;

import com.jgoodies.binding.beans.PropertyConnector;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.model.EnablingModel;
import com.evverel.detection.loopmaster.parameter.backingstore.ParameterLoader;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * This class represents the action to load a parameter file.
 */
public class LoadParameterFileAction extends AbstractAction {

    /**
     * MENU puts the open text in the name with an empty tooltip; TOOLBAR does the reverse. The
     * texts and icons are fetched from the ResourceLoader once, when the enum is first used.
     */
    public enum Type {
        MENU(ResourceLoader.getInstance().getString("Menu", "File.Open"), "", ResourceLoader.getInstance().getIcon("Open.Tiny")),
        TOOLBAR("", ResourceLoader.getInstance().getString("Menu", "File.Open"), ResourceLoader.getInstance().getIcon("Open.Small"));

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

    /**
     * Passed to every ParameterLoader this action creates; the shorter constructors set it to
     * FILE.
     */
    private final ParameterLoader.LoadType loadType;

    public LoadParameterFileAction() {
        this(Type.MENU);
    }

    /**
     * Loads a parameter file chosen through the open dialog.
     */
    public LoadParameterFileAction(Type type) {
        this(type, ParameterLoader.LoadType.FILE);
    }

    /**
     * The constructor for the load parameter file action.
     */
    public LoadParameterFileAction(Type type, ParameterLoader.LoadType loadType) {
        this.loadType = loadType;
        putValue(AbstractAction.NAME, type.getName());
        putValue(AbstractAction.SHORT_DESCRIPTION, type.getToolTip());
        putValue(AbstractAction.SMALL_ICON, type.getIcon());

        // bind the enabled state to the enabling model
        EnablingModel enablingModel = ProgramController.getInstance().getEnablingModel();
        // The connector passes on only later changes of the property, so the current value is
        // copied here first.
        setEnabled(enablingModel.getLoadParameterFileEnabled());
        PropertyConnector.connect(this, "enabled", enablingModel, "loadParameterFileEnabled");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The ParameterLoader constructor does the work, and the instance is not kept.
        new ParameterLoader(loadType);
    }
}
