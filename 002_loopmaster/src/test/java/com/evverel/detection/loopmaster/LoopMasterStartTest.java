/*
 * Starts LoopMaster twice with the start-up question: a No answer leaves no window, and a Yes
 * answer brings up the main window with its menus, tool bar and status bar. With cleared
 * preferences, the failed connection shows a port-not-found error. When the machine has serial
 * ports, the test then goes through the port list and the program-mode dialog. At the end it
 * checks that the log file recorded the exception.
 */
package com.evverel.detection.loopmaster;

import static com.evverel.detection.loopmaster.SwingDriver.await;
import static com.evverel.detection.loopmaster.SwingDriver.labels;
import static com.evverel.detection.loopmaster.SwingDriver.pressAndWait;
import static com.evverel.detection.loopmaster.SwingDriver.start;
import static com.evverel.detection.loopmaster.SwingDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evverel.detection.communication.serial.SerialInterfaceFactory;
import com.evverel.detection.loopmaster.view.dialogs.CommSettings;
import com.evverel.detection.loopmaster.view.dialogs.ProgramModeSelectionDialog;
import com.evverel.detection.loopmaster.view.statusbar.StatusBar;
import com.evverel.detection.loopmaster.view.toolbar.ToolBar;
import com.evverel.detection.swing.dialogs.OneButtonDialog;
import com.evverel.detection.swing.dialogs.TwoButtonDialog;

import java.awt.BorderLayout;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuBar;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Start without -quiet and without a detector: the start-up dialog decides, the main window comes
 * up, and the failed connection to COM1 leads through the communication settings to the
 * program-mode selection.
 */
public class LoopMasterStartTest {

    @BeforeClass
    public static void firstStart() throws Exception {
        // With no remembered port, the start-up connection fails with the port-not-found error
        // checked below.
        SwingDriver.clearPreferences();
    }

    @Test
    public void startDialogDecidesAndNoDetectorLeadsToProgramModeSelection() throws Exception {
        // start returns a task that completes once the start-up decision is made.
        FutureTask<LoopMaster> refused = start(false);
        TwoButtonDialog ask = await(TwoButtonDialog.class);
        assertEquals(text("Notifications", "StartUpTitle"), ask.getTitle());
        assertTrue(labels(ask).contains(text("Notifications", "StartUpContent")));
        pressAndWait(ask, text("Components", "Button.No"));
        // After No, the started LoopMaster has no frame, and the get waits at most 10 seconds.
        assertNull("no window after No", refused.get(10, TimeUnit.SECONDS).getFrame());

        FutureTask<LoopMaster> started = start(false);
        pressAndWait(await(TwoButtonDialog.class), text("Components", "Button.Yes"));
        JFrame frame = started.get(10, TimeUnit.SECONDS).getFrame();
        assertTrue(frame.isShowing());
        JMenuBar bar = frame.getJMenuBar();
        List<String> menus = new ArrayList<String>();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            menus.add(bar.getMenu(i).getText());
        }
        // Checks both the menu titles and their order from left to right.
        assertEquals(List.of("File", "Parameter", "Macro", "Settings", "Manuals", "Data logging", "Help"), menus);
        BorderLayout layout = (BorderLayout) frame.getContentPane().getLayout();
        assertTrue(layout.getLayoutComponent(BorderLayout.NORTH) instanceof ToolBar);
        assertTrue(layout.getLayoutComponent(BorderLayout.SOUTH) instanceof StatusBar);

        OneButtonDialog error = await(OneButtonDialog.class);
        assertTrue(labels(error).contains(text("Notifications", "EventHandler.PortNotFound")));
        pressAndWait(error, text("Components", "Button.Ok"));
        List<String> ports = SerialInterfaceFactory.getAvailablePorts();
        // The settings dialog is only awaited when the serial library reports at least one port,
        // so on a machine without ports the test checks only the error and the log.
        if (!ports.isEmpty()) {
            CommSettings settings = await(CommSettings.class);
            JComboBox<?> portBox = SwingDriver.first(settings, JComboBox.class);
            // The combo box must offer exactly the reported ports, with the same first entry.
            assertEquals(ports.size(), portBox.getItemCount());
            assertEquals(ports.get(0), portBox.getItemAt(0));
            pressAndWait(settings, text("Components", "Button.Cancel"));
            ProgramModeSelectionDialog mode = await(ProgramModeSelectionDialog.class);
            assertEquals(text("Dialogs", "ProgramModeSelectionDialog.Title"), mode.getTitle());
            pressAndWait(mode, text("Components", "Button.Cancel"));
        }

        // Reads the log that LoopMaster keeps under the user's home directory to check that the
        // failure was logged as well as shown.
        File log = new File(System.getProperty("user.home"), ".LoopMaster/logfiles/loopmaster.log.0");
        String logged = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(logged.contains("PortNotFoundSerialException"));
    }
}
