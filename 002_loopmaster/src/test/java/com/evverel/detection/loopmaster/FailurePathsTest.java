/*
 * Runs three failure cases in name order against one LoopMaster window: a detector process of an
 * unsupported type, a second detector process suspended with a STOP signal, and a serial port
 * opened by another owner. The class setup starts both processes and remembers the unsupported
 * port, so the program connects to it at start-up. The tests share that window, the processes and
 * the ProgramController state. Each test answers every dialog it causes, so the next test starts
 * with no dialog open.
 */
package com.evverel.detection.loopmaster;

import static com.evverel.detection.loopmaster.SwingDriver.await;
import static com.evverel.detection.loopmaster.SwingDriver.first;
import static com.evverel.detection.loopmaster.SwingDriver.labels;
import static com.evverel.detection.loopmaster.SwingDriver.menuItem;
import static com.evverel.detection.loopmaster.SwingDriver.onEdt;
import static com.evverel.detection.loopmaster.SwingDriver.press;
import static com.evverel.detection.loopmaster.SwingDriver.pressAndWait;
import static com.evverel.detection.loopmaster.SwingDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evverel.detection.communication.serial.PortInUseSerialException;
import com.evverel.detection.communication.serial.SerialInterface;
import com.evverel.detection.communication.serial.SerialInterfaceFactory;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.actions.ChangeSerialInterfaceAction;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.view.dialogs.CommSettings;
import com.evverel.detection.loopmaster.view.dialogs.ProgramModeSelectionDialog;
import com.evverel.detection.swing.dialogs.OneButtonDialog;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventBus;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * What the user sees when the detector cannot be worked with: a stand-in of a type LoopMaster does
 * not support, a second stand-in silenced (SIGSTOP), and a port held by another owner.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FailurePathsTest {

    /**
     * Detector process on port that reports type LD999; the start-up connection goes to it.
     */
    private static Process unsupported;
    /**
     * Detector process on otherPort that b_ suspends and resumes.
     */
    private static Process other;
    private static String port;
    private static String otherPort;
    private static JFrame frame;

    @BeforeClass
    public static void startLoopMaster() throws Exception {
        // Both names carry this JVM's process id, so runs in parallel use separate device files.
        port = "/tmp/lm-failure-ld-" + ProcessHandle.current().pid();
        otherPort = "/tmp/lm-failure-other-" + ProcessHandle.current().pid();
        unsupported = SwingDriver.startStandIn(port, "--type", "LD999", "--lc", "11");
        other = SwingDriver.startStandIn(otherPort, "--type", "LD100", "--lc", "11");
        // Lists the two device names, joined with the platform path separator, as the ports the
        // serial library may use.
        System.setProperty("gnu.io.rxtx.SerialPorts", port + File.pathSeparator + otherPort);
        SwingDriver.clearPreferences();
        // With port remembered as the last valid one, LoopMaster connects to the unsupported
        // detector as it starts, which gives a_ its error dialog.
        Preferences.userRoot().node("/com/evverel/detection/LoopMaster").put(PreferencesModel.LAST_VALID_PORT_NAME, port);
        // Waits at most 20 seconds for the program to come up, and keeps its main window for the
        // menu presses.
        frame = SwingDriver.start(true).get(20, TimeUnit.SECONDS).getFrame();
    }

    @AfterClass
    public static void stopDetectors() throws Exception {
        // A stopped process does not act on a termination signal until it is resumed, so other is
        // continued first in case b_ failed while it was suspended.
        signal(other, "CONT");
        for (Process p : new Process[] { unsupported, other }) {
            p.destroy();
            p.waitFor(5, TimeUnit.SECONDS);
        }
    }

    private static void signal(Process p, String name) throws Exception {
        // Uses the system kill command and waits for it to exit, so the signal has been delivered
        // before the caller goes on.
        new ProcessBuilder("kill", "-" + name, String.valueOf(p.pid())).start().waitFor();
    }

    /** Chooses the port in the communication settings. */
    private static void connect(final String name) throws Exception {
        press(menuItem(frame.getJMenuBar(), text("Menu", "Settings.Communication")));
        final CommSettings settings = await(CommSettings.class);
        onEdt(new Callable<Void>() {
            public Void call() {
                // Swing components are touched only on the event thread, so the port is chosen
                // inside onEdt.
                first(settings, JComboBox.class).setSelectedItem(name);
                return null;
            }
        });
        pressAndWait(settings, text("Components", "Button.Ok"));
    }

    /** Answers an error dialog and returns what it said. */
    private static String error() throws Exception {
        // Takes the next one-button dialog and reads its label text before closing it, because the
        // text is gone once the dialog closes.
        OneButtonDialog error = await(OneButtonDialog.class);
        String shown = labels(error);
        pressAndWait(error, text("Components", "Button.Ok"));
        return shown;
    }

    /** Cancels the communication settings and the program-mode choice that follows; returns the ports offered. */
    private static String cancelSettings() throws Exception {
        final CommSettings settings = await(CommSettings.class);
        String ports = onEdt(new Callable<String>() {
            public String call() {
                JComboBox<?> box = first(settings, JComboBox.class);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < box.getItemCount(); i++) {
                    // Each item is followed by '|', so ports "a" and "b" give "a|b|", and a test
                    // can check membership with contains.
                    sb.append(box.getItemAt(i)).append('|');
                }
                return sb.toString();
            }
        });
        pressAndWait(settings, text("Components", "Button.Cancel"));
        // Cancelling the settings opens the program-mode choice, which is cancelled as well so no
        // dialog stays open.
        pressAndWait(await(ProgramModeSelectionDialog.class), text("Components", "Button.Cancel"));
        return ports;
    }

    @Test
    public void a_typeNotSupportedIsNamed() throws Exception {
        // This is the error from the start-up connection made in startLoopMaster.
        String shown = error();

        assertTrue(shown, shown.contains("LD999"));
        assertFalse(ProgramController.getInstance().getDetectorModel().getValidDetector());
    }

    @Test
    public void b_silentDetectorLeadsToTheProgramModeChoice() throws Exception {
        // Suspended before the connect, so the identify request sent to otherPort gets no answer.
        signal(other, "STOP");
        connect(otherPort);

        String shown = error();
        assertTrue(shown, shown.contains(text("Notifications", "NoDetectorResponseAction.NoResponse")));

        ProgramModeSelectionDialog choice = await(ProgramModeSelectionDialog.class);
        final JComboBox<?> box = first(choice, JComboBox.class);
        String choices = onEdt(new Callable<String>() {
            public String call() {
                // Reads the first three entries of the choice.
                return box.getItemAt(0) + "|" + box.getItemAt(1) + "|" + box.getItemAt(2);
            }
        });
        pressAndWait(choice, text("Components", "Button.Cancel"));
        assertEquals(text("Dialogs", "ProgramModeSelectionDialog.Retry") + "|"
                + text("Dialogs", "ProgramModeSelectionDialog.ChangeCommSettings") + "|"
                + text("Dialogs", "ProgramModeSelectionDialog.WorkOffline"), choices);
        // resumed, the detector answers the identify it was sent
        signal(other, "CONT");
        // Polls every 100 ms for at most 100 rounds, about 10 seconds, for the resumed detector to
        // be accepted.
        for (int i = 0; i < 100 && !ProgramController.getInstance().getDetectorModel().getValidDetector(); i++) {
            Thread.sleep(100);
        }
        assertTrue(ProgramController.getInstance().getDetectorModel().getValidDetector());
    }

    @Test
    public void c_portHeldByAnotherOwnerLeadsToTheSettings() throws Exception {
        // nrjavaserial hides a port that another owner holds: it is not found and not offered
        SerialInterface held = SerialInterfaceFactory.createSerialInterface(port, 9600);
        try {
            // Queued on the event thread without waiting, so this thread stays free to answer the
            // dialogs the action leads to.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    new ChangeSerialInterfaceAction(port, 4800).actionPerformed(new ActionEvent(this, 0, ""));
                }
            });
            assertTrue(error().contains(text("Notifications", "EventHandler.PortNotFound")));
            String offered = cancelSettings();
            assertFalse(offered, offered.contains(port));
            // no connection: identify is not offered
            assertFalse(ProgramController.getInstance().getEnablingModel().getIdentifyEnabled());
        } finally {
            // Released in finally so the port is free again even when an assertion fails.
            held.close();
        }

        // Holding a port gives not-found instead of in-use, so the in-use exception is published
        // on the EventBus directly to reach its handler.
        EventBus.publish(new PortInUseSerialException("in use", null));
        assertTrue(error().contains(text("Notifications", "EventHandler.PortInUse")));
        cancelSettings();
    }
}
