package com.evverel.detection.loopmaster.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evverel.detection.loopmaster.SwingDriver;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.view.dialogs.DecimalInputDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventTopicSubscriber;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MacroParser on the shipped example (its input prompt answered and cancelled) and on the files it
 * must not run. Warnings are recorded from the EventBus; their dialogs are switched off.
 */
public class MacroParserTest {

  private static final List<String> warnings = new ArrayList<String>();
  private static volatile Object inputMaximum;

  private MacroParser parser;

  @BeforeClass
  public static void switchOffWarningDialogs() {
    ProgramController.getInstance().getPreferencesModel().setMessagesShowWarning(false);
    EventBus.subscribeStrongly("Warning", new EventTopicSubscriber<String>() {
      public void onEvent(String topic, String data) {
        warnings.add(data);
      }
    });
  }

  @Before
  public void newParser() {
    parser = new MacroParser();
    warnings.clear();
  }

  @Test
  public void exampleAsksForTheValueAndBuildsTheCommands() throws Exception {
    answerInputDialog(4);
    assertTrue(parse(new File("resources/macros/Example.macro")));
    // one digit: the prompt offers 0 to 9
    assertEquals(9, inputMaximum);

    List<MacroCommand> commands = parser.getCommands();
    assertEquals(4, commands.size());
    assertCommand(commands.get(0), "\r", 100, null, 0);
    assertCommand(commands.get(1), "X0\r", 300, "SN", 3000);
    assertCommand(commands.get(2), "<1B0F=\r", 500, ">1", 5000);
    assertCommand(commands.get(3), "P4\r", 300, ">", 3000);
    assertTrue(warnings.isEmpty());
  }

  @Test
  public void cancelledInputRunsNothing() throws Exception {
    answerInputDialog(null);
    assertFalse(parse(new File("resources/macros/Example.macro")));
    assertNull(parser.getCommands());
  }

  @Test
  public void corruptInvalidOrNegativeFilesRunNothing() throws Exception {
    // not well-formed
    assertFalse(parse(macroFile("1", "1", "<cmd><data><str>A</str></data></cmd>").replace("</macro>", "")));
    // well-formed, but against the schema
    assertFalse(parse(macroFile("1", "1", "<cmd><data><str>A</str><LF/></data></cmd>")));
    assertEquals(2, warnings.size());
    assertNull(parser.getCommands());

    // valid, but a negative default cancels the whole file without a warning
    assertFalse(parse(macroFile("0", "-1", "<cmd><data><str>A</str></data></cmd>")));
    assertNull(parser.getCommands());
    assertEquals(2, warnings.size());
  }

  private static void assertCommand(MacroCommand command, String data, int delay, String response, int timeout) {
    assertEquals(data, command.getData());
    assertEquals(delay, command.getDelay());
    if (response == null) {
      assertNull(command.getExpectedResponse());
    } else {
      assertEquals(response, command.getExpectedResponse().getData());
      assertEquals(timeout, command.getExpectedResponse().getTimeout());
    }
  }

  /** A macro text naming the shipped schema. */
  private static String macroFile(String defaultDelay, String defaultTimeout, String commands) {
    return "<macro xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\""
        + new File("resources/macros/macro.xsd").toURI() + "\" defaultDelay=\"" + defaultDelay
        + "\" defaultTimeout=\"" + defaultTimeout + "\">" + commands + "</macro>";
  }

  private boolean parse(String text) throws Exception {
    File file = File.createTempFile("test", ".macro", new File("target"));
    file.deleteOnExit();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return parse(file);
  }

  /** Parses on the event thread, as the program does, so the warnings are published at once. */
  private boolean parse(final File file) throws Exception {
    final boolean[] result = new boolean[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        result[0] = parser.parseFile(file);
      }
    });
    return result[0];
  }

  /**
   * Waits in the background for the input dialog, then enters the value and presses OK, or presses
   * Cancel when the value is null.
   */
  private static void answerInputDialog(final Integer value) {
    Thread thread = new Thread() {
      public void run() {
        try {
          final DecimalInputDialog dialog = SwingDriver.await(DecimalInputDialog.class);
          SwingDriver.onEdt(new Callable<Void>() {
            public Void call() {
              JSpinner spinner = SwingDriver.first(dialog, JSpinner.class);
              inputMaximum = ((SpinnerNumberModel) spinner.getModel()).getMaximum();
              if (value != null) {
                spinner.setValue(value);
              }
              return null;
            }
          });
          SwingDriver.press(SwingDriver.find(dialog, SwingDriver.text("Components", value != null ? "Button.Ok" : "Button.Cancel")));
        } catch (Exception e) {
          // the test fails on its own asserts
        }
      }
    };
    thread.setDaemon(true);
    thread.start();
  }
}
