package com.evverel.detection.loopmaster.macro;

import static com.evverel.detection.loopmaster.SwingDriver.await;
import static com.evverel.detection.loopmaster.SwingDriver.first;
import static com.evverel.detection.loopmaster.SwingDriver.labels;
import static com.evverel.detection.loopmaster.SwingDriver.onEdt;
import static com.evverel.detection.loopmaster.SwingDriver.pressAndWait;
import static com.evverel.detection.loopmaster.SwingDriver.text;
import static org.junit.Assert.assertTrue;

import com.evverel.detection.communication.CommInterfaceDataPacket;
import com.evverel.detection.loopmaster.LoopMaster;
import com.evverel.detection.loopmaster.SwingDriver;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.view.dialogs.DecimalInputDialog;
import com.evverel.detection.swing.LabeledGlassPane;
import com.evverel.detection.swing.dialogs.TwoButtonDialog;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JSpinner;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;
import org.bushe.swing.event.EventTopicSubscriber;
import org.junit.After;
import org.junit.Test;

/**
 * The detector stand-in in blank mode: LoopMaster connects at start, identifies the blank detector
 * and starts the macro action on its own; the shipped example is chosen, its input answered and
 * the start confirmed, and the macro runs behind the glass pane until it ends by itself.
 */
public class BlankDetectorMacroTest {

  private Process detector;

  @After
  public void stopDetector() {
    detector.destroy();
  }

  @Test
  public void blankDetectorStartsTheMacroThatRunsToItsEnd() throws Exception {
    // The process id makes the port path unique to this JVM.
    String port = "/tmp/lm-macro-ld-" + ProcessHandle.current().pid();
    detector = SwingDriver.startStandIn(port, "--type", "LD100", "--serial", "1", "--lc", "121", "--blank");
    // RXTX only lists ports named in this property, so the pseudo-terminal must be added before
    // the program looks for ports.
    System.setProperty("gnu.io.rxtx.SerialPorts", port);
    SwingDriver.clearPreferences();
    Preferences.userRoot().node("/com/evverel/detection/LoopMaster").put(PreferencesModel.LAST_VALID_PORT_NAME, port);

    // StringBuffer is synchronized, because packets are appended from event delivery while the
    // test thread reads the text.
    final StringBuffer received = new StringBuffer();
    final List<String> errors = new ArrayList<String>();
    EventBus.subscribeStrongly(CommInterfaceDataPacket.class, new EventSubscriber<CommInterfaceDataPacket>() {
      public void onEvent(CommInterfaceDataPacket data) {
        received.append(data.getDataAsString());
      }
    });
    EventBus.subscribeStrongly("Error", new EventTopicSubscriber<String>() {
      public void onEvent(String topic, String data) {
        errors.add(data);
      }
    });

    // start(true) returns a future for the running program; get waits up to 20 seconds and throws
    // if startup takes longer.
    final JFrame frame = SwingDriver.start(true).get(20, TimeUnit.SECONDS).getFrame();

    // no macro chosen before: the file chooser
    final JFileChooser chooser = first(awaitWith(JFileChooser.class), JFileChooser.class);
    onEdt(new Callable<Void>() {
      public Void call() {
        // The example is resolved against the working directory, so the test must run from the
        // module folder.
        chooser.setSelectedFile(new File("resources/macros/Example.macro").getAbsoluteFile());
        chooser.approveSelection();
        return null;
      }
    });

    final DecimalInputDialog input = await(DecimalInputDialog.class);
    assertTrue(labels(input).contains(text("Macros", "MacroParser.InputDialog.Label.Channel")));
    onEdt(new Callable<Void>() {
      public Void call() {
        // Channel 2 is entered here; the final check looks for "P2" in the received text.
        first(input, JSpinner.class).setValue(2);
        return null;
      }
    });
    pressAndWait(input, text("Components", "Button.Ok"));

    TwoButtonDialog confirm = await(TwoButtonDialog.class);
    // The confirmation body is a format string that takes the chosen file name.
    assertTrue(labels(confirm).contains(String.format(text("Macros", "MacroLoader.StartMacroDialog.Body"), "Example.macro")));
    pressAndWait(confirm, text("Components", "Button.Yes"));

    // the glass pane tells how to abort while the macro runs, and goes when it has ended
    Callable<Component> glassPane = new Callable<Component>() {
      public Component call() {
        return frame.getGlassPane().isVisible() ? frame.getGlassPane() : null;
      }
    };
    Component pane = null;
    // Polls for up to 100 × 20 ms, about 2 seconds, for the pane to appear after the confirmation.
    for (int i = 0; i < 100 && pane == null; i++) {
      pane = onEdt(glassPane);
      Thread.sleep(20);
    }
    assertTrue(pane instanceof LabeledGlassPane);
    assertTrue(labels(pane).contains(text("Macros", "MacroDriver.AbortMacro")));
    // Allows up to 150 × 50 ms, about 7.5 seconds, for the macro to end and hide the pane.
    for (int i = 0; i < 150 && onEdt(glassPane) != null; i++) {
      Thread.sleep(50);
    }
    assertTrue(onEdt(glassPane) == null);

    // the last command, with the entered channel, was answered; no timeout
    assertTrue(received.toString(), received.toString().contains("P2\r\n>2"));
    // Passing errors.toString() as the message shows any timeout text when the list is not empty.
    assertTrue(errors.toString(), errors.isEmpty());
  }

  /** Waits for a showing window that holds a component of the type. */
  private static Window awaitWith(Class<? extends Component> type) throws InterruptedException {
    // Checks every 50 ms for up to 300 rounds, about 15 seconds, before failing.
    for (int i = 0; i < 300; i++) {
      for (Window w : Window.getWindows()) {
        if (w.isShowing() && first(w, type) != null) {
          return w;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no window with " + type.getSimpleName());
  }
}
