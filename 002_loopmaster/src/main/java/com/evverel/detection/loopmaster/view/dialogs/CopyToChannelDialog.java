/*
 * Lets the user copy the parameters of the channel chosen in the shared DetectorModel to any
 * number of other channels. The constructor first checks the chosen channel and its
 * ChannelSpecification to decide whether to show the dialog at all. createTargets must run before
 * initComponents, because the layout reads the two maps and the source label that it fills. Each
 * eligible target gets one checkbox, and the two buttons tick or clear them all. onOK calls
 * copyParameter once for each ticked target.
 */
package com.evverel.detection.loopmaster.view.dialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.ChannelSpecification;
import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.model.DetectorModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.bushe.swing.event.EventBus;

/**
 * Offers parameter copying for systems or channels.
 * 
 */
public class CopyToChannelDialog extends AbstractStandardDialog {
    /**
     * Checkbox for each target channel, keyed by channel number. It is built in createTargets, so
     * it stays null on every path where the dialog is not shown.
     */
    private Map<Integer, JCheckBox> destinations;

    /**
     * Row label for each key in destinations, built from the "General" resource text plus either
     * the channel number or the system number.
     */
    private Map<Integer, String> destinationNames;

    /**
     * Channel number used as the copy source. It is passed unchanged to copyParameter, even when
     * the dialog shows the source as a system.
     */
    private int sourceChannel;

    /**
     * Source label shown under the "copy from" separator. It is only set when there is at least
     * one target.
     */
    private String sourceName;

