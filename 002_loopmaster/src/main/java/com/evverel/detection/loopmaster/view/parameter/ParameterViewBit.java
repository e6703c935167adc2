/*
 * Shows a bit-field parameter as a bold header line followed by one line per configured bit entry,
 * each with its own sub-label, bit widget and info label. The integer parameter value is split
 * into a BitSet whose bits set the entries, and a bit changed in an entry is merged back into an
 * integer and handed to the base class. The base constructor already calls update before this
 * class's lists are assigned, so the overrides accept null lists and the constructor calls update
 * again at the end.
 */
package com.evverel.detection.loopmaster.view.parameter;

import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.parameter.ParameterKey;
import com.evverel.detection.loopmaster.parameter.config.ParameterConfig;
import com.evverel.detection.loopmaster.parameter.config.ParameterConfigBitEntry;
import com.evverel.detection.loopmaster.parameter.config.ParameterConfigTypeBit;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.util.BitOperations;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Widget for ConfigType.BIT-elements.
 * 
 */
public class ParameterViewBit extends ParameterView {

    private final List<ParameterViewBitEntry> entries; /* each bit representation below bitlabel */

    private final List<JLabel> infos;

    private BitSet bits;

    /**
     * Creates a view and its components to set parameters.
     * 
     * @param key
     *            Key for the parameter to observe.
     * @param config
     *            Description of parameter configuration.
     */
    public ParameterViewBit(ParameterKey key, ParameterConfig config) {

        // The base constructor registers this view as observer and runs update while entries and
        // infos are still null.
        super(key, config, HelpLoader.TOPIC_BIT_PARAMETER);

        ParameterConfigTypeBit type = (ParameterConfigTypeBit) config.getType();
        this.entries = new ArrayList<ParameterViewBitEntry>();
        this.infos = new ArrayList<JLabel>();

        // Only access "RW" makes the entries editable; any other access string leaves them
        // read-only.
        boolean readonly = true;
        if (config.getAccess().equals("RW"))
            readonly = false;

        JLabel label = new JLabel("<html><b>"
                + ResourceLoader.getInstance().getString("Config",
                        config.getName()) + ":</b></html>");
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setVerticalAlignment(SwingConstants.TOP);

        // Header line with empty value and info labels; with at least one entry the view has more
        // than one line, so the sheet gives it the larger spacers.
        addLine(label, new JLabel(), new JLabel());

        int count = 1;
        for (ParameterConfigBitEntry entry : type.getEntries()) {
            String text = ParameterConfig.getTranslatedConfigString(entry
                    .getText())
                    + ":";
            JLabel subLabel = new JLabel(text);
            subLabel.setHorizontalAlignment(SwingConstants.RIGHT);

            String trueText = ParameterConfig.getTranslatedConfigString(entry
                    .getTrueText());
            String falseText = ParameterConfig.getTranslatedConfigString(entry
                    .getFalseText());

            ParameterViewBitEntry bitEntry = new ParameterViewBitEntry(this,
                    entry.getBitNr(), trueText, falseText, readonly);
            entries.add(bitEntry);

            JLabel info = new JLabel();
            info.setHorizontalAlignment(SwingConstants.LEFT);
            info.setVerticalAlignment(SwingConstants.TOP);
            infos.add(info);

            // Add line to the list
            if (count == type.getEntries().size()) {
                addLine(subLabel, bitEntry, info);
            } else {
                addLine(subLabel, bitEntry, info);
            }

            count++;
        }

        // Second update, now that entries and infos exist, so they receive the current border,
        // icon and bit values.
        update();
    }

    /**
     * Updates the border of all bit value fields.
     */
    @Override
    protected void updateBorder() {
        if (entries != null) {
            for (ParameterViewBitEntry entry : entries) {
                entry.updateBorder(getBorder());
            }
        }
    }

    /**
     * Updates info of this view.
     */
    @Override
    protected void updateInfoIcon() {
        // Unlike the base version, only the per-entry info labels get the icon, not the header
        // line's info label.
        if (infos != null) {
            for (JLabel info : infos) {
                info.setIcon(getInfoIcon());
            }
        }

    }

    /**
     * Upgrades the displayed value of this field.
     */
    @Override
    public void updateValueComponent() {
        // The BitSet is kept for valueChange(int, boolean), which edits it in place.
        bits = BitOperations.intToBits(getParameterValue());

        if (entries != null) {
            for (ParameterViewBitEntry bitEntry : entries) {
                // Each entry reads only its own bit number; bits without an entry stay in the
                // cached set and are written back unchanged.
                bitEntry.setValue(bits.get(bitEntry.getBitNr()));
            }
        }
    }

    /**
     * Sets the value of a single bit.
     * 
     * @param bitNr
     *            Number of the bit.
     * @param value
     *            Value to set the bit to.
     */
    public void valueChange(int bitNr, boolean value) {
        // The base valueChange writes to the model only if the rebuilt integer differs from the
        // last observed value.
        bits.set(bitNr, value);
        super.valueChange(BitOperations.bitsToInt(bits));
    }
}
