/*
 * Drives the online jobs of a running LoopMaster connected to a detector process: identify,
 * writing parameters, copying channels, cyclic reads, factory default and resets, single vehicle
 * output, the terminal and the compare window. The class setup subscribes to every data packet the
 * serial link delivers and appends its text to received, which is never cleared. The tests
 * therefore wait for and count text in that stream to tell when the detector has answered. Waiting
 * also watches for the frame's default cursor, taken as the sign that the program has finished its
 * requests. The tests run in name order on one shared window and model, and undoChanges resets
 * parameter edits after each test so a later read does not stop on a save question.
 */
package com.evverel.detection.loopmaster;

import static com.evverel.detection.loopmaster.SwingDriver.await;
import static com.evverel.detection.loopmaster.SwingDriver.find;
import static com.evverel.detection.loopmaster.SwingDriver.first;
import static com.evverel.detection.loopmaster.SwingDriver.labels;
import static com.evverel.detection.loopmaster.SwingDriver.menuItem;
import static com.evverel.detection.loopmaster.SwingDriver.onEdt;
import static com.evverel.detection.loopmaster.SwingDriver.press;
import static com.evverel.detection.loopmaster.SwingDriver.pressAndWait;
import static com.evverel.detection.loopmaster.SwingDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evverel.detection.communication.CommInterfaceDataPacket;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.model.DetectorModel;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.parameter.Parameter;
import com.evverel.detection.loopmaster.parameter.ParameterKey;
import com.evverel.detection.loopmaster.view.dialogs.CopyToChannelDialog;
import com.evverel.detection.loopmaster.view.dialogs.CyclicReadInput;
import com.evverel.detection.loopmaster.view.dialogs.SelectChannelsDialog;
import com.evverel.detection.loopmaster.view.parameter.ParameterCompareWindow;
import com.evverel.detection.loopmaster.view.terminal.InputBox;
import com.evverel.detection.swing.dialogs.OneButtonDialog;
import com.evverel.detection.swing.dialogs.TwoButtonDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.border.LineBorder;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The online jobs in the running program against the detector stand-in (stubs/detector, LD100,
 * loop configuration 121) on a pseudo-terminal pair: LoopMaster starts connected to the remembered
 * port, and each job is run from the menus with its dialogs answered as a user does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineJobsTest {

    private static Process detector;
    private static JFrame frame;
    private static DetectorModel model;
    private static PreferencesModel preferences;
    /**
     * A StringBuffer because packets are appended by the EventBus subscriber while the test thread
     * and the event thread read it.
     */
    private static final StringBuffer received = new StringBuffer();

    @BeforeClass
    public static void startLoopMasterWithDetector() throws Exception {
        // nrjavaserial locks a port by its file name, so the name is this run's own
        String port = "/tmp/lm-jobs-ld-" + ProcessHandle.current().pid();
        // The type, serial number and loop configuration given here are the values a_ expects to
        // see after identify.
        detector = SwingDriver.startStandIn(port, "--type", "LD100", "--serial", "123456", "--lc", "121");
        System.setProperty("gnu.io.rxtx.SerialPorts", port);
        SwingDriver.clearPreferences();
        Preferences.userRoot().node("/com/evverel/detection/LoopMaster").put(PreferencesModel.LAST_VALID_PORT_NAME, port);
        // A strong subscription keeps this anonymous subscriber registered even though nothing
        // else refers to it.
        EventBus.subscribeStrongly(CommInterfaceDataPacket.class, new EventSubscriber<CommInterfaceDataPacket>() {
            public void onEvent(CommInterfaceDataPacket data) {
                received.append(data.getDataAsString());
            }
        });

        frame = SwingDriver.start(true).get(20, TimeUnit.SECONDS).getFrame();
        model = ProgramController.getInstance().getDetectorModel();
        preferences = ProgramController.getInstance().getPreferencesModel();
        // Waits for the start-up exchange to finish before any test runs, so the first test sees
        // an identified detector.
        awaitIdleAfter(">4");
    }

    @After
    public void undoChanges() throws Exception {
        // a read would otherwise ask whether to save changes a failed job left
        onEdt(new Callable<Void>() {
            public Void call() {
                // Sets each changed parameter back to its original value, which empties the
                // changed map.
                for (ParameterKey key : model.getChangedParameters().keySet()) {
                    model.setParameterValue(key, model.getOriginalParameters().get(key));
                }
                return null;
            }
        });
    }

    @AfterClass
    public static void stopDetector() throws Exception {
        detector.destroy();
        detector.waitFor(5, TimeUnit.SECONDS);
    }

    /** Waits until the condition holds, checked on the event thread. */
    private static void until(String what, final Callable<Boolean> condition) throws Exception {
        // Gives the condition 15 seconds, checked every 50 ms, and fails with the given
        // description when the time runs out.
        long end = System.currentTimeMillis() + 15000;
        while (!onEdt(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what);
            }
            Thread.sleep(50);
        }
    }

    /** Waits until the detector sent the text and the driver has finished its requests. */
    private static void awaitIdleAfter(final String sent) throws Exception {
        until("received " + sent, new Callable<Boolean>() {
            public Boolean call() {
                // Both parts must hold at once: the text alone can arrive while further requests
                // are still running.
                return received.indexOf(sent) >= 0 && frame.getCursor().getType() == Cursor.DEFAULT_CURSOR;
            }
        });
        // Adds a short pause after the condition holds before the test goes on.
        Thread.sleep(300);
    }

    private static int count(String part) {
        int n = 0;
        // Each search restarts one character after the last match, so overlapping matches count:
        // "aa" in "aaa" gives 2.
        for (int i = received.indexOf(part); i >= 0; i = received.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    private static void menu(String key) {
        press(menuItem(frame.getJMenuBar(), text("Menu", key)));
    }

    private static int original(final int channel, final int id) throws Exception {
        return onEdt(new Callable<Integer>() {
            public Integer call() {
                return model.getOriginalParameters().get(new ParameterKey(channel, id)).getValue();
            }
        });
    }

    private static List<ParameterKey> changed() throws Exception {
        return onEdt(new Callable<List<ParameterKey>>() {
            public List<ParameterKey> call() {
                return new ArrayList<ParameterKey>(model.getChangedParameters().keySet());
            }
        });
    }

    /** The label whose text contains the part, below the component. */
    private static JLabel label(Component c, String part) {
        // Searches depth first in component order and returns the first match, or null when none
        // is found.
        if (c instanceof JLabel && ((JLabel) c).getText() != null && ((JLabel) c).getText().contains(part)) {
            return (JLabel) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                JLabel found = label(child, part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Ticks the check box labelled with the channel name in a channel selection. */
    private static void tick(Window dialog, String channelName) {
        // Relies on the channel's label being set as the label-for of its check box.
        press((JCheckBox) label(dialog, channelName).getLabelFor());
    }

    private static Component sheet(final int index) throws Exception {
        return onEdt(new Callable<Component>() {
            public Component call() {
                // Tab index 0 is Channel 1 and index 4 is Detector, in the order checked in a_.
                return first(ProgramController.getInstance().getParameterPanel(), JTabbedPane.class).getComponentAt(index);
            }
        });
    }

    @Test
    public void a_identifyShowsTheDetectorAndItsSheets() throws Exception {
        assertEquals("LD100", model.getDetectorType());
        assertEquals(123456, model.getSerial());
        assertEquals(text("General", "English"), model.getLanguage());
        assertEquals("V2.10", model.getSoftwareVersion());
        assertEquals("Mar 14 2024", model.getSoftwareDate());
        assertTrue(labels(frame), labels(frame).contains("LD100 SN123456"));

        String tabs = onEdt(new Callable<String>() {
            public String call() {
                JTabbedPane pane = first(ProgramController.getInstance().getParameterPanel(), JTabbedPane.class);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < pane.getTabCount(); i++) {
                    sb.append(pane.getTitleAt(i)).append('|');
                }
                return sb.toString();
            }
        });
        // Channels 2 and 3 appear as one system, with the detector sheet last.
        assertEquals("Channel 1|System 1 (Channel 2)|System 1 (Channel 3)|Channel 4|Detector|", tabs);

        Boolean split = onEdt(new Callable<Boolean>() {
            public Boolean call() {
                // The split view is turned on and off within one event-thread call, so later tests
                // see the unsplit layout again.
                preferences.setSplitParameterView(true);
                JSplitPane pane = first(ProgramController.getInstance().getParameterPanel(), JSplitPane.class);
                boolean detectorBeside = ((JTabbedPane) pane.getRightComponent()).getTitleAt(0).equals("Detector")
                        && ((JTabbedPane) pane.getLeftComponent()).getTabCount() == 4;
                preferences.setSplitParameterView(false);
                return detectorBeside;
            }
        });
        assertTrue(split);

        final Component channel1 = sheet(0);
        String visible = onEdt(new Callable<String>() {
            public String call() {
                preferences.setUserMode("BEGINNER");
                // In BEGINNER mode Frequency is shown and Hold time is hidden, and EXPERT shows
                // Hold time again, so the expected string is "true false true".
                String shown = label(channel1, "Frequency").isVisible() + " " + label(channel1, "Hold time").isVisible();
                preferences.setUserMode("EXPERT");
                return shown + " " + label(channel1, "Hold time").isVisible();
            }
        });
        assertEquals("true false true", visible);
    }

    @Test
    public void b_changedValuesAreWrittenAndUnconfirmedOnesListed() throws Exception {
        final Component channel1 = sheet(0);
        final JComboBox<?> frequency = onEdt(new Callable<JComboBox<?>>() {
            public JComboBox<?> call() {
                JComboBox<?> box = first(channel1, JComboBox.class);
                // Changes the frequency; together with the sensitivity below this gives exactly
                // two changed parameters.
                box.setSelectedIndex(3);
                // the sensitivity takes 1 byte: 3.00 % (raw 300) cannot be stored
                first(channel1, JSpinner.class).setValue(3.0);
                return box;
            }
        });
        // An orange border marks a value that differs from the one read from the detector; after
        // the write it turns gray.
        assertEquals(Color.ORANGE, ((LineBorder) frequency.getBorder()).getLineColor());
        assertEquals(2, changed().size());

        menu("Parameter.Write");
        // Answers Yes to the write question, after which an error lists the values the detector
        // did not confirm.
        pressAndWait(await(TwoButtonDialog.class), text("Components", "Button.Yes"));
        OneButtonDialog error = await(OneButtonDialog.class);
        String listed = labels(error);
        pressAndWait(error, text("Components", "Button.Ok"));

        assertTrue(listed, listed.contains(text("Config", "Param.Sensitivity")));
        assertFalse(listed, listed.contains(text("Config", "Param.Frequency")));
        // The frequency index 3 was written and read back as 3, so it is no longer listed or
        // marked.
        assertEquals(3, original(1, 'A'));
        // The sensitivity raw value 300 keeps only its low byte, 300 % 256 = 44, so it differs
        // from the wish and stays changed.
        assertEquals(300 % 256, original(1, 'B'));
        // 'B' is char 66, so the one parameter left changed is the sensitivity of channel 1.
        assertEquals("[CH:  1 ID:  66]", changed().toString());
        assertEquals(Color.GRAY, ((LineBorder) frequency.getBorder()).getLineColor());

        menu("Parameter.UndoChanges");
        // Answers No to the undo question; the changed map is empty afterwards.
        pressAndWait(await(TwoButtonDialog.class), text("Components", "Button.No"));
        assertEquals(0, changed().size());
    }

    @Test
    public void c_parametersOfAChannelAreCopiedToOthers() throws Exception {
        onEdt(new Callable<Void>() {
            public Void call() {
                // Channel 1 is made the chosen channel, from which the copy dialog copies, and its
                // 'C' parameter is given a new value.
                model.setChannelChosen(1);
                model.setParameterValue(new ParameterKey(1, 'C'), new Parameter('C', 1, 2));
                return null;
            }
        });

        menu("Parameter.CopyChannels");
        CopyToChannelDialog dialog = await(CopyToChannelDialog.class);
        // Select All ticks every target channel before OK.
        press(find(dialog, text("Components", "Button.SelectAll")));
        pressAndWait(dialog, text("Components", "Button.Ok"));

        Map<ParameterKey, Parameter> copied = onEdt(new Callable<Map<ParameterKey, Parameter>>() {
            public Map<ParameterKey, Parameter> call() {
                return model.getChangedParameters();
            }
        });
        assertEquals(2, copied.get(new ParameterKey(2, 'C')).getValue());
        assertEquals(2, copied.get(new ParameterKey(4, 'C')).getValue());
        // the second channel of the system is set with its system
        assertFalse(copied.toString(), changed().toString().contains("CH:  3"));
        menu("Parameter.UndoChanges");
        pressAndWait(await(TwoButtonDialog.class), text("Components", "Button.No"));
        assertEquals(0, changed().size());
    }

    @Test
    public void d_cyclicReadRepeatsUntilSwitchedOff() throws Exception {
        // Counts the reads so far, so only reads started by the cyclic job count as new.
        final int reads = count("P4\r\n");
        menu("Parameter.Cyclic");
        pressAndWait(await(CyclicReadInput.class), text("Components", "Button.Ok"));
        until("a cyclic read", new Callable<Boolean>() {
            public Boolean call() {
                return count("P4\r\n>4") > reads && frame.getCursor().getType() == Cursor.DEFAULT_CURSOR;
            }
        });

        menu("Parameter.Cyclic");
        until("switched off", new Callable<Boolean>() {
            public Boolean call() {
                return !preferences.getCyclicReadEnabled();
            }
        });
        int after = count("P4\r\n");
        // Waits 5.5 seconds after switch-off; the count must not grow, which shows that no further
        // cyclic read ran.
        Thread.sleep(5500);
        assertEquals(after, count("P4\r\n"));
    }

    @Test
    public void e_factoryDefaultAndResetsReadTheDetectorAgain() throws Exception {
        final List<Boolean> valid = new ArrayList<Boolean>();
        // Records each change of the valid-detector flag, so each reset can be seen as a false
        // followed by a true.
        model.addPropertyChangeListener(DetectorModel.VALID_DETECTOR, evt -> valid.add((Boolean) evt.getNewValue()));
        onEdt(new Callable<Void>() {
            public Void call() {
                // Sends a raw message after which channel 1's 'A' reads back as 3, so the factory
                // default's effect on that value can be seen.
                ProgramController.getInstance().getCommunicationDriver().sendCustomMessage("<1A03=");
                return null;
            }
        });
        awaitIdleAfter("<1A03=\r\n>1");
        assertEquals(3, original(1, 'A'));

        menu("Parameter.FactoryDefault");
        pressAndWait(await(TwoButtonDialog.class), text("Components", "Button.Yes"));
        awaitIdleAfter("V4\r\nV0\r\n>>0");
        until("read again", new Callable<Boolean>() {
            public Boolean call() {
                // The re-read is done once channel 4's 'A' has a value again, the point after
                // which original(1, 'A') is checked.
                return model.getOriginalParameters().containsKey(new ParameterKey(4, 'A'));
            }
        });
        // After factory default, channel 1's 'A' reads back as 1 instead of the 3 set above.
        assertEquals(1, original(1, 'A'));

        menu("Parameter.SoftwareReset");
        awaitIdleAfter("<0=\r\n>>0");
        menu("Parameter.ErrorReset");
        awaitIdleAfter("B0\r\n>>0");
        until("identified after each reset", new Callable<Boolean>() {
            public Boolean call() {
                // Three false-then-true pairs, one each for factory default, software reset and
                // error reset.
                return valid.toString().equals("[false, true, false, true, false, true]");
            }
        });
    }

    @Test
    public void f_singleVehicleOutputOfAChosenChannel() throws Exception {
        menu("Parameter.ToggleSingleVehicleOutput");
        SelectChannelsDialog dialog = await(SelectChannelsDialog.class);
        // Ticking Channel 4 switches its single vehicle output on; the same steps below switch it
        // off.
        tick(dialog, "Channel 4");
        pressAndWait(dialog, text("Components", "Button.Ok"));
        until("a vehicle of detector 3", new Callable<Boolean>() {
            public Boolean call() {
                return received.indexOf("B3\r\n") >= 0 && received.indexOf("\nD3 ") >= 0;
            }
        });

        menu("Parameter.ToggleSingleVehicleOutput");
        dialog = await(SelectChannelsDialog.class);
        tick(dialog, "Channel 4");
        pressAndWait(dialog, text("Components", "Button.Ok"));
        until("switched off", new Callable<Boolean>() {
            public Boolean call() {
                // Switching off sends the same text a second time, so the job is done when it has
                // been seen twice.
                return count("B3\r\n") == 2;
            }
        });
    }

    @Test
    public void g_terminalSendsTypedRequestsWalksThemAndSendsEscape() throws Exception {
        final InputBox input = onEdt(new Callable<InputBox>() {
            public InputBox call() {
                // Both the terminal and its input box are made visible before typing.
                preferences.setTerminalVisible(true);
                preferences.setTerminalInputVisible(true);
                InputBox box = first(ProgramController.getInstance().getTerminal(), InputBox.class);
                box.setText("P4");
                // Enter sends the typed text as a request.
                key(box, KeyEvent.VK_ENTER);
                return box;
            }
        });
        awaitIdleAfter("P4\r\n>4");
        String upDownEscape = onEdt(new Callable<String>() {
            public String call() {
                // Up recalls the last sent request "P4", Down returns to the empty line, and
                // Escape is sent as the escape character, which gives "P4|".
                key(input, KeyEvent.VK_UP);
                String up = input.getText();
                key(input, KeyEvent.VK_DOWN);
                key(input, KeyEvent.VK_ESCAPE);
                return up + "|" + input.getText();
            }
        });
        assertEquals("P4|", upDownEscape);
        awaitIdleAfter("\u001B\r\n");
        assertTrue(ProgramController.getInstance().getTerminal().getText().contains("P4\r\n>4A01"));

        onEdt(new Callable<Void>() {
            public Void call() {
                // A buffer of 40 characters trims the terminal text to exactly 40 characters.
                preferences.setTerminalBufferSize(40);
                return null;
            }
        });
        assertEquals(40, ProgramController.getInstance().getTerminal().getText().length());
        menu("Terminal.Clear");
        until("cleared", new Callable<Boolean>() {
            public Boolean call() {
                return ProgramController.getInstance().getTerminal().getText().isEmpty();
            }
        });
    }

    private static void key(InputBox box, int code) {
        // Dispatches only a key-pressed event with no modifiers and no character, which is enough
        // for the box's handling of Enter, Up, Down and Escape.
        box.dispatchEvent(new KeyEvent(box, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    @Test
    public void h_compareWindowShowsChannelsUntilTheDetectorChanges() throws Exception {
        menu("Parameter.OpenCompareWindow");
        SelectChannelsDialog dialog = await(SelectChannelsDialog.class);
        tick(dialog, "Channel 1");
        tick(dialog, "Channel 4");
        pressAndWait(dialog, text("Components", "Button.Ok"));
        ParameterCompareWindow compare = await(ParameterCompareWindow.class);
        String shown = labels(compare);
        // Only the two ticked channels are shown, not the System 1 sheets.
        assertTrue(shown, shown.contains("Channel 1") && shown.contains("Channel 4") && !shown.contains("System 1"));
        assertNotNull(label(compare, "Loop frequency"));

        // An error reset makes the detector identify again, and the compare window must close
        // after that.
        menu("Parameter.ErrorReset");
        SwingDriver.awaitClosed(compare);
    }
}
