/*
 * Drives the Settings, Window and Terminal menus of one LoopMaster started for the class with
 * cleared preferences and without a detector. Each test reaches the shared PreferencesModel and
 * frame through menu items or dialogs, checks the model and the visible components, and saves or
 * sets back what it changed. Helpers gather a dialog's check boxes and click buttons in order on
 * the event thread.
 */
package com.evverel.detection.loopmaster.view.menu;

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

import com.evverel.detection.loopmaster.LoopMaster;
import com.evverel.detection.loopmaster.SwingDriver;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.view.dialogs.AbstractStandardDialog;
import com.evverel.detection.loopmaster.view.dialogs.NotificationSettings;
import com.evverel.detection.loopmaster.view.dialogs.TerminalSettings;
import com.evverel.detection.loopmaster.view.statusbar.StatusBar;
import com.evverel.detection.loopmaster.view.toolbar.MainBar;
import com.evverel.detection.loopmaster.view.toolbar.ParameterBar;
import com.evverel.detection.loopmaster.view.toolbar.TerminalBar;
import com.evverel.detection.swing.dialogs.OneButtonDialog;
import com.evverel.detection.swing.dialogs.TwoButtonDialog;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Settings menu of a quietly started LoopMaster without a detector. Each test puts back what
 * it changed.
 */
public class SettingsMenuTest {

    private static JFrame frame;
    private static JMenuBar bar;
    private static PreferencesModel prefs;

    @BeforeClass
    public static void startQuietly() throws Exception {
        // Preferences are cleared first so every test starts from defaults. The notification test
        // relies on all three messages being on at start.
        SwingDriver.clearPreferences();
        // Starting yields a FutureTask; the start-without-detector step is passed, then get waits
        // at most 10 seconds, so a hung start fails instead of blocking.
        java.util.concurrent.FutureTask<LoopMaster> started = SwingDriver.start(true);
        SwingDriver.passStartWithoutDetector();
        frame = started.get(10, TimeUnit.SECONDS).getFrame();
        bar = frame.getJMenuBar();
        prefs = ProgramController.getInstance().getPreferencesModel();
    }

    @Test
    public void notificationSettingsCommitOnOkAndDiscardOnCancel() throws Exception {
        JMenuItem item = menuItem(bar, text("Menu", "Settings.NotificationSettings"));
        press(item);
        NotificationSettings dialog = await(NotificationSettings.class);
        // With all three on by default, clicking each box turns it off, and OK commits that.
        clickAll(checkBoxes(dialog));
        pressAndWait(dialog, text("Components", "Button.Ok"));
        assertEquals(AbstractStandardDialog.CloseState.OK, dialog.getCloseState());
        assertFalse(prefs.getMessagesShowInfo() || prefs.getMessagesShowWarning() || prefs.getMessagesShowError());

        press(item);
        dialog = await(NotificationSettings.class);
        // Clicking again would turn them back on, but Cancel discards it, so the model still has
        // all three off.
        clickAll(checkBoxes(dialog));
        pressAndWait(dialog, text("Components", "Button.Cancel"));
        assertFalse(prefs.getMessagesShowInfo() || prefs.getMessagesShowWarning() || prefs.getMessagesShowError());

        // Restored through the model so later tests see the defaults.
        prefs.setMessagesShowInfo(true);
        prefs.setMessagesShowWarning(true);
        prefs.setMessagesShowError(true);
    }

    @Test
    public void userModeItemsFollowAndSetTheModel() throws Exception {
        final JMenuItem beginner = menuItem(bar, text("Menu", "Settings.ModeBeginner"));
        final JMenuItem expert = menuItem(bar, text("Menu", "Settings.ModeExpert"));
        // Clicking the beginner item sets the model. Setting the model afterwards must move the
        // radio selection the other way, proving the items follow the model.
        clickAll(List.of(beginner));
        assertEquals("BEGINNER", prefs.getUserMode());
        onEdt(() -> {
            prefs.setUserMode("EXPERT");
            return null;
        });
        assertTrue(expert.isSelected() && !beginner.isSelected());
    }

    @Test
    public void languageChangeTellsRestartAndIsKeptForTheNextStart() throws Exception {
        // Language items are found by the language name from the General bundle.
        press(menuItem(bar, text("General", "German")));
        OneButtonDialog info = await(OneButtonDialog.class);
        // A language change only announces that a restart is needed, yet the model takes the new
        // locale at once.
        assertTrue(labels(info).contains(text("Notifications", "ResetRequired")));
        pressAndWait(info, text("Components", "Button.Ok"));
        assertEquals(Locale.GERMAN, prefs.getLocale());
        prefs.savePreferences();
        // readLocaleFromSettings reads what savePreferences stored, which is what the next start
        // would use.
        assertEquals(Locale.GERMAN, PreferencesModel.readLocaleFromSettings());

        press(menuItem(bar, text("General", "English")));
        pressAndWait(await(OneButtonDialog.class), text("Components", "Button.Ok"));
        // English is set and saved again so no later start reads German.
        prefs.savePreferences();
    }

