/*
 * Opens every manual file listed for the current detector with the desktop's default application.
 * Each name is tried first under the localized manual path, then under the default-locale path.
 * The user is told through EventBus topics when no manual is listed or when both attempts fail.
 */
package com.evverel.detection.loopmaster.flowcontrol.actions;

import com.jgoodies.binding.beans.PropertyConnector;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.model.EnablingModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

import org.bushe.swing.event.EventBus;

/**
 * This class represents the action to open the manuals of the currently
 * connected detector.
 */
public class OpenCurrentManualAction extends AbstractAction {


    /**
     * The constructor for the open current manual action.
     */
    public OpenCurrentManualAction() {
        putValue(AbstractAction.NAME, ResourceLoader.getInstance().getString("Menu", "Manuals.Open"));

        // bind the enabled state to the enabling model
        EnablingModel enablingModel = ProgramController.getInstance().getEnablingModel();
        // The connector only forwards later changes, so the current value is copied first.
        setEnabled(enablingModel.getParameterOfflineOperationsEnabled());
        PropertyConnector.connect(this, "enabled", enablingModel, "parameterOfflineOperationsEnabled");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String[] manualNames = ProgramController.getInstance().getDetectorModel().getManualFilenames();

        // An empty array means no manuals are configured, and this is reported on the Info topic
        // rather than as an error.
        if(manualNames.length == 0) {
            // no manuals defined
            EventBus.publish("Info", ResourceLoader.getInstance().getString("Notifications", "ManualMenu.NoManualSpecified"));
        } else {
            String manualPath = ProgramController.getInstance().getLocalizedManualPath();
            String defManualPath = ProgramController.getInstance().getDefaultLocalesManualPath();

            for(String name : manualNames) {
                // Names are joined to the paths by string concatenation, so both paths need a
                // trailing separator.
                File manual = new File(manualPath + name);

                try {
                    // Any exception, whether from missing desktop support or a file that cannot be
                    // opened, falls through to the default-locale attempt.
                    Desktop.getDesktop().open(manual);
                } catch (Exception ex1) {
                    // try default manual path
                    manual = new File(defManualPath + name);
                    try {
                        Desktop.getDesktop().open(manual);
                    } catch (Exception ex2) {
                        // The error text is followed by both exceptions. The loop then continues,
                        // so with manuals a.pdf and b.pdf, a failure on a.pdf still lets b.pdf
                        // open.
                        EventBus.publish("Error", ResourceLoader.getInstance().getString("Notifications", "ManualMenu.SpecifiedManualCouldNotBeOpened"));
                        EventBus.publish(ex1);
                        EventBus.publish(ex2);
                    }
                }
            }
        }
    }
}
