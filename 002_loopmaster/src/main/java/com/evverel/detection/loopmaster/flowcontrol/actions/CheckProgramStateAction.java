package com.evverel.detection.loopmaster.flowcontrol.actions;

import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.view.dialogs.DialogFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This class represents the action that checks the program state after a refused or failed step.
 */
public class CheckProgramStateAction extends AbstractAction {

    /**
     * Without a valid detector the user chooses how to go on (retry, communication settings or
     * work offline); otherwise nothing is done.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (!ProgramController.getInstance().getDetectorModel().getValidDetector()) {
            DialogFactory.showProgramModeSelectionDialog();
        }
    }
}
