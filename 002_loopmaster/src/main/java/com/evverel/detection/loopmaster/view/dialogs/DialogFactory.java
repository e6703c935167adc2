package com.evverel.detection.loopmaster.view.dialogs;

import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.preset.Preset;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.swing.dialogs.ExtendedFileFilter;
import com.evverel.detection.swing.dialogs.ExtendedJFileChooser;
import com.evverel.detection.swing.dialogs.OneButtonDialog;
import com.evverel.detection.swing.dialogs.TwoButtonDialog;

import java.io.File;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * A central factory for all dialogs.
 * 
 */
public class DialogFactory {

    /**
     * Shows the about dialog. The main frame from the central
     * {@code ProgramController} is used as parent component.
     */
    public static void showAboutDialog() {
        showAboutDialog(ProgramController.getInstance().getMainFrame());
    }

    /**
     * Shows the about dialog.
     * 
     * @param owner
     *            The parent frame.
     */
    public static void showAboutDialog(JFrame owner) {
        // The constructor displays the dialog, and nothing is returned.
        new AboutDialog(owner);
    }

    /**
     * Shows the connection settings. The main frame from the central
     * {@code ProgramController} is used as parent component.
     */
    public static void showCommSettings() {
        showCommSettings(ProgramController.getInstance().getMainFrame());
    }

