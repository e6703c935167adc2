package com.evverel.detection.loopmaster.flowcontrol.actions;

import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.dialogs.DialogFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This class represents the action to show the communication settings.
 */
public class ShowCommSettingsAction extends AbstractAction {

    /**
     * The constructor for the show communication settings action.
     */
    public ShowCommSettingsAction() {
        // set name
        putValue(AbstractAction.NAME, ResourceLoader.getInstance().getString("Menu", "Settings.Communication"));
    }

    /**
     * This action is never bound to the enabling model, so it stays enabled in every program
     * state.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        DialogFactory.showCommSettings();
    }
}