    @Test
    public void windowMenuTogglesBarsAtOnceAndRemembersThem() throws Exception {
        List<JMenuItem> items = new ArrayList<JMenuItem>();
        for (String key : new String[] {"Window.ShowStatusBar", "Window.Toolbars.Main", "Window.Toolbars.Parameter",
                "Window.Toolbars.Terminal", "Window.SplitParameterView"}) {
            items.add(menuItem(bar, text("Menu", key)));
        }
        // Each of the five items toggles its setting. All four bars must be hidden right after the
        // clicks and split view switched on.
        clickAll(items);
        Component[] bars = {first(frame, StatusBar.class), first(frame, MainBar.class), first(frame, ParameterBar.class),
                first(frame, TerminalBar.class)};
        for (Component c : bars) {
            assertFalse(c.getClass().getSimpleName(), c.isVisible());
        }
        assertTrue(prefs.getSplitParameterView());
        prefs.savePreferences();
        // A new PreferencesModel reads the saved values, showing the toggles persist to the next
        // start.
        PreferencesModel next = new PreferencesModel();
        assertFalse(next.getStatusBarVisible() || next.getMainToolbarVisible() || next.getParameterToolbarVisible()
                || next.getTerminalToolbarVisible());
        assertTrue(next.getSplitParameterView());

        // The same clicks toggle everything back and the bars show again.
        clickAll(items);
        for (Component c : bars) {
            assertTrue(c.getClass().getSimpleName(), c.isVisible());
        }
        prefs.savePreferences();
    }

    @Test
    public void terminalSettingsCommitOnOk() throws Exception {
        // The current width is kept so the spinner can be set to width + 8 and the old value
        // restored afterwards.
        int width = prefs.getTerminalWidth().intValue();
        press(menuItem(bar, text("Menu", "Terminal.Settings")));
        final TerminalSettings dialog = await(TerminalSettings.class);
        onEdt(() -> {
            // The spinner is changed on the event thread; OK must copy its value into the model.
            first(dialog, JSpinner.class).setValue(width + 8);
            return null;
        });
        pressAndWait(dialog, text("Components", "Button.Ok"));
        assertEquals(width + 8, prefs.getTerminalWidth().intValue());
        prefs.setTerminalWidth(width);
    }

    @Test
    public void resetSettingsRestoresTheDefaultsOnlyOnYes() throws Exception {
        JMenuItem reset = menuItem(bar, text("Menu", "Settings.ResetSettings"));
        // Non-default values are set directly so the reset has something to undo. No must keep
        // them.
        prefs.setUserMode("BEGINNER");
        prefs.setStatusBarVisible(false);
        press(reset);
        pressAndWait(await(TwoButtonDialog.class), text("Components", "Button.No"));
        assertEquals("BEGINNER", prefs.getUserMode());

        press(reset);
        pressAndWait(await(TwoButtonDialog.class), text("Components", "Button.Yes"));
        // Yes restores the defaults: expert mode and a visible status bar, both in the model and
        // on screen.
        assertEquals("EXPERT", prefs.getUserMode());
        assertTrue(prefs.getStatusBarVisible() && first(frame, StatusBar.class).isVisible());
    }

    private static List<JCheckBox> checkBoxes(Component dialog) {
        List<JCheckBox> boxes = new ArrayList<JCheckBox>();
        collect(dialog, boxes);
        // The notification dialog is expected to hold exactly three check boxes; clicking each
        // then flips one setting apart from the OK or Cancel button.
        assertEquals(3, boxes.size());
        return boxes;
    }

    /**
     * Depth-first search through the container tree; a check box is added and its children are not
     * searched.
     */
    private static void collect(Component c, List<JCheckBox> boxes) {
        if (c instanceof JCheckBox) {
            boxes.add((JCheckBox) c);
        } else if (c instanceof java.awt.Container) {
            for (Component child : ((java.awt.Container) c).getComponents()) {
                collect(child, boxes);
            }
        }
    }

    /** Clicks the items one after the other on the event thread and waits for them. */
    private static void clickAll(final List<? extends javax.swing.AbstractButton> buttons) throws Exception {
        onEdt(() -> {
            for (javax.swing.AbstractButton b : buttons) {
                // doClick(0) fires the action without a visible press delay; running the whole
                // loop in one onEdt call keeps the clicks in order and returns only after the last
                // one.
                b.doClick(0);
            }
            return null;
        });
    }
}
