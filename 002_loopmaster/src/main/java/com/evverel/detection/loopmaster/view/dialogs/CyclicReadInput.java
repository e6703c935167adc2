package com.evverel.detection.loopmaster.view.dialogs;

import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Asks for the interval in seconds of a cyclic read out.
 * 
 */
public class CyclicReadInput extends AbstractSettingsDialog {
    private JSpinner input;

    /**
     * Stays -1 unless the dialog is confirmed, so a cancel or close reads as -1.
     */
    private int seconds;

    /**
     * Creates a new {@code CyclicReadInput} instance.
     * 
     * @param owner
     *            The parent frame.
     */
    public CyclicReadInput(JFrame owner) {
        super(owner);
        initComponents();
        // Reset before display, so only onOK can put a real interval here.
        seconds = -1;
        super.centerAndDisplay();
    }

    /**
     * Initializes GUI.
     */
    private void initComponents() {
        final ResourceLoader loader = ResourceLoader.getInstance();
        // Start 5, minimum 5, maximum 9999, step 1. The tooltip below spells out the same range,
        // so change both together.
        input = new JSpinner(new SpinnerNumberModel(5, 5, 9999, 1));
        input.setToolTipText(loader.getString("Dialogs", //$NON-NLS-1$
                                              "CyclicReadInput.Range") //$NON-NLS-1$
            + " [5..9999]"); //$NON-NLS-1$
        // Pattern "0" shows plain integers without grouping separators, e.g. 9999 rather than
        // 9,999.
        input.setEditor(new JSpinner.NumberEditor(input, "0")); //$NON-NLS-1$
        ((JSpinner.DefaultEditor) input.getEditor()).getTextField().setColumns(3);

        addSeparator(loader.getString("Dialogs", //$NON-NLS-1$
                                      "CyclicReadInput.Interval")); //$NON-NLS-1$
        addLabeledComponent(loader.getString("Dialogs", //$NON-NLS-1$
                                             "CyclicReadInput.Seconds"), //$NON-NLS-1$
                            input);

        setTitle(loader.getString("Dialogs", //$NON-NLS-1$
                                  "CyclicReadInput.Title")); //$NON-NLS-1$
    }

    /**
     * @return the entered number of seconds or {@code -1} if not confirmed.
     */
    public int getSeconds() {
        return seconds;
    }

    // AbstractStandardDialog methods

    @Override
    protected void onHelp() {
        HelpLoader.showTopic(HelpLoader.TOPIC_CYCLIC_READ);
    }

    @Override
    protected void onOK() {
        // The cast holds because a SpinnerNumberModel built from ints holds Integer values.
        seconds = (Integer) input.getValue();
        super.onOK();
    }
}
