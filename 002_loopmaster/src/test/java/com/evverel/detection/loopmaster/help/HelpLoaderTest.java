/*
 * Opens the help window at its contents and then shows every public TOPIC_ constant of HelpLoader
 * in turn. For each topic it checks that the viewer's current id matches and that the page's URL
 * yields at least one byte. The JHelp viewer is found by walking the component trees of the
 * showing frames. No "Error" event may be published along the way.
 */
package com.evverel.detection.loopmaster.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evverel.detection.loopmaster.flowcontrol.ProgramController;

import java.awt.Container;
import java.awt.Frame;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.help.JHelp;
import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventTopicSubscriber;
import org.junit.Test;

public class HelpLoaderTest {

  @Test
  public void contentsOpenAtIntroductionAndEveryTopicOpensItsPage() throws Exception {
    // Error dialogs are switched off so that a failure is recorded through the EventBus instead of
    // blocking on a modal window.
    ProgramController.getInstance().getPreferencesModel().setMessagesShowError(false);
    final List<String> errors = new ArrayList<String>();
    final EventTopicSubscriber<String> recorder = (topic, text) -> errors.add(text);
    EventBus.subscribeStrongly("Error", recorder);

    SwingUtilities.invokeAndWait(() -> HelpLoader.showHelp());
    final JHelp viewer = findViewer();
    assertEquals(HelpLoader.TOPIC_INTRODUCTION, viewer.getModel().getCurrentID().id);

    int topics = 0;
    // getFields returns public fields only; field.get(null) works because the TOPIC_ constants are
    // static.
    for (final Field field : HelpLoader.class.getFields()) {
      if (field.getName().startsWith("TOPIC_")) {
        final String topic = (String) field.get(null);
        SwingUtilities.invokeAndWait(() -> HelpLoader.showTopic(topic));
        assertEquals(topic, viewer.getModel().getCurrentID().id);
        // Reading one byte proves that the page behind the topic's URL exists and is not empty;
        // try-with-resources closes the stream.
        try (InputStream page = viewer.getModel().getCurrentURL().openStream()) {
          assertTrue(topic, page.read() >= 0);
        }
        topics++;
      }
    }
    // Fixes the number of TOPIC_ constants, so adding or removing a topic requires changing this
    // count.
    assertEquals(51, topics);
    // Comparing with an empty list, rather than checking isEmpty, puts the recorded error texts
    // into the failure message.
    assertEquals(new ArrayList<String>(), errors);
  }

  /**
   * Returns the first viewer found in a frame that is showing, so hidden frames left over from
   * other code are skipped; it fails the test if there is none.
   */
  private static JHelp findViewer() {
    for (final Frame frame : Frame.getFrames()) {
      final JHelp viewer = find(frame);
      if (viewer != null && frame.isShowing()) {
        return viewer;
      }
    }
    throw new AssertionError("no help window shown");
  }

  /**
   * Searches the tree depth-first and returns the first JHelp found in any nested container, or
   * null.
   */
  private static JHelp find(final Container container) {
    for (final java.awt.Component child : container.getComponents()) {
      if (child instanceof JHelp) {
        return (JHelp) child;
      }
      final JHelp found = child instanceof Container ? find((Container) child) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
