/*
 * Tests data logging through the real window: one quiet LoopMaster, started for the whole class
 * without a detector, supplies the check item of the data logging menu. Each test ticks the item,
 * answers the settings dialog and the folder chooser, publishes lines as CommInterfaceDataPacket
 * events and then unticks the item to close the log. The helpers click, receive and start end with
 * idle, so each assertion runs after the event thread has handled what was queued. Files are found
 * in the data folder of the single dated log folder, and the two private timers are read by
 * reflection and fired by hand instead of being waited for.
 */
package com.evverel.detection.loopmaster.datalogging;

import static com.evverel.detection.loopmaster.SwingDriver.await;
import static com.evverel.detection.loopmaster.SwingDriver.first;
import static com.evverel.detection.loopmaster.SwingDriver.menuItem;
import static com.evverel.detection.loopmaster.SwingDriver.onEdt;
import static com.evverel.detection.loopmaster.SwingDriver.press;
import static com.evverel.detection.loopmaster.SwingDriver.pressAndWait;
import static com.evverel.detection.loopmaster.SwingDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evverel.detection.communication.CommInterfaceDataPacket;
import com.evverel.detection.loopmaster.LoopMaster;
import com.evverel.detection.loopmaster.SwingDriver;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.view.dialogs.DataLoggingDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.bushe.swing.event.EventBus;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives data logging the way a user does: the check item of the data logging menu, the settings
 * dialog and the folder chooser, with the detector's output arriving as packets on the EventBus.
 */
public class DataLoggerTest {

    /**
     * Each test takes a new folder from this class-wide temporary folder, so a start always writes
     * into an empty folder and dataFiles can require exactly one log folder.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * All tests share this item, and each one ends with it unchecked, as start and the cancel test
     * both expect.
     */
    private static JCheckBoxMenuItem item;

    @BeforeClass
    public static void startQuietly() throws Exception {
        // Clearing the stored settings first keeps a logging state or last path from earlier runs
        // out of these tests.
        SwingDriver.clearPreferences();
        FutureTask<LoopMaster> started = SwingDriver.start(true);
        // The start thread blocks on its startup dialogs, so they must be answered here before the
        // future below can return the LoopMaster within its 10 seconds.
        SwingDriver.passStartWithoutDetector();
        // The item is found by its menu text from the bundles, and the cast requires it to be a
        // check box item.
        item = (JCheckBoxMenuItem) menuItem(started.get(10, TimeUnit.SECONDS).getFrame().getJMenuBar(),
                text("Menu", "DataLogging.DataLoggingActive"));
    }

    @Test
    public void checkedItemLogsReceivedLinesAsStampedCsvUntilUnchecked() throws Exception {
        File folder = tmp.newFolder();
        start(folder, true, true, true);
        assertTrue(item.isSelected());
        // a line split over packets, CR LF split over packets, empty lines and a lone CR
        receive("12  3", "4 5\r", "\n\r\n", "\n", "x\ry\n");
        // After unchecking, the log is closed, so the packet that follows must not reach the file.
        click(item);
        receive("after\n");

        assertFalse(item.isSelected());
        assertFalse(ProgramController.getInstance().getPreferencesModel().getDataLoggingActive());
        File log = single(dataFiles(folder));
        // The log folder inside the chosen folder is named with date and time (eight and six
        // digits), and the file lies in its data subfolder.
        assertTrue(log.getParentFile().getParentFile().getName().matches("LoopMaster-DataLog_\\d{8}_\\d{6}"));
        assertTrue(log.getName().matches("dataLog_\\d{8}_\\d{6}\\.csv"));
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        String stamp = "\\d{4}-\\d\\d-\\d\\d;\\d\\d:\\d\\d:\\d\\d\\.\\d{3};";
        // The packets join to 12, two spaces, 34 5, CR LF, CR LF, LF, x, CR, y, LF; with summarize
        // the two spaces make one separator, the empty lines are dropped and the lone CR ends a
        // line, which leaves 12;34;5, x and y, each behind its date and millisecond time stamp.
        assertTrue(text, text.matches(stamp + "12;34;5\n" + stamp + "x\n" + stamp + "y\n"));
    }

