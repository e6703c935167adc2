package com.evverel.detection.loopmaster.flowcontrol.actions;

import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * User mode selection actions which can be performed in the preferences section
 * of the program.
 */
public class UserModeAction extends AbstractAction {

    /**
     * userMode is the fixed key given to the preferences, matching the constant name. actionName
     * is the localized menu label.
     */
    public enum UserMode {
        BEGINNER("BEGINNER", ResourceLoader.getInstance().getString("Menu", "Settings.ModeBeginner")),
        ADVANCED("ADVANCED", ResourceLoader.getInstance().getString("Menu", "Settings.ModeAdvanced")),
        EXPERT("EXPERT", ResourceLoader.getInstance().getString("Menu", "Settings.ModeExpert"));

        private final String userMode;
        private final String actionName;

        /**
         * Sets the properties of the enumeration type.
         *
         * @param userMode The name of the user mode
         * @param actionName The name of the action as it should be displayed in the GUI
         */
        private UserMode(String userMode, String actionName) {
            this.userMode = userMode;
            this.actionName = actionName;
        }

        public String getUserMode() {
            return this.userMode;
        }

        public String getActionName() {
            return this.actionName;
        }
    }
    /**
     * Fixed at construction, with one action instance per mode.
     */
    private UserMode userMode;

    /**
     * The main constructor for the user mode action.
     */
    public UserModeAction(UserMode userMode) {
        this.userMode = userMode;
        // set name
        putValue(AbstractAction.NAME, userMode.getActionName());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The non-localized key is stored, so the saved preference does not depend on the
        // interface language.
        ProgramController.getInstance().getPreferencesModel().setUserMode(userMode.getUserMode());
    }
}
