package com.evverel.detection.loopmaster.flowcontrol.actions;

import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.dialogs.DialogFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * This class represents the action that should be performed if there was no detector response.
 */
public class NoDetectorResponseAction extends AbstractAction {

    /**
     * Warns the user, then runs a new CheckProgramStateAction after the warning dialog call
     * returns, so the program state is checked again.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        DialogFactory.showWarningDialog(ResourceLoader.getInstance().getString("Notifications", "NoDetectorResponseAction.NoResponse"));
        Action act = new CheckProgramStateAction();
        act.actionPerformed(new ActionEvent(this, 0, ""));
    }
}
