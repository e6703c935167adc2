package com.evverel.detection.loopmaster.datalogging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evverel.detection.communication.CommInterfaceDataPacket;
import com.evverel.detection.loopmaster.LoopMaster;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.actions.ChangeDataLoggingAction;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.dialogs.DataLoggingDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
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

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static JCheckBoxMenuItem item;

    @BeforeClass
    public static void startLoopMaster() throws Exception {
        LoopMaster.main(new String[] {"-quiet"});
        // No detector is connected: close the dialogs that say so until none comes for a second.
        for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 1000; Thread.sleep(100)) {
            for (final Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    SwingUtilities.invokeAndWait(() -> w.dispose());
                    quiet = System.currentTimeMillis();
                }
            }
        }
        for (JMenu menu : all(ProgramController.getInstance().getMainFrame().getJMenuBar(), JMenu.class)) {
            for (Component c : menu.getMenuComponents()) {
                if (c instanceof JCheckBoxMenuItem
                        && ((JCheckBoxMenuItem) c).getAction() instanceof ChangeDataLoggingAction) {
                    item = (JCheckBoxMenuItem) c;
                }
            }
        }
    }

    @Test
    public void checkedItemLogsReceivedLinesAsStampedCsvUntilUnchecked() throws Exception {
        File folder = tmp.newFolder();
        start(folder, true, true, true);
        assertTrue(item.isSelected());
        // a line split over packets, CR LF split over packets, empty lines and a lone CR
        receive("12  3", "4 5\r", "\n\r\n", "\n", "x\ry\n");
        click(item);
        receive("after\n");

        assertFalse(item.isSelected());
        assertFalse(ProgramController.getInstance().getPreferencesModel().getDataLoggingActive());
        File log = single(dataFiles(folder));
        assertTrue(log.getParentFile().getParentFile().getName().matches("LoopMaster-DataLog_\\d{8}_\\d{6}"));
        assertTrue(log.getName().matches("dataLog_\\d{8}_\\d{6}\\.csv"));
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        String stamp = "\\d{4}-\\d\\d-\\d\\d;\\d\\d:\\d\\d:\\d\\d\\.\\d{3};";
        assertTrue(text, text.matches(stamp + "12;34;5\n" + stamp + "x\n" + stamp + "y\n"));
    }

    @Test
    public void spacesBecomeOneSeparatorEachInCsvAndStayInText() throws Exception {
        File csv = tmp.newFolder();
        start(csv, true, false, false);
        receive("1  2 3\n");
        click(item);
        assertEquals(Arrays.asList("1;;2;3"), Files.readAllLines(single(dataFiles(csv)).toPath()));

        // summarize is disabled without CSV and changes nothing
        File text = tmp.newFolder();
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
        File first = single(dataFiles(folder));
        receive("a\n");
        assertEquals(0, first.length());
        assertEquals(15 * 1000, timer("flushTimer").getDelay());
        fire(timer("flushTimer"));
        assertEquals(Arrays.asList("a"), Files.readAllLines(first.toPath()));
        // a thousand waiting lines are written at once
        receive(String.join("", Collections.nCopies(1000, "b\n")));
        assertEquals(1001, Files.readAllLines(first.toPath()).size());

        int cycleTime = ProgramController.getInstance().getLoopMasterIni().node("WebcamLogger").getInt("CycleTime", 0);
        assertEquals(cycleTime * 60 * 1000, timer("cycleTimer").getDelay());
        receive("c\n");
        Thread.sleep(1100); // the file name counts seconds
        fire(timer("cycleTimer"));
        receive("d\n");
        click(item);

        List<File> logs = dataFiles(folder);
        assertEquals(2, logs.size());
        List<String> old = Files.readAllLines(logs.get(0).toPath());
        assertEquals(Arrays.asList("a", "c"), Arrays.asList(old.get(0), old.get(1001)));
        assertEquals(Arrays.asList("d"), Files.readAllLines(logs.get(1).toPath()));
    }

    @Test
    public void cancelInEitherDialogLeavesLoggingOff() throws Exception {
        click(item);
        DataLoggingDialog dialog = await(DataLoggingDialog.class);
        // the video option is offered on Windows only
        assertEquals(3, all(dialog.getContentPane(), JCheckBox.class).size());
        press(dialog, "Button.Cancel");
        assertFalse(item.isSelected());

        File folder = tmp.newFolder();
        ProgramController.getInstance().getPreferencesModel().setLastSelectedPath(folder.getAbsolutePath());
        click(item);
        press(await(DataLoggingDialog.class), "Button.Ok");
        final JFileChooser chooser = await(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> chooser.cancelSelection());
        idle();
        assertFalse(item.isSelected());
        assertFalse(ProgramController.getInstance().getPreferencesModel().getDataLoggingActive());
        assertEquals(0, folder.list().length);
    }

    /** Checks the item and answers the settings dialog and the folder chooser. */
    private static void start(final File folder, final boolean csv, final boolean summarize, final boolean stamp)
            throws Exception {
        click(item);
        DataLoggingDialog dialog = await(DataLoggingDialog.class);
        final List<JCheckBox> boxes = all(dialog.getContentPane(), JCheckBox.class);
        SwingUtilities.invokeAndWait(() -> {
            boxes.get(0).setSelected(csv);
            boxes.get(1).setSelected(summarize);
            boxes.get(2).setSelected(stamp);
        });
        press(dialog, "Button.Ok");
        final JFileChooser chooser = await(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(folder);
            chooser.approveSelection();
        });
        idle();
        assertTrue(item.isSelected());
    }

    private static void receive(String... packets) throws Exception {
        for (String packet : packets) {
            EventBus.publish(new CommInterfaceDataPacket(packet));
        }
        idle();
    }

    private static void click(final AbstractButton button) throws Exception {
        SwingUtilities.invokeAndWait(() -> button.doClick());
        idle();
    }

    private static void press(Container dialog, String key) throws Exception {
        String text = ResourceLoader.getInstance().getString("Components", key);
        for (JButton button : all(dialog, JButton.class)) {
            if (text.equals(button.getText())) {
                click(button);
                return;
            }
        }
        fail("no button " + text);
    }

    /** Lets the event dispatch thread finish what is queued. */
    private static void idle() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Waits for a showing window that is or holds a component of the type. */
    private static <T extends Component> T await(Class<T> type) throws Exception {
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            for (Window w : Window.getWindows()) {
                List<T> found = all(w, type);
                if (w.isShowing() && (type.isInstance(w) || !found.isEmpty())) {
                    return type.isInstance(w) ? type.cast(w) : found.get(0);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static <T extends Component> List<T> all(Container parent, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }

    private static List<File> dataFiles(File folder) {
        File[] logDirs = folder.listFiles();
        assertEquals(1, logDirs.length);
        File[] files = new File(logDirs[0], "data").listFiles();
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    private static File single(List<File> files) {
        assertEquals(1, files.size());
        return files.get(0);
    }

    private static Timer timer(String name) throws Exception {
        Field field = DataLogger.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Timer) field.get(ProgramController.getInstance().getDataLogger());
    }

    private static void fire(final Timer timer) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (ActionListener listener : timer.getActionListeners()) {
                listener.actionPerformed(null);
            }
        });
    }
}