    /**
     * Shows the connection settings.
     * 
     * @param owner
     *            The parent frame.
     */
    public static void showCommSettings(final JFrame owner) {
        // CommSettings is built later on the event thread, so this method returns before the
        // dialog appears. The Runnable itself is the wait-cursor token, so request and release
        // match.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ProgramController.getInstance().requestWaitCursor(this);
                new CommSettings(owner);
                ProgramController.getInstance().releaseWaitCursor(this);
            }
        });
    }

    /**
     * Shows an error message. The main frame from the central
     * {@code ProgramController} is used as parent component.
     * 
     * @param message
     *            The message to display.
     */
    public static void showErrorDialog(String message) {
        // When error messages are turned off in the preferences, the message is dropped and no
        // dialog appears.
        if (ProgramController.getInstance().getPreferencesModel().getMessagesShowError()) {
            showOneButtonDialog(ResourceLoader.getInstance().getString("Notifications", "ErrorTitle"), //$NON-NLS-1$ //$NON-NLS-2$
                                ResourceLoader.getInstance().getErrorIcon(), message,
                                ResourceLoader.getInstance().getString("Components", "Button.Ok")); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Shows an info message. The main frame from the central
     * {@code ProgramController} is used as parent component.
     * 
     * @param message
     *            The message to display.
     */
    public static void showInfoDialog(String message) {
        // When info messages are turned off in the preferences, the message is dropped.
        if (ProgramController.getInstance().getPreferencesModel().getMessagesShowInfo()) {
            showOneButtonDialog(ResourceLoader.getInstance().getString("Notifications", "InfoTitle"), //$NON-NLS-1$ //$NON-NLS-2$
                                ResourceLoader.getInstance().getInformationIcon(), message,
                                ResourceLoader.getInstance().getString("Components", "Button.Ok")); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Shows a one-button dialog with the specified content. The main frame from
     * the central {@code ProgramController} is used as parent component.
     * 
     * @param title
     *            The title of the dialog.
     * @param icon
     *            The icon to use.
     * @param content
     *            The content message.
     * @param btnLabel
     *            The label for the single button.
     * @see OneButtonDialog
     */
    public static void showOneButtonDialog(String title, Icon icon, String content, String btnLabel) {
        new OneButtonDialog(ProgramController.getInstance().getMainFrame(), title, icon, content, btnLabel);
    }

    /**
     * Shows the terminal settings. The main frame from the central
     * {@code ProgramController} is used as parent component.
     */
    public static void showTerminalSettings() {
        showTerminalSettings(ProgramController.getInstance().getMainFrame());
    }

    /**
     * Shows the terminal settings.
     * 
     * @param owner
     *            The parent frame.
     */
    public static void showTerminalSettings(JFrame owner) {
        new TerminalSettings(owner);
    }

    /**
     * Shows a two-button dialog with the specified content. The main frame from
     * the central {@code ProgramController} is used as parent component.
     * 
     * @param title
     *            The title of the dialog.
     * @param icon
     *            The icon to use.
     * @param content
     *            The content message.
     * @param btn1Label
     *            The label for the left button.
     * @param btn2Label
     *            The label for the right button.
     * @return the resulting button pressed by the user.
     * @see TwoButtonDialog
     */
    public static Integer showTwoButtonDialog(String title,
                                               Icon icon,
                                               String content,
                                               String btn1Label,
                                               String btn2Label) {
        TwoButtonDialog dialog = new TwoButtonDialog(ProgramController.getInstance().getMainFrame(), title, icon,
                                                     content, btn1Label, btn2Label);
        // Returns whatever the dialog reports after its constructor has run.
        return dialog.getResult();
    }

    /**
     * Shows a warning message. The main frame from the central
     * {@code ProgramController} is used as parent component.
     * 
     * @param message
     *            The message to display.
     */
    public static void showWarningDialog(String message) {
        // When warning messages are turned off in the preferences, the message is dropped.
        if (ProgramController.getInstance().getPreferencesModel().getMessagesShowWarning()) {
            showOneButtonDialog(ResourceLoader.getInstance().getString("Notifications", "WarningTitle"), //$NON-NLS-1$ //$NON-NLS-2$
                                ResourceLoader.getInstance().getWarningIcon(), message,
                                ResourceLoader.getInstance().getString("Components", "Button.Ok")); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Shows a two-button dialog with the specified content and Yes/No buttons.
     * The main frame from the central {@code ProgramController} is used as
     * parent component.
     * 
     * @param title
     *            The title of the dialog.
     * @param content
     *            The content message.
     * @return the resulting button pressed by the user.
     * @see TwoButtonDialog
     */
    public static Integer showYesNoDialog(String title, String content) {
        TwoButtonDialog dialog = new TwoButtonDialog(ProgramController.getInstance().getMainFrame(), title,
                                                     ResourceLoader.getInstance().getQuestionIcon(), content,
                                                     ResourceLoader.getInstance()
                                                         .getString("Components", "Button.Yes"),
                                                     ResourceLoader.getInstance()
                                                         .getString("Components", "Button.No"));
        return dialog.getResult();
    }

    /**
     * Shows the manuals chooser. The main frame from the central
     * {@code ProgramController} is used as parent component.
     */
    public static void showManualChooser() {
        new ManualChooser(ProgramController.getInstance().getMainFrame());
    }

    /**
     * Shows the file chooser to select a file for opening. The main frame from
     * the central {@code ProgramController} is used as parent component.
     * 
     * @param fileExtensions
     *            The list of acceptable file extensions.
     * @param defaultDir
     *            The default directory to show.
     * @return the selected file or {@code null} if aborted.
     */
    public static File showOpenFileDialog(List<String> fileExtensions, String defaultDir) {
        // The extension list doubles as the wait-cursor token and must be the same object passed
        // to releaseWaitCursor.
        ProgramController.getInstance().requestWaitCursor(fileExtensions);
        File file = null;
        ExtendedJFileChooser fileChooser = new ExtendedJFileChooser(ResourceLoader.getInstance().getIcon("Open.Tiny")); //$NON-NLS-1$
        fileChooser.setFileFilter(new ExtendedFileFilter(fileExtensions));
        int returnVal = fileChooser.showOpenDialog(defaultDir);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // The file stays null unless the chooser returned APPROVE_OPTION.
            file = fileChooser.getSelectedFile();
        }
        ProgramController.getInstance().releaseWaitCursor(fileExtensions);
        return file;
    }

    /**
     * Shows the file chooser to select a file for saving. The main frame from
     * the central {@code ProgramController} is used as parent component.
     * 
     * @param fileExtensions
     *            The list of acceptable file extensions.
     * @param defaultDir
     *            The default directory to show.
     * @return the selected file or {@code null} if aborted.
     */
    public static File showSaveFileDialog(List<String> fileExtensions, String defaultDir) {
        ProgramController.getInstance().requestWaitCursor(fileExtensions);
        File file = null;
        ExtendedJFileChooser fileChooser = new ExtendedJFileChooser(ResourceLoader.getInstance().getIcon("Save.Tiny")); //$NON-NLS-1$
        fileChooser.setFileFilter(new ExtendedFileFilter(fileExtensions));
        // Same flow as the open dialog, but with the save variant of the chooser.
        int returnVal = fileChooser.showSaveDialog(defaultDir);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            file = fileChooser.getSelectedFile();
        }
        ProgramController.getInstance().releaseWaitCursor(fileExtensions);
        return file;
    }

    /**
     * Shows the file chooser to select a directory. The main frame from the
     * central {@code ProgramController} is used as parent component.
     * 
     * @param defaultDir
     *            The default directory to show.
     * @return the selected file or {@code null} if aborted.
     */
    public static File showSelectDirectoryDialog(String defaultDir) {
        // The directory string is the wait-cursor token here.
        ProgramController.getInstance().requestWaitCursor(defaultDir);
        File file = null;
        ExtendedJFileChooser fileChooser = new ExtendedJFileChooser(ResourceLoader.getInstance().getIcon("Open.Tiny")); //$NON-NLS-1$
        // No file filter is set. Only directories can be selected.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = fileChooser.showOpenDialog(defaultDir);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            file = fileChooser.getSelectedFile();
        }
        ProgramController.getInstance().releaseWaitCursor(defaultDir);
        return file;
    }

    /**
     * Shows the message settings. The main frame from the central
     * {@code ProgramController} is used as parent component.
     */
    public static void showMessageSettings() {
        showMessageSettings(ProgramController.getInstance().getMainFrame());
    }

    /**
     * Shows the message settings.
     * 
     * @param owner
     *            The parent frame.
     */
    public static void showMessageSettings(JFrame owner) {
        new NotificationSettings(owner);
    }

    /**
     * Shows the copy parameter dialog. The main frame from the central
     * {@code ProgramController} is used as parent component.
     */
    public static void showCopyToChannelDialog() {
        new CopyToChannelDialog(ProgramController.getInstance().getMainFrame());
    }

    /**
     * Shows the supported detector types dialog. The main frame from the
     * central {@code ProgramController} is used as parent component.
     */
    public static void showSupportedDetectorTypesDialog() {
        new SupportedDetectorsDialog(ProgramController.getInstance().getMainFrame());
    }

    /**
     * Shows the channel selection dialog. The main frame from the central
     * {@code ProgramController} is used as parent component.
     * 
     * @return the list of selected channels.
     */
    public static List<Integer> showSelectChannelsDialog() {
        // false means every channel is offered, not just main channels.
        return showSelectChannelsDialog(false);
    }

    /**
     * Shows the channel selection dialog. The main frame from the central
     * {@code ProgramController} is used as parent component.
     * 
     * @param onlyMainChannels
     *            Select only main channels ({@code true}) or all channels
     *            ({@code false}).
     * @return the list of selected channels.
     */
    public static List<Integer> showSelectChannelsDialog(boolean onlyMainChannels) {
        SelectChannelsDialog dlg = new SelectChannelsDialog(ProgramController.getInstance().getMainFrame(),
                                                            onlyMainChannels);
        return dlg.getSelectedChannels();
    }

    /**
     * Shows the decimal input dialog. The main frame from the central
     * {@code ProgramController} is used as parent component.
     * 
     * @param label
     *            The label for the spinner.
     * @param value
     *            The value to start with.
     * @param min
     *            The minimum value allowed.
     * @param max
     *            The maximum value allowed.
     * @param stepSize
     *            The size for each spin step.
     * @return the entered value or {@code null} if the inputs were cancelled.
     */
    public static Integer showDecimalInputDialog(String label, int value, int min, int max, int stepSize) {
        DecimalInputDialog dlg = new DecimalInputDialog(ProgramController.getInstance().getMainFrame(), label, value,
                                                        min,
                                                        max, stepSize);
        // Anything but OK gives null, so the dialog's default value of 0 never reaches the caller
        // on cancel.
        if (dlg.getCloseState().equals(AbstractStandardDialog.CloseState.OK)) {
            return dlg.getValue();
        }
        return null;
    }

    /**
     * Shows the support type and contact dialog. The main frame from the
     * central {@code ProgramController} is used as parent component.
     * 
     * @return the selected support type.
     */
    public static ContactSupportDialog.SupportType showSupportTypeDialog() {
        ContactSupportDialog dlg = new ContactSupportDialog(ProgramController.getInstance().getMainFrame());
        return dlg.getSelectedSupportType();
    }

    /**
     * Shows the program mode selection dialog. The main frame from the central
     * {@code ProgramController} is used as parent component.
     */
    public static void showProgramModeSelectionDialog() {
        ProgramModeSelectionDialog.showDialog(ProgramController.getInstance().getMainFrame());
    }

    /**
     * Shows the sample chooser. The main frame from the central
     * {@code ProgramController} is used as parent component.
     * 
     * @return the selected file or {@code null} if aborted.
     */
    public static File showSampleChooser() {
        File file = null;
        SampleChooser sampleChooser = new SampleChooser(ProgramController.getInstance().getMainFrame());
        // The sample file is read only after OK, otherwise null.
        if (sampleChooser.getCloseState().equals(AbstractStandardDialog.CloseState.OK)) {
            file = sampleChooser.getSelectedFile();
        }
        return file;
    }

    /**
     * Shows the preset chooser. The main frame from the central
     * {@code ProgramController} is used as parent component.
     * 
     * @param presets
     *            The list of presets to choose from.
     * @return the selected preset or {@code null} if aborted.
     */
    public static Preset showPresetChooser(final List<Preset> presets) {
        Preset preset = null;
        final PresetChooser presetChooser = new PresetChooser(ProgramController.getInstance().getMainFrame(), presets);
        // The preset is read only after OK, otherwise null.
        if (presetChooser.getCloseState().equals(AbstractStandardDialog.CloseState.OK)) {
            preset = presetChooser.getSelectedPreset();
        }
        return preset;
    }

    /**
     * Shows the parameter load type selection dialog. The main frame from the
     * central {@code ProgramController} is used as parent component.
     */
    public static void showParameterLoadTypeSelectionDialog() {
        // The chosen load action runs later from the dialog itself. This method returns nothing.
        new FileTypeSelectionDialog(ProgramController.getInstance().getMainFrame());
    }

    /**
     * Show the data logging dialog. The main frame from the central
     * {@code ProgramController} is used as parent component.
     * 
     * @return The {@link DataLoggingDialog.DataLoggingSettings settings object} containing all user defined settings or null if the user
     * clicked "Cancel"
     */
    public static DataLoggingDialog.DataLoggingSettings showDataLoggingDialog() {
        DataLoggingDialog dlg = new DataLoggingDialog(ProgramController.getInstance().getMainFrame());
        // null unless the dialog was closed with OK.
        return dlg.getDataLoggingSettings();
    }
}
