package com.evverel.detection.loopmaster;

import com.evverel.detection.communication.serial.SerialInterfaceFactory;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.dialogs.CommSettings;
import com.evverel.detection.loopmaster.view.dialogs.ProgramModeSelectionDialog;
import com.evverel.detection.swing.dialogs.OneButtonDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Drives LoopMaster's windows from a test thread the way a user does: waits for a window to show
 * and presses its buttons and menu items. Presses are queued on the event thread, so a modal dialog
 * that a press opens never blocks the test.
 */
public final class SwingDriver {

    private static final long TIMEOUT = 15000;

    private SwingDriver() {
    }

    /** Waits until a window of the type is showing and returns it. */
    public static <T extends Window> T await(Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " appeared");
    }

    /** Waits until the window is closed. */
    public static void awaitClosed(Window w) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (w.isShowing()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("window did not close");
            }
            Thread.sleep(50);
        }
    }

    /** Presses the button with the text in the window and waits until the window has closed. */
    public static void pressAndWait(Window w, String text) throws InterruptedException {
        press(find(w, text));
        awaitClosed(w);
    }

    /** Presses a button or menu item on the event thread without waiting for it. */
    public static void press(final AbstractButton button) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                button.doClick(0);
            }
        });
    }

    /** Finds the button or menu item with the text below the component (menus included). */
    public static AbstractButton find(Component c, String text) {
        if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
            return (AbstractButton) c;
        }
        if (c instanceof JMenu) {
            for (Component item : ((JMenu) c).getMenuComponents()) {
                AbstractButton found = find(item, text);
                if (found != null) {
                    return found;
                }
            }
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                AbstractButton found = find(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Finds the first component of the type below the component. */
    public static <T> T first(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = first(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Finds the menu item with the text in the menu bar. */
    public static JMenuItem menuItem(JMenuBar bar, String text) {
        AbstractButton item = find(bar, text);
        if (item == null) {
            throw new AssertionError("no menu item " + text);
        }
        return (JMenuItem) item;
    }

    /** Runs the call on the event thread and returns its result. */
    public static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /**
     * Answers what a start without a detector shows: the port-not-found error (OK), the
     * communication settings (Cancel; without a serial port on the machine: its warning, OK) and the
     * program-mode selection (Cancel).
     */
    public static void passStartWithoutDetector() throws InterruptedException {
        pressAndWait(await(OneButtonDialog.class), text("Components", "Button.Ok"));
        if (SerialInterfaceFactory.getAvailablePorts().isEmpty()) {
            pressAndWait(await(OneButtonDialog.class), text("Components", "Button.Ok"));
        } else {
            pressAndWait(await(CommSettings.class), text("Components", "Button.Cancel"));
            pressAndWait(await(ProgramModeSelectionDialog.class), text("Components", "Button.Cancel"));
        }
    }

    /** Starts LoopMaster as its main method does, on a thread of its own. */
    public static FutureTask<LoopMaster> start(final boolean quiet) {
        FutureTask<LoopMaster> task = new FutureTask<LoopMaster>(new Callable<LoopMaster>() {
            @Override
            public LoopMaster call() {
                return new LoopMaster(quiet, false);
            }
        });
        new Thread(task, "LoopMaster start").start();
        return task;
    }

    /**
     * Starts the detector stand-in on the port (kept short under /tmp: nrjavaserial's native lock
     * code overflows on long paths) and waits for the port. Its output goes to a log, not to the
     * pipes of the test JVM.
     */
    public static Process startStandIn(String port, String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList("python3", "../stubs/detector/detector.py", "--link", port));
        command.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stand-in.log"))).start();
        for (int i = 0; i < 100 && !new File(port).exists(); i++) {
            Thread.sleep(50);
        }
        return p;
    }

    /** Removes LoopMaster's stored settings, as on a first start. */
    public static void clearPreferences() throws BackingStoreException {
        Preferences node = Preferences.userRoot().node("/com/evverel/detection/LoopMaster");
        node.removeNode();
        Preferences.userRoot().flush();
    }

    /** The texts of all labels below the component. */
    public static String labels(Component c) {
        StringBuilder sb = new StringBuilder();
        if (c instanceof JLabel) {
            sb.append(((JLabel) c).getText()).append('\n');
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                sb.append(labels(child));
            }
        }
        return sb.toString();
    }

    /** A text of the program's bundles. */
    public static String text(String bundle, String key) {
        return ResourceLoader.getInstance().getString(bundle, key);
    }
}