    @Test
    public void spacesBecomeOneSeparatorEachInCsvAndStayInText() throws Exception {
        File csv = tmp.newFolder();
        start(csv, true, false, false);
        receive("1  2 3\n");
        click(item);
        // Without summarize each space is a separator of its own, so the two spaces in 1  2 3
        // leave an empty field: 1;;2;3.
        assertEquals(Arrays.asList("1;;2;3"), Files.readAllLines(single(dataFiles(csv)).toPath()));

        // summarize is disabled without CSV and changes nothing
        File text = tmp.newFolder();
        // Summarize is ticked here, yet with text output the line stays exactly as received and
        // the file ends in .txt.
        start(text, false, true, false);
        receive("1  2 3\n");
        click(item);
        File log = single(dataFiles(text));
        assertTrue(log.getName().endsWith(".txt"));
        assertEquals(Arrays.asList("1  2 3"), Files.readAllLines(log.toPath()));
    }

    @Test
    public void linesReachTheFileOnFlushAndANewFileStartsEachCycle() throws Exception {
        File folder = tmp.newFolder();
        start(folder, true, false, false);
        // The file exists as soon as logging starts, but received lines wait in memory until a
        // flush.
        File first = single(dataFiles(folder));
        receive("a\n");
        assertEquals(0, first.length());
        // The flush timer is set to 15 seconds; firing its listeners directly writes the waiting
        // line at once.
        assertEquals(15 * 1000, timer("flushTimer").getDelay());
        fire(timer("flushTimer"));
        assertEquals(Arrays.asList("a"), Files.readAllLines(first.toPath()));
        // a thousand waiting lines are written at once
        receive(String.join("", Collections.nCopies(1000, "b\n")));
        // 1001 lines: the flushed a and the thousand b lines, written without another fire.
        assertEquals(1001, Files.readAllLines(first.toPath()).size());

        int cycleTime = ProgramController.getInstance().getLoopMasterIni().node("WebcamLogger").getInt("CycleTime", 0);
        // CycleTime in the ini's WebcamLogger node counts minutes, so the delay must be that value
        // times 60000, and 0 if the key is missing.
        assertEquals(cycleTime * 60 * 1000, timer("cycleTimer").getDelay());
        receive("c\n");
        Thread.sleep(1100); // the file name counts seconds
        // Firing the cycle timer closes the current file after c and opens a second file, which
        // receives d.
        fire(timer("cycleTimer"));
        receive("d\n");
        click(item);

        List<File> logs = dataFiles(folder);
        assertEquals(2, logs.size());
        List<String> old = Files.readAllLines(logs.get(0).toPath());
        // Sorting by name puts the older file first; its index 0 holds a, indexes 1 to 1000 hold
        // the b lines and index 1001 holds c.
        assertEquals(Arrays.asList("a", "c"), Arrays.asList(old.get(0), old.get(1001)));
        assertEquals(Arrays.asList("d"), Files.readAllLines(logs.get(1).toPath()));
    }

    @Test
    public void cancelInEitherDialogLeavesLoggingOff() throws Exception {
        click(item);
        DataLoggingDialog dialog = await(DataLoggingDialog.class);
        // the video option is offered on Windows only
        assertEquals(3, boxes(dialog).size());
        pressAndWait(dialog, text("Components", "Button.Cancel"));
        // The item's state is checked only after idle, since the cancel takes effect through
        // events still queued.
        idle();
        assertFalse(item.isSelected());

        File folder = tmp.newFolder();
        // An empty folder is stored as the last selected path so the final assertion can show that
        // cancelling the chooser created nothing there.
        ProgramController.getInstance().getPreferencesModel().setLastSelectedPath(folder.getAbsolutePath());
        click(item);
        // Without ticks the boxes keep their current state and only OK is pressed.
        final JFileChooser chooser = answerSettings();
        onEdt(() -> {
            chooser.cancelSelection();
            return null;
        });
        idle();
        assertFalse(item.isSelected());
        assertFalse(ProgramController.getInstance().getPreferencesModel().getDataLoggingActive());
        assertEquals(0, folder.list().length);
    }

