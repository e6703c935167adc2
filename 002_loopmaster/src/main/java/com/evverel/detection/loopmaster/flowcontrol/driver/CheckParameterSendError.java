/*
 * Check task that, once the driver's queue drains, asks the detector model to verify the written
 * parameters; a null model does nothing.
 */
package com.evverel.detection.loopmaster.flowcontrol.driver;

import com.evverel.detection.loopmaster.model.DetectorModel;

public class CheckParameterSendError implements CheckTask {

    private DetectorModel model;

    public CheckParameterSendError(DetectorModel model) {
        this.model = model;
    }

    @Override
    public void runCheck() {
        if (model != null) {
            model.verifyWrittenParameters();
        }
    }

}
