package com.evverel.detection.loopmaster.flowcontrol.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evverel.detection.loopmaster.DialogDriver;
import com.evverel.detection.loopmaster.LoopMaster;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.dialogs.ContactSupportDialog;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventTopicSubscriber;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContactSupportActionTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void loopMasterRequestZipsLogsIntoAttachmentsAndHandsCopiesOver() throws Exception {
    ProgramController controller = ProgramController.getInstance();
    PreferencesModel prefs = controller.getPreferencesModel();
    prefs.setMessagesShowInfo(false);
    prefs.setMessagesShowError(false);
    // offline: the start asks for a parameter file, which the driver cancels
    prefs.setOfflineModeActive(true);
    controller.getLoopMasterIni().node("Support").put("UpdateUrl", tmp.getRoot().toURI() + "none");
    List<String> errors = new ArrayList<String>();
    EventTopicSubscriber<String> recorder = (topic, text) -> errors.add(text);
    EventBus.subscribeStrongly("Error", recorder);
    // the user picks the preselected LoopMaster topic and closes any other dialog
    DialogDriver user = new DialogDriver(dialog -> {
      if (dialog instanceof ContactSupportDialog) {
        dialog.getRootPane().getDefaultButton().doClick();
      } else {
        dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
      }
    });
    new LoopMaster(true, false);

    System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
    SwingUtilities.invokeAndWait(
        () -> new ContactSupportAction().actionPerformed(new ActionEvent(this, 0, null)));
    user.interrupt();

    File logs = new File(controller.getAttachmentPath(), "logs.zip");
    assertTrue(logs.isFile());
    File[] handedOver = new File(tmp.getRoot(), "LoopMaster").listFiles();
    assertEquals(1, handedOver.length);
    assertEquals(logs.length(), new File(handedOver[0], "logs.zip").length());
    if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
      String address = controller.getLoopMasterIni().node("Support").get("SupportMailAddress", null);
      assertEquals(Arrays.asList(String.format(ResourceLoader.getInstance().getString("Support",
          "SupportMail.UnableToOpenEmailClient"), address)), errors);
    }
  }
}
