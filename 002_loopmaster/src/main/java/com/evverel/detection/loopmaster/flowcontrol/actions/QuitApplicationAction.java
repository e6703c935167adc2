package com.evverel.detection.loopmaster.flowcontrol.actions;

import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This class represents the action to quit the application.
 */
public class QuitApplicationAction extends AbstractAction {

    /**
     * The main constructor for the exit program action.
     */
    public QuitApplicationAction() {
        ResourceLoader resLoader = ResourceLoader.getInstance();
        // set name and icon (small)
        putValue(AbstractAction.NAME, resLoader.getString("Menu", "File.Exit"));
        putValue(AbstractAction.SMALL_ICON, resLoader.getIcon("Exit.Tiny"));
    }

    /**
     * The steps run in order and must all finish before System.exit, which does not return. An
     * exception in any step skips the steps after it, and the exit as well.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // disconnect from the detector
        ProgramController.getInstance().getCommunicationDriver().close();

        // save the currently used preferences
        ProgramController.getInstance().getPreferencesModel().savePreferences();

        // reset the changed parameter
        ProgramController.getInstance().getDetectorModel().resetChangedParameter();

        // try to stop the logging
        if (ProgramController.getInstance().getPreferencesModel().getDataLoggingActive()) {
            // Logging is stopped only when the saved preferences say it is active.
            ProgramController.getInstance().getDataLogger().stopLogging();
        }

        // quit the application
        System.exit(0);
    }

}