    /**
     * Creates a new {@code CopyToChannelDialog} instance.
     * 
     * @param owner
     *            The parent frame.
     */
    public CopyToChannelDialog(JFrame owner) {
        super(owner);
        final ResourceLoader loader = ResourceLoader.getInstance();
        final DetectorModel model = ProgramController.getInstance().getDetectorModel();
        // The dialog is only displayed if the source is a channel above 0 with no spec, spec 0 or
        // spec 1 and at least one target exists. Otherwise an Info event is published and nothing
        // is shown.
        sourceChannel = model.getChannelChosen();
        // Channel 0 is rejected as a source before any specification is looked up.
        if (sourceChannel != 0) {
            ChannelSpecification sourceChannelSpec = model.getChannelSpec(sourceChannel);
            // Allows only a missing specification, spec 0 or spec 1. For example, spec 2 reaches
            // the Info branch, while spec 1 continues to target collection.
            if (sourceChannelSpec != null && sourceChannelSpec.getSpec() != 0 && sourceChannelSpec.getSpec() != 1) {
                // secondary systems can't be used as copy source
                EventBus.publish("Info", //$NON-NLS-1$
                                 loader.getString("Notifications", //$NON-NLS-1$
                                                  "CopyToChannelDialog.SystemSecondaryUnsupported")); //$NON-NLS-1$
            } else {
                // The targets are collected before any component is built, so a source with no
                // eligible targets never opens an empty dialog.
                if (createTargets(model) > 0) {
                    // A spec 1 source is named after its system number instead of its channel
                    // number, which matches how spec 1 targets are labelled.
                    if (sourceChannelSpec != null && sourceChannelSpec.getSpec() == 1) {
                        sourceName = loader.getString("General", //$NON-NLS-1$
                                                      "System") + " " + sourceChannelSpec.getSystem(); //$NON-NLS-1$
                    } else {
                        sourceName = loader.getString("General", //$NON-NLS-1$
                                                      "Channel") + " " + sourceChannel; //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    initComponents();
                    super.centerAndDisplay();
                } else {
                    EventBus.publish("Info", //$NON-NLS-1$
                                     loader.getString("Notifications", //$NON-NLS-1$
                                                      "CopyToChannelDialog.NoDestinations")); //$NON-NLS-1$
                }
            }
        } else {
            // the device channel can't be used as copy source
            EventBus.publish("Info", //$NON-NLS-1$
                             loader.getString("Notifications", //$NON-NLS-1$
                                              "CopyToChannelDialog.DeviceChannelUnsupported")); //$NON-NLS-1$
        }
    }

    /**
     * Fills both maps and returns how many targets were found. Example: with 4 channels and source
     * 2, where channel 3 has spec 1 and system 2 and channel 4 has spec 2, the targets are 1 and
     * 3, labelled as Channel 1 and System 2, and the result is 2.
     */
    private int createTargets(DetectorModel model) {
        destinations = new HashMap<Integer, JCheckBox>();
        destinationNames = new HashMap<Integer, String>();
        // Channel numbers run from 1 up to and including getChannelCount, so channel 0 is never a
        // target.
        for (int channel = 1; channel <= model.getChannelCount(); channel++) {
            if (channel != sourceChannel) {
                ChannelSpecification channelSpec = model.getChannelSpec(channel);
                // A channel with any specification other than none, 0 or 1 matches neither branch,
                // so it gets no checkbox.
                if (channelSpec == null || channelSpec.getSpec() == 0) {
                    // channels with no systems get filed as single-channel
                    // targets
                    destinations.put(channel, new JCheckBox());
                    destinationNames.put(channel,
                                         ResourceLoader.getInstance().getString("General", //$NON-NLS-1$
                                                                                "Channel") //$NON-NLS-1$
                                             + " " + channel); //$NON-NLS-1$
                } else if (channelSpec.getSpec() == 1) {
                    // channels with systems get filed with their respective
                    // system number
                    destinations.put(channel, new JCheckBox());
                    destinationNames.put(channel,
                                         ResourceLoader.getInstance().getString("General", //$NON-NLS-1$
                                                                                "System") //$NON-NLS-1$
                                             + " " + channelSpec.getSystem()); //$NON-NLS-1$
                }
            }
        }
        // Returns 0 when the model has one channel or fewer, or when every other channel is
        // skipped.
        return destinations.size();
    }

    /**
     * Initializes GUI.
     */
    private void initComponents() {
        final ResourceLoader loader = ResourceLoader.getInstance();
        addSeparator(loader.getString("Dialogs", //$NON-NLS-1$
                                      "CopyToChannelDialog.CopyFrom")); //$NON-NLS-1$
        addLabel(sourceName);
        addSeparator(loader.getString("Dialogs", //$NON-NLS-1$
                                      "CopyToChannelDialog.CopyTo")); //$NON-NLS-1$

        JButton selectAll = new JButton(loader.getString("Components", //$NON-NLS-1$
                                                         "Button.SelectAll")); //$NON-NLS-1$
        selectAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectAll();
            }
        });
        selectAll.setFocusable(false);
        JButton deselectAll = new JButton(loader.getString("Components", //$NON-NLS-1$
                                                           "Button.DeselectAll")); //$NON-NLS-1$
        deselectAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                deselectAll();
            }
        });
        deselectAll.setFocusable(false);

        // Two button columns, each at least 50dlu or the button's preferred width, with a 4dlu
        // gap. The column group {1, 3} forces both columns to the same width.
        FormLayout layout = new FormLayout("max(50dlu;p), 4dlu, max(50dlu;p)", //$NON-NLS-1$
                                           "p"); //$NON-NLS-1$
        layout.setColumnGroups(new int[][] { { 1, 3 } });

        CellConstraints cc = new CellConstraints();
        JPanel selectPanel = new JPanel(layout);
        selectPanel.add(selectAll, cc.xy(1, 1));
        selectPanel.add(deselectAll, cc.xy(3, 1));
        addLine(selectPanel);

        // Rows follow the HashMap's key iteration order, which the map does not guarantee to be
        // ascending.
        for (int destination : destinations.keySet()) {
            addLabeledComponent(destinationNames.get(destination), destinations.get(destination));
        }
        setTitle(loader.getString("Dialogs", //$NON-NLS-1$
                                  "CopyToChannelDialog.Title")); //$NON-NLS-1$
    }

    /**
     * Selects all possible destinations for the command.
     */
    private void selectAll() {
        // Changes only the checkbox states; no copying happens until onOK.
        for (int destination : destinations.keySet()) {
            destinations.get(destination).setSelected(true);
        }
    }

    /**
     * Deselects all destinations.
     */
    private void deselectAll() {
        for (int destination : destinations.keySet()) {
            destinations.get(destination).setSelected(false);
        }
    }

    // AbstractStandardDialog methods

    @Override
    protected void onHelp() {
        HelpLoader.showTopic(HelpLoader.TOPIC_COPY_PARAMETER);
    }

    @Override
    protected void onOK() {
        // Unticked targets are skipped, so confirming with nothing ticked copies nothing and still
        // completes the OK handling.
        for (int destination : destinations.keySet()) {
            if (destinations.get(destination).isSelected()) {
                // The model is fetched again on each call instead of being kept from the
                // constructor.
                ProgramController.getInstance().getDetectorModel().copyParameter(sourceChannel, destination);
            }
        }
        super.onOK();
    }
}
