package com.evverel.detection.loopmaster.view.dialogs;

import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.util.OperatingSystemValidator;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JFrame;

/**
 * Input dialog for different logging settings when recording data and saving it to file
 *
 */
public class DataLoggingDialog extends AbstractStandardDialog {

    /**
     * These checkboxes are static and shared by every dialog instance, so choices carry over from
     * one dialog to the next. CSV, timestamp and summarize start checked, and video starts
     * unchecked.
     */
    private static JCheckBox recordAsCsv = new JCheckBox("", true);
    private static JCheckBox timestampActive = new JCheckBox("", true);
    private static JCheckBox summarizeDelimiters = new JCheckBox("", true);
    private static JCheckBox recordVideo = new JCheckBox();

    /**
     * The result class stores all settings for saving data given by the user
     */
    public class DataLoggingSettings {
        private boolean recordAsCsv;
        private boolean timestampActive;
        private boolean summarizeDelimiters;
        private boolean recordVideo;

        /**
         * @param recordAsCsv record the data as a CSV
         * @param timestampActive enable timestamps in front of the data
         * @param summarizeDelimiters group units and measurements, removing the reoccurring delimiters 
         * @param recordVideo record a video
         */
        public DataLoggingSettings(boolean recordAsCsv,
                boolean timestampActive, boolean summarizeDelimiters, boolean recordVideo) {
            this.recordAsCsv = recordAsCsv;
            this.timestampActive = timestampActive;
            this.summarizeDelimiters = summarizeDelimiters;
            this.recordVideo = recordVideo;
        }

        /**
         * @return the recordAsCsv setting
         */
        public boolean getRecordAsCsv() {
            return recordAsCsv;
        }

        /**
         * @return the timestampActive setting
         */
        public boolean getTimestampActive() {
            return timestampActive;
        }

        /**
         * @return the summarizeDelimiters setting
         */
        public boolean getSummarizeDelimiters() {
            return summarizeDelimiters;
        }

        public boolean getRecordVideo() {
            return recordVideo;
        }

    }

    /**
     * This dialog's listener on the shared CSV checkbox; removed when the dialog is disposed.
     */
    private ItemListener csvListener;

    /**
     * Creates a new {@code DataLoggingDialog} instance.
     * Ask the user for settings and return the values using {@link #getDataLoggingSettings()}
     * 
     * @param owner
     *            The parent frame.
     */
    public DataLoggingDialog(JFrame owner) {
        super(owner);
        initComponents();
        centerAndDisplay();
    }

    private void initComponents() {
        final ResourceLoader loader = ResourceLoader.getInstance();

        addSeparator(loader.getString("Dialogs", "DataLogging.Settings")); //$NON-NLS-1$ //$NON-NLS-2$
        addLabeledComponent(loader.getString("Dialogs", "DataLogging.RecordAsCsv"), recordAsCsv); //$NON-NLS-1$ //$NON-NLS-2$
        addLabeledComponent(loader.getString("Dialogs", "DataLogging.SummarizeDelimiters"), summarizeDelimiters); //$NON-NLS-1$ //$NON-NLS-2$
        addLabeledComponent(loader.getString("Dialogs", "DataLogging.TimestampActive"), timestampActive); //$NON-NLS-1$ //$NON-NLS-2$
        // The video option is only added on Windows. Elsewhere its checkbox is still read on OK
        // and reports whatever state it holds.
        if(OperatingSystemValidator.isWindows()) {
            addLabeledComponent(loader.getString("Dialogs", "DataLogging.RecordVideo"), recordVideo); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // disable summarize delimiter when recording as CSV is disabled
        summarizeDelimiters.setEnabled(recordAsCsv.isSelected());
        recordAsCsv.addItemListener(csvListener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                summarizeDelimiters.setEnabled(recordAsCsv.isSelected());
            }
        });

        setTitle(loader.getString("Dialogs", "DataLogging.Title")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @return The user defined settings if he/she clicked "ok". Returns null otherwise
     */
    public DataLoggingSettings getDataLoggingSettings() {
        // Any close state other than OK gives null. summarizeDelimiters is reported as selected or
        // not even while it is disabled.
        if(getCloseState() == CloseState.OK) {
            return new DataLoggingSettings(recordAsCsv.isSelected(),
                    timestampActive.isSelected(), summarizeDelimiters.isSelected(), recordVideo.isSelected());
        }
        return null;
    }

    @Override
    public void dispose() {
        recordAsCsv.removeItemListener(csvListener);
        super.dispose();
    }

    // AbstractStandardDialog methods
    @Override
    protected void onHelp() {
        HelpLoader.showTopic(HelpLoader.TOPIC_DATA_LOGGING);
    }
}
