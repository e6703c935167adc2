package com.evverel.detection.loopmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.model.PreferencesModel;

import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Window size and position are stored when the window is closed and come back at the next start.
 * The first run is a JVM of its own (see main), because closing the window ends the program.
 */
public class WindowStateTest {

    private static final Rectangle BOUNDS = new Rectangle(120, 90, 700, 500);

    @Test
    public void boundsAreStoredOnCloseAndComeBackAtTheNextStart() throws Exception {
        SwingDriver.clearPreferences();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process first = new ProcessBuilder(java, "-Duser.home=" + System.getProperty("user.home"), "-cp",
                System.getProperty("java.class.path"), WindowStateTest.class.getName()).inheritIO().start();
        assertTrue("the first run ended", first.waitFor(40, TimeUnit.SECONDS));
        assertEquals("closing the window quits", 0, first.exitValue());

        Preferences.userRoot().node("/com/evverel/detection/LoopMaster").sync();
        FutureTask<LoopMaster> next = SwingDriver.start(true);
        SwingDriver.passStartWithoutDetector();
        assertEquals(BOUNDS, next.get(10, TimeUnit.SECONDS).getFrame().getBounds());
    }

    /** The first run: starts LoopMaster quietly, moves and sizes its window and closes it. */
    public static void main(String[] args) throws Exception {
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(30000);
            } catch (InterruptedException e) {
                // ends below anyway
            }
            System.exit(3);
        });
        watchdog.setDaemon(true);
        watchdog.start();

        LoopMaster.main(new String[] {"-quiet"});
        SwingDriver.passStartWithoutDetector();
        final JFrame frame = ProgramController.getInstance().getMainFrame();
        SwingDriver.onEdt(() -> {
            frame.setBounds(BOUNDS);
            return null;
        });
        PreferencesModel prefs = ProgramController.getInstance().getPreferencesModel();
        while (!prefs.getWindowSize().equals(BOUNDS.getSize()) || !prefs.getWindowPosition().equals(BOUNDS.getLocation())) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        Thread.sleep(20000);
        System.exit(2);
    }
}
