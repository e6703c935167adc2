package com.evverel.detection.loopmaster.view.dialogs;

import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.bushe.swing.event.EventBus;

/**
 * Opens an input dialog for decimal values.
 * 
 */
public class DecimalInputDialog extends AbstractStandardDialog {

    private JSpinner input;

    /**
     * Stays 0 unless the dialog is confirmed, so callers check the close state first.
     */
    private int value;

    private int min;

    private int max;

    /**
     * Creates a new {@code DecimalInputDialog} instance.
     * 
     * @param owner
     *            The parent frame.
     * @param label
     *            The label for the spinner.
     * @param startValue
     *            The value to start with.
     * @param min
     *            The minimum value allowed.
     * @param max
     *            The maximum value allowed.
     * @param stepSize
     *            The size for each spin step.
     */
    public DecimalInputDialog(JFrame owner, String label, int startValue, int min, int max, int stepSize) {
        super(owner);

        this.min = min;
        this.max = max;
        value = 0;
        final ResourceLoader loader = ResourceLoader.getInstance();

        // a start value below min lowers the spinner's minimum to the start value
        SpinnerNumberModel spinnerModel;
        if (startValue < min) {
            spinnerModel = new SpinnerNumberModel(startValue, startValue, max, stepSize);
        } else {
            // SpinnerNumberModel throws IllegalArgumentException unless min <= startValue <= max.
            // A startValue above max therefore fails here.
            spinnerModel = new SpinnerNumberModel(startValue, min, max, stepSize);
        }

        input = new JSpinner(spinnerModel);
        input.setEditor(new JSpinner.NumberEditor(input, "0")); //$NON-NLS-1$
        // The tooltip shows the caller's min, not the lowered spinner minimum.
        input.setToolTipText("[" + min + ".." + max + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        addSeparator(loader.getString("Dialogs", //$NON-NLS-1$
                                      "DecimalInput.DecimalValue")); //$NON-NLS-1$
        addLabeledComponent(label, input);
        setTitle(loader.getString("Dialogs", //$NON-NLS-1$
                                  "DecimalInput.Title")); //$NON-NLS-1$
        centerAndDisplay();
    }

    /**
     * @return the entered value.
     */
    public int getValue() {
        return value;
    }

    // AbstractStandardDialog methods

    @Override
    protected void onOK() {
        int tempValue = (Integer) input.getValue();
        // The spinner may hold a value below min when startValue was lower. Example: startValue 3,
        // min 5, OK at 3 publishes an Error and the dialog stays open with value unchanged.
        if (tempValue < min || tempValue > max) {
            EventBus.publish("Error", //$NON-NLS-1$
                             String.format(ResourceLoader.getInstance()
                                               .getString("Notifications", //$NON-NLS-1$
                                                          "DecimalInputDialog.ValueOutOfRange"), //$NON-NLS-1$
                                           min,
                                           max));
        } else {
            // Only an in-range value is stored, and only then does the dialog close.
            value = tempValue;
            super.onOK();
        }
    }

    @Override
    protected void onHelp() {
        HelpLoader.showTopic(HelpLoader.TOPIC_USER_INPUT_DIALOG);
    }
}
