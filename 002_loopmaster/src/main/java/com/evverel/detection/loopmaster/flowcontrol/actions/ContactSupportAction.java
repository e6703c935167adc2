package com.evverel.detection.loopmaster.flowcontrol.actions;

import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.support.SupportMail;
import com.evverel.detection.loopmaster.view.dialogs.ContactSupportDialog.SupportType;
import com.evverel.detection.loopmaster.view.dialogs.DialogFactory;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * This class represents the action to contact the support by mail.
 */
public class ContactSupportAction extends AbstractAction {

    /**
     * The constructor for the contact support action.
     */
    public ContactSupportAction() {
        putValue(AbstractAction.NAME, ResourceLoader.getInstance().getString("Menu", "Help.ContactSupport"));
    }

    /**
     * Asks for the support topic. For LoopMaster and detector topics the zipped log files and
     * parameter sheet screenshots are attached.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        SupportType type = DialogFactory.showSupportTypeDialog();
        if (type == null) {
            return;
        }

        if (type == SupportType.NONE_OF_THOSE) {
            new SupportMail(type, new Date());
        } else {
            ProgramController controller = ProgramController.getInstance();
            String path = controller.getAttachmentPath();
            List<File> attachments = new ArrayList<File>();

            File logs = controller.getErrorLogger().zipLogfiles(path);
            if (logs != null) {
                attachments.add(logs);
            }
            File screenshots = controller.getParameterPanel().createZippedScreenshots(path);
            if (screenshots != null) {
                attachments.add(screenshots);
            }

            new SupportMail(type, attachments, new Date());
        }
    }
}
