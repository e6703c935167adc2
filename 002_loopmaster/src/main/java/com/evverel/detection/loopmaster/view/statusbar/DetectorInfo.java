/*
 * Shows the identity of the current detector in the status bar and keeps it in step with the
 * detector model. Each displayed property is copied from DetectorModel in the constructor, then
 * bound with PropertyConnector so later model changes arrive through the matching setter. Every
 * setter stores its value and rebuilds the label in updateDetectorInfo. That method also reads the
 * offline preference directly, and a ChangeTracker on that preference triggers a rebuild when it
 * changes, so the label switches between the online and offline layouts.
 */
package com.evverel.detection.loopmaster.view.statusbar;

import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.util.ChangeTracker;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.model.DetectorModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;

public class DetectorInfo extends JLabel {

    private final String noDetectorText;
    private final String noFileLoadedText;
    /**
     * Cached copies of the model's properties; updateDetectorInfo formats from these fields, not
     * from the model.
     */
    private boolean validDetector;
    private String detectorType;
    private int serial;
    private String language;
    private String softwareVersion;
    private String softwareDate;

    public DetectorInfo() {
        ResourceLoader loader = ResourceLoader.getInstance();
        noDetectorText = loader.getString("Components",
                "StatusBar.NoDetector");
        noFileLoadedText = loader.getString("Components",
                "StatusBar.NoFileLoaded");
        // Placeholder until the first setter runs; the setValidDetector call below already
        // rebuilds the label.
        setText(noDetectorText);
        setToolTipText("");
        setForeground(Color.red);
        DetectorModel detectorModel = ProgramController.getInstance()
                .getDetectorModel();
        // Each property is copied through its setter before being connected; validDetector comes
        // first, so the rebuilds it triggers see the other fields still null or zero until their
        // own setters run.
        setValidDetector(detectorModel.getValidDetector());
        PropertyConnector.connect(this, "validDetector", detectorModel,
                "validDetector");
        setDetectorType(detectorModel.getDetectorType());
        PropertyConnector.connect(this, "detectorType", detectorModel,
                "detectorType");
        setSerial(detectorModel.getSerial());
        PropertyConnector.connect(this, "serial", detectorModel, "serial");
        setLanguage(detectorModel.getLanguage());
        PropertyConnector.connect(this, "language", detectorModel, "language");
        setSoftwareVersion(detectorModel.getSoftwareVersion());
        PropertyConnector.connect(this, "softwareVersion", detectorModel,
                "softwareVersion");
        setSoftwareDate(detectorModel.getSoftwareDate());
        PropertyConnector.connect(this, "softwareDate", detectorModel,
                "softwareDate");
        final ChangeTracker offlineModeTracker = new ChangeTracker();
        offlineModeTracker.observe(
                ProgramController.getInstance().getPreferencesModel(),
                "offlineModeActive");
        offlineModeTracker.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The new value is the tracker's changed flag, not the preference;
                // updateDetectorInfo reads the preference itself, and the false event fired by
                // reset is skipped.
                if ((Boolean) evt.getNewValue()) {
                    updateDetectorInfo();
                }
                offlineModeTracker.reset();
            }
        });
    }

    /**
     * These getter and setter pairs are the bean properties PropertyConnector binds by name, so
     * the property strings in the constructor must match them.
     */
    public String getDetectorType() {
        return detectorType;
    }

    public String getLanguage() {
        return language;
    }

    public int getSerial() {
        return serial;
    }

    public String getSoftwareDate() {
        return softwareDate;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public Boolean getValidDetector() {
        return validDetector;
    }

    public void setDetectorType(String detectorType) {
        this.detectorType = detectorType;
        updateDetectorInfo();
    }

    public void setLanguage(String language) {
        this.language = language;
        updateDetectorInfo();
    }

    public void setSerial(int serial) {
        this.serial = serial;
        updateDetectorInfo();
    }

    public void setSoftwareDate(String softwareDate) {
        this.softwareDate = softwareDate;
        updateDetectorInfo();
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
        updateDetectorInfo();
    }

    public void setValidDetector(Boolean validDetector) {
        this.validDetector = validDetector;
        updateDetectorInfo();
    }

    private void updateDetectorInfo() {
        // Offline layout: only the detector type is shown, or the no-file text in red when no
        // valid detector is set.
        if (ProgramController.getInstance().getPreferencesModel()
                .getOfflineModeActive()) {
            if (validDetector) {
                ResourceLoader loader = ResourceLoader.getInstance();
                setText(loader.getString("Components",
                        "StatusBar.DetectorType")
                        + " " + detectorType);
                setForeground(Color.black);
            } else {
                setText(noFileLoadedText);
                setToolTipText("");
                setForeground(Color.red);
            }
        } else {
            if (validDetector) {
                ResourceLoader loader = ResourceLoader.getInstance();
                // The label shows only the first character of the language, while the tooltip
                // below shows it in full; a null language is passed on unchanged.
                String lang = language;
                if (lang != null) {
                    lang = String.valueOf(lang.charAt(0));
                }
                
                StringBuilder sbText = new StringBuilder();
                sbText.append(detectorType);
                // The serial is zero-padded to six digits, so 1234 becomes " SN001234"; longer
                // numbers print in full.
                sbText.append(String.format(" SN%06d", serial)); // NOI18N
                sbText.append(' ');
                sbText.append(lang);
                sbText.append(' ');
                sbText.append(softwareVersion);
                sbText.append(' ');
                sbText.append(softwareDate);
                setText(sbText.toString());

                StringBuilder sb = new StringBuilder();
                // The tooltip is HTML so that each field sits on its own line, separated by <br>.
                sb.append("<html>");
                sb.append(loader.getString("Components", "StatusBar.DetectorType")); // NOI18N
                sb.append(' ');
                sb.append(detectorType);
                sb.append("<br>");
                sb.append(loader.getString("Components", "StatusBar.Serial")); // NOI18N
                sb.append(' ');
                sb.append(serial);
                sb.append("<br>");
                sb.append(loader.getString("Components", "StatusBar.Language")); // NOI18N
                sb.append(' ');
                sb.append(language);
                sb.append("<br>");
                sb.append(loader.getString("Components", "StatusBar.Version")); // NOI18N
                sb.append(' ');
                sb.append(softwareVersion);
                sb.append("<br>");
                sb.append(loader.getString("Components", "StatusBar.Date")); // NOI18N
                sb.append(' ');
                sb.append(softwareDate);
                sb.append("<br>");

                setToolTipText(sb.toString());
                setForeground(Color.black);
            } else {
                // Online without a valid detector: red no-detector text and an empty tooltip.
                setText(noDetectorText);
                setToolTipText("");
                setForeground(Color.red);
            }
        }
    }
}