    /** Checks the item and answers the settings dialog and the folder chooser. */
    private static void start(final File folder, final boolean csv, final boolean summarize, final boolean stamp)
            throws Exception {
        // The press only queues the click, and the modal settings dialog it opens is answered from
        // this thread by answerSettings.
        click(item);
        final JFileChooser chooser = answerSettings(csv, summarize, stamp);
        // The chooser is modal and Swing-owned, so the folder is set and approved on the event
        // thread; approving closes it and lets the item finish checking.
        onEdt(() -> {
            chooser.setSelectedFile(folder);
            chooser.approveSelection();
            return null;
        });
        idle();
        assertTrue(item.isSelected());
    }

    /** Ticks the settings dialog's boxes in their order, presses OK and returns the folder chooser. */
    private static JFileChooser answerSettings(final boolean... ticks) throws Exception {
        // The dialog's boxes are ticked in the order boxes finds them, and a shorter ticks array
        // leaves the remaining boxes as they were.
        DataLoggingDialog dialog = await(DataLoggingDialog.class);
        final List<JCheckBox> boxes = boxes(dialog);
        onEdt(() -> {
            for (int i = 0; i < ticks.length; i++) {
                boxes.get(i).setSelected(ticks[i]);
            }
            return null;
        });
        pressAndWait(dialog, text("Components", "Button.Ok"));
        // After OK the folder chooser opens in a dialog of its own, and the first JFileChooser
        // inside the showing dialog is returned.
        return first(await(JDialog.class), JFileChooser.class);
    }

    private static void receive(String... packets) throws Exception {
        for (String packet : packets) {
            // Every packet is a separate event, so a line split between packets reaches the logger
            // in pieces.
            EventBus.publish(new CommInterfaceDataPacket(packet));
        }
        idle();
    }

    /** Presses the button and lets the event thread finish what that queues. */
    private static void click(AbstractButton button) throws Exception {
        press(button);
        idle();
    }

    /** Lets the event thread finish what is queued. */
    private static void idle() throws Exception {
        // The first empty task waits for everything queued so far, and the second for what those
        // events queued in turn, such as a dialog opened by a click.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static List<JCheckBox> boxes(Container parent) {
        List<JCheckBox> found = new ArrayList<JCheckBox>();
        // Depth first in component order, which fixes the index each box gets; a JCheckBox is not
        // searched further.
        for (Component c : parent.getComponents()) {
            if (c instanceof JCheckBox) {
                found.add((JCheckBox) c);
            } else if (c instanceof Container) {
                found.addAll(boxes((Container) c));
            }
        }
        return found;
    }

    private static List<File> dataFiles(File folder) {
        File[] logDirs = folder.listFiles();
        // Exactly one log folder is expected in the chosen folder.
        assertEquals(1, logDirs.length);
        File[] files = new File(logDirs[0], "data").listFiles();
        // The names carry date and time, so sorting by name also sorts the files by when they were
        // started.
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    private static File single(List<File> files) {
        assertEquals(1, files.size());
        return files.get(0);
    }

    private static Timer timer(String name) throws Exception {
        // The timer is a private field of DataLogger, read from the controller's logger instance.
        Field field = DataLogger.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Timer) field.get(ProgramController.getInstance().getDataLogger());
    }

    private static void fire(final Timer timer) throws Exception {
        // Each listener is called with a null event on the event thread, as a tick would, without
        // waiting for the delay; this works only while the listeners ignore the event.
        SwingUtilities.invokeAndWait(() -> {
            for (ActionListener listener : timer.getActionListeners()) {
                listener.actionPerformed(null);
            }
        });
    }
}
