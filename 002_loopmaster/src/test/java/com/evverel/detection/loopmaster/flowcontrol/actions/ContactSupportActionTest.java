/*
 * Runs the contact-support action end to end after a quiet start: OK in the support dialog with
 * its preselected topic, then the attachment notice. Afterwards logs.zip must exist in the
 * controller's attachment path, and a folder under LoopMaster in java.io.tmpdir must hold a copy
 * of the same length. Where the desktop cannot open a mail client, a further notice naming the
 * support address from the ini is expected and answered.
 */
package com.evverel.detection.loopmaster.flowcontrol.actions;

import static com.evverel.detection.loopmaster.SwingDriver.await;
import static com.evverel.detection.loopmaster.SwingDriver.labels;
import static com.evverel.detection.loopmaster.SwingDriver.pressAndWait;
import static com.evverel.detection.loopmaster.SwingDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evverel.detection.loopmaster.SwingDriver;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.view.dialogs.ContactSupportDialog;
import com.evverel.detection.swing.dialogs.OneButtonDialog;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContactSupportActionTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void loopMasterRequestZipsLogsIntoAttachmentsAndHandsCopiesOver() throws Exception {
    SwingDriver.clearPreferences();
    ProgramController controller = ProgramController.getInstance();
    controller.getLoopMasterIni().node("Support").put("UpdateUrl", tmp.getRoot().toURI() + "none");
    SwingDriver.start(true).get(10, TimeUnit.SECONDS);
    SwingDriver.passStartWithoutDetector();
    // java.io.tmpdir is pointed at the temporary folder only after the start, so the handed-over
    // copy checked below lands there.
    System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());

    // invokeLater is used because the action opens modal dialogs, which this thread then answers.
    SwingUtilities.invokeLater(
        () -> new ContactSupportAction().actionPerformed(new ActionEvent(this, 0, null)));
    // the preselected topic is LoopMaster
    pressAndWait(await(ContactSupportDialog.class), text("Components", "Button.Ok"));
    OneButtonDialog notice = await(OneButtonDialog.class);
    assertTrue(labels(notice).contains(text("Support", "SupportMail.AttachmentNotification")));
    pressAndWait(notice, text("Components", "Button.Ok"));

    File logs = new File(controller.getAttachmentPath(), "logs.zip");
    assertTrue(logs.isFile());
    File[] handedOver = new File(tmp.getRoot(), "LoopMaster").listFiles();
    assertEquals(1, handedOver.length);
    // Only the lengths are compared, so the copy is checked as the same size as the attachment.
    assertEquals(logs.length(), new File(handedOver[0], "logs.zip").length());
    // This branch repeats the desktop check for mail, since the extra notice is expected only
    // where no mail client can be opened.
    if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
      OneButtonDialog noMail = await(OneButtonDialog.class);
      String address = controller.getLoopMasterIni().node("Support").get("SupportMailAddress", null);
      assertTrue(labels(noMail).contains(
          String.format(text("Support", "SupportMail.UnableToOpenEmailClient"), address)));
      pressAndWait(noMail, text("Components", "Button.Ok"));
    }
  }
}
