/*
 * Runs macros through the program's own MacroDriver and CommunicationDriver against a peer on the
 * other end of a socat pseudo-terminal pair. A reader thread records each CR-terminated line with
 * its arrival time and, when the answers map has an entry for it, replies with delayed packets.
 * The tests then check the order and timing of the sent commands, the timeout error, and an abort
 * by Escape. State is static and shared by all tests; each test is reset by clearing the recorded
 * lines, times and errors.
 */
package com.evverel.detection.loopmaster.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventTopicSubscriber;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MacroDriver runs macros through the program's CommunicationDriver, connected to one end of a
 * socat pseudo-terminal pair. A small peer on the other end records each line it receives, with
 * its time, and answers some of them.
 */
public class MacroDriverTest {

  /**
   * The socat process that owns both pseudo-terminal links; destroying it ends the pair.
   */
  private static Process socat;
  /**
   * Written by answer threads, while peerIn is read by the reader thread.
   */
  private static OutputStream peerOut;
  /** Received lines (without CR) and their arrival times in milliseconds. */
  private static final List<String> lines = new ArrayList<String>();
  /**
   * Parallel to lines: index i holds the arrival time of line i, and both lists are changed only
   * while holding the lock on lines.
   */
  private static final List<Long> times = new ArrayList<Long>();
  /** Answers of the peer: line to the packets it sends, 200 ms apart. */
  private static final Map<String, String[]> answers = new HashMap<String, String[]>();
  /**
   * Filled by the "Error" subscriber and cleared before each test.
   */
  private static final List<String> errors = new ArrayList<String>();

  @BeforeClass
  public static void connectToPeer() throws Exception {
    String port = "/tmp/lm-macro-a-" + ProcessHandle.current().pid();
    String peer = "/tmp/lm-macro-b-" + ProcessHandle.current().pid();
    // Both ends are raw with no echo, so bytes pass unchanged and the peer does not send a command
    // back by itself.
    socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + peer).start();
    // Waits up to 100 × 50 ms, about 5 seconds, for socat to create both links; opening them
    // earlier would fail.
    for (int i = 0; i < 100 && !(new File(port).exists() && new File(peer).exists()); i++) {
      Thread.sleep(50);
    }
    final InputStream peerIn = new FileInputStream(peer);
    peerOut = new FileOutputStream(peer);
    Thread reader = new Thread() {
      public void run() {
        StringBuilder line = new StringBuilder();
        try {
          // Only CR ends a line and is dropped; any LF is kept as part of the next line.
          for (int b = peerIn.read(); b >= 0; b = peerIn.read()) {
            if (b != '\r') {
              line.append((char) b);
              continue;
            }
            // Each line and its time are added together under one lock, so the test never sees one
            // list longer than the other.
            synchronized (lines) {
              lines.add(line.toString());
              times.add(System.currentTimeMillis());
            }
            // A line with no entry gives null, which answer ignores.
            answer(answers.get(line.toString()));
            line.setLength(0);
          }
        } catch (Exception e) {
          // the pair is gone at the end
        }
      }
    };
    // A daemon thread does not keep the JVM alive if the read blocks after the tests end.
    reader.setDaemon(true);
    reader.start();

