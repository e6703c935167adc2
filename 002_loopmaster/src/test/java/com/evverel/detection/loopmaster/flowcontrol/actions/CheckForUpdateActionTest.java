/*
 * Tests the update check against a version file in a temporary folder, given by file URI: a higher
 * version, the running version and a missing file. Each round runs the action twice on the event
 * thread, once with no command as from the menu and once with the notify-only command, and records
 * what is posted on the Info and Error EventBus topics. The expected lists show that the
 * notify-only run posts only when an update is available.
 */
package com.evverel.detection.loopmaster.flowcontrol.actions;

import static org.junit.Assert.assertEquals;

import com.evverel.detection.loopmaster.LoopMaster;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventTopicSubscriber;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CheckForUpdateActionTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Collects each posted message as topic, colon and text, in the order they arrive.
   */
  private final List<String> told = new ArrayList<String>();

  @Test
  public void versionFileDecidesWhatMenuAndStartUpCheckTell() throws Exception {
    ProgramController controller = ProgramController.getInstance();
    // Info and error display are switched off in the preferences; the messages are read from the
    // EventBus instead.
    controller.getPreferencesModel().setMessagesShowInfo(false);
    controller.getPreferencesModel().setMessagesShowError(false);
    EventTopicSubscriber<String> recorder = (topic, text) -> told.add(topic + ": " + text);
    // A strong subscription keeps the lambda recorder from being collected while the test runs.
    EventBus.subscribeStrongly("Info", recorder);
    EventBus.subscribeStrongly("Error", recorder);

    File versionFile = tmp.newFile("version.txt");
    Preferences support = controller.getLoopMasterIni().node("Support");
    support.put("UpdateUrl", versionFile.toURI().toString());
    ResourceLoader loader = ResourceLoader.getInstance();

    Files.write(versionFile.toPath(), "9.9.9\n".getBytes(StandardCharsets.UTF_8));
    // The expected text fills the update template with the file's version and the HomeSite value
    // of the same ini node.
    String available = "Info: " + String.format(loader.getString("Notifications",
        "CheckForUpdateAction.UpdateAvailable"), "9.9.9", support.get("HomeSite", null));
    assertEquals(Arrays.asList(available, available), checkFromMenuAndAtStart());

    Files.write(versionFile.toPath(), (LoopMaster.VERSION + "\n").getBytes(StandardCharsets.UTF_8));
    assertEquals(Arrays.asList("Info: " + loader.getString("Notifications",
        "CheckForUpdateAction.UpToDate")), checkFromMenuAndAtStart());

    versionFile.delete();
    assertEquals(Arrays.asList("Error: " + loader.getString("Notifications",
        "CheckForUpdateAction.CheckFailed")), checkFromMenuAndAtStart());
  }

  private List<String> checkFromMenuAndAtStart() throws Exception {
    told.clear();
    // invokeAndWait returns only after both runs have posted, and a copy is returned because told
    // is cleared at the next round.
    SwingUtilities.invokeAndWait(() -> {
      CheckForUpdateAction action = new CheckForUpdateAction();
      action.actionPerformed(new ActionEvent(this, 0, null));
      action.actionPerformed(
          new ActionEvent(this, 0, CheckForUpdateAction.ACTION_CMD_ONLY_UPDATE_NOTIFY));
    });
    return new ArrayList<String>(told);
  }
}
