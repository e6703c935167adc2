/*
 * Points ErrorLogger at a log folder that does not exist and checks that zipping the logs returns
 * null. Exactly one "Error" text is published, the localized ErrorLogger.FailedToZipLogfiles
 * notification.
 */
package com.evverel.detection.loopmaster.flowcontrol.eventhandling.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The logs of a support request when the log folder cannot be written.
 */
public class ErrorLoggerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void missingLogFolderIsReportedAndGivesNoZip() throws Exception {
    final List<String> errors = new ArrayList<String>();
    EventBus.subscribeStrongly("Error", (String topic, Object text) -> errors.add((String) text));

    // The path ends in a separator and names a folder that is never created under the temporary
    // root.
    ErrorLogger logger = new ErrorLogger(new File(tmp.getRoot(), "missing").getPath() + File.separator);

    assertNull(logger.zipLogfiles(tmp.getRoot().getPath() + File.separator));
    // Waits for an empty task on the event thread, so any error event queued for it has been
    // delivered before the count.
    SwingUtilities.invokeAndWait(() -> { });
    assertEquals(1, errors.size());
    assertEquals(ResourceLoader.getInstance().getString("Notifications", "ErrorLogger.FailedToZipLogfiles"),
        errors.get(0));
  }
}