    ProgramController.getInstance().getPreferencesModel().setMessagesShowError(false);
    EventBus.subscribeStrongly("Error", new EventTopicSubscriber<String>() {
      public void onEvent(String topic, String data) {
        errors.add(data);
      }
    });
    // RXTX must list the port before setSerialInterface can open it at 9600 baud.
    System.setProperty("gnu.io.rxtx.SerialPorts", port);
    ProgramController.getInstance().getCommunicationDriver().setSerialInterface(port, 9600);
    // Fails the whole class early if the port could not be opened, instead of letting each test
    // time out.
    assertTrue(ProgramController.getInstance().getCommunicationDriver().isEstablished());
  }

  @AfterClass
  public static void closePeer() {
    socat.destroy();
    ProgramController.getInstance().getCommunicationDriver().close();
  }

  @Before
  public void clear() {
    // Both lists are cleared under the reader's lock.
    synchronized (lines) {
      lines.clear();
      times.clear();
    }
    errors.clear();
  }

  @Test
  public void stepsWaitForResponsesAndDelays() throws Exception {
    // "OK" comes in two packets after 200 and 400 ms; an empty response accepts the peer's "B2"
    // echo, which is longer than the command sent.
    answers.put("A1", new String[] {"O", "K\r"});
    answers.put("B2", new String[] {"B2\r\n"});
    start(new MacroCommand("A1\r", 0, new MacroCommandResponse("OK", 2000)),
          new MacroCommand("B2\r", 300, new MacroCommandResponse("", 2000)),
          new MacroCommand("C3\r", 0, null));
    // Two seconds cover the 400 ms answer, the 200 ms echo, the 300 ms delay and the sending of
    // C3.
    Thread.sleep(2000);

    synchronized (lines) {
      assertEquals(Arrays.asList("A1", "B2", "C3"), lines);
      // B2 cannot go out before "K\r", the second packet, which arrives 400 ms after A1 was
      // received.
      assertTrue(times.get(1) - times.get(0) >= 400);
      // The gap is the 200 ms until the "B2" echo plus B2's 300 ms delay, so at least 500 ms.
      assertTrue(times.get(2) - times.get(1) >= 200 + 300);
    }
    assertTrue(errors.isEmpty());
  }

  @Test
  public void missingResponseEndsTheMacroWithTheTimeoutError() throws Exception {
    // D4 expects "never" within 300 ms, which no answer provides, so E5 must not be sent.
    start(new MacroCommand("D4\r", 0, new MacroCommandResponse("never", 300)),
          new MacroCommand("E5\r", 0, null));
    Thread.sleep(1000);

    assertEquals(Arrays.asList("D4"), lines);
    // Exactly one error, the localized timeout notification, is expected.
    assertEquals(Arrays.asList(ResourceLoader.getInstance().getString("Macros", "MacroDriver.TimeoutNotification")), errors);
  }

  @Test
  public void escapeAbortsAtOnce() throws Exception {
    // F6 has a 500 ms delay, so Escape at about 200 ms comes before G7 could be sent.
    start(new MacroCommand("F6\r", 500, null), new MacroCommand("G7\r", 0, null));
    Thread.sleep(200);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // The key event is handed to the driver on the event thread; the JLabel serves only as the
        // event's source.
        ProgramController.getInstance().getMacroDriver().keyPressed(
            new KeyEvent(new JLabel(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
      }
    });
    // 800 ms reaches past the end of F6's 500 ms delay, so a G7 sent despite the abort would have
    // been recorded.
    Thread.sleep(800);

    assertEquals(Arrays.asList("F6"), lines);
  }

  /** Sends the packets from another thread, so the reader keeps taking the times of new lines. */
  private static void answer(final String[] packets) {
    // Each packet is written after its own 200 ms sleep, so the packets arrive about 200, 400, …
    // ms after the line.
    if (packets != null) {
      new Thread() {
        public void run() {
          try {
            for (String packet : packets) {
              Thread.sleep(200);
              peerOut.write(packet.getBytes(StandardCharsets.US_ASCII));
              peerOut.flush();
            }
          } catch (Exception e) {
            // the pair is gone at the end
          }
        }
      }.start();
    }
  }

  private static void start(MacroCommand... commands) throws Exception {
    // The commands are copied into a new ArrayList instead of handing over the fixed-size view
    // that Arrays.asList returns.
    final List<MacroCommand> list = new ArrayList<MacroCommand>(Arrays.asList(commands));
    // startMacro is called on the event thread, and this method returns only after that call has
    // returned.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        ProgramController.getInstance().getMacroDriver().startMacro(list);
      }
    });
  }
}
