package com.evverel.detection.loopmaster.flowcontrol.actions;

import com.jgoodies.binding.beans.PropertyConnector;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.ChannelSpecification;
import com.evverel.detection.loopmaster.model.DetectorModel;
import com.evverel.detection.loopmaster.model.EnablingModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.dialogs.DialogFactory;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * This class represents the action to toggle the single vehicle output of
 * the selected channels on the detector.
 */
public class ToggleSingleVehicleOutputAction extends AbstractAction {

    /**
     * The constructor for the toggle single vehicle output action.
     */
    public ToggleSingleVehicleOutputAction() {
        // set name
        putValue(AbstractAction.NAME, ResourceLoader.getInstance().getString("Menu", "Parameter.ToggleSingleVehicleOutput"));

        // bind the enabled state to the enabling model
        EnablingModel enablingModel = ProgramController.getInstance().getEnablingModel();
        setEnabled(enablingModel.getParameterOnlineOperationsEnabled());
        PropertyConnector.connect(this, "enabled", enablingModel, "parameterOnlineOperationsEnabled");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The returned numbers are matched against the 1-based channel index below. A null list
        // would throw on contains.
        List<Integer> enabledChannels = DialogFactory.showSelectChannelsDialog(true);

        DetectorModel dm = ProgramController.getInstance().getDetectorModel();
        int detectorNumber = 0;

        // send the toggle command for each selected channel of spec 0 or 1
        for (int i = 1; i <= dm.getChannelCount(); ++i) {
            ChannelSpecification channelSpec = dm.getChannelSpec(i);
            // Both spec branches do the same thing. Channels of any other spec neither advance the
            // count nor send anything.
            if (channelSpec.getSpec() == ChannelSpecification.CHANNEL_SPEC_SINGLE) {
                ++detectorNumber;
                if (enabledChannels.contains(i)) {
                    // One toggle message is sent for each selected channel.
                    ProgramController.getInstance().getCommunicationDriver().sendCustomMessage("B" + detectorNumber);
                }
            } else if (channelSpec.getSpec() == ChannelSpecification.CHANNEL_SPEC_SYSTEM_PRIMARY) {
                ++detectorNumber;
                if (enabledChannels.contains(i)) {
                    ProgramController.getInstance().getCommunicationDriver().sendCustomMessage("B" + detectorNumber);
                }
            }
        }
    }
}
