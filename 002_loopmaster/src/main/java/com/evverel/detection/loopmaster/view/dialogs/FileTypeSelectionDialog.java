/*
 * Shows a drop-down of two localized file-type labels and runs the load action that belongs to the
 * chosen label. Each label added to the combo box is also stored as the key for its Action in a
 * TreeMap, so the lookup in onOK depends on the displayed text. Every way of leaving the dialog
 * schedules work on the Swing event queue. OK runs the selected load action, while Close and
 * Cancel run a CheckProgramStateAction instead.
 */
package com.evverel.detection.loopmaster.view.dialogs;

import com.evverel.detection.loopmaster.flowcontrol.actions.CheckProgramStateAction;
import com.evverel.detection.loopmaster.flowcontrol.actions.LoadParameterFileAction;
import com.evverel.detection.loopmaster.flowcontrol.actions.LoadSampleFileAction;
import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.event.ActionEvent;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Opens a dialog where a type of file for opening gets selected from a
 * dropdown component.
 * 
 */
public class FileTypeSelectionDialog extends AbstractStandardDialog {

    private JComboBox<String> box;

    /**
     * Keyed by the displayed text. If both resource strings were equal, the second put would
     * replace the first, and both combo entries would start the sample-file action.
     */
    private TreeMap<String, Action> map = new TreeMap<String, Action>();

    /**
     * Creates a new {@code FileTypeSelectionDialog} instance.
     * 
     * @param owner The parent frame.
     */
    public FileTypeSelectionDialog(JFrame owner) {
        super(owner);
        initComponents();
        centerAndDisplay();
    }

    private void initComponents() {
        final ResourceLoader loader = ResourceLoader.getInstance();
        // The first item added becomes the default selection, so getSelectedItem in onOK does not
        // return null.
        this.box = new JComboBox<String>();

        String key = loader.getString("Dialogs", "ParameterLoadTypeSelectionDialog.LoadParameterFile");
        box.addItem(key);
        map.put(key, new LoadParameterFileAction());
        key = loader.getString("Dialogs", "ParameterLoadTypeSelectionDialog.LoadSampleFile");
        box.addItem(key);
        map.put(key, new LoadSampleFileAction());

        addSeparator(loader.getString("Dialogs", "ParameterLoadTypeSelectionDialog.ChooseFileType")); //$NON-NLS-1$ //$NON-NLS-2$
        addComponent(box);
        setTitle(loader.getString("Dialogs", "ParameterLoadTypeSelectionDialog.Title")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    // AbstractStandardDialog methods
    @Override
    protected void onClose() {
        // The check is queued, so it runs only after this handler and super.onClose have returned.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                Action act = new CheckProgramStateAction();
                // The event's source is the Runnable itself, with id 0 and an empty command
                // string.
                act.actionPerformed(new ActionEvent(this, 0, ""));
            }
        });

        super.onClose();
    }

    @Override
    protected void onCancel() {
        // Cancel is handled the same way as Close, so either way the program state is checked
        // after the dialog finishes.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                Action act = new CheckProgramStateAction();
                act.actionPerformed(new ActionEvent(this, 0, ""));
            }
        });

        super.onCancel();
    }

    @Override
    protected void onOK() {
        final String selected = (String) box.getSelectedItem();

        // The map has no entry only for a label that was never added, in which case nothing is
        // scheduled.
        final Action act = map.get(selected);
        if (act != null) {
            // The chosen load action is queued rather than called directly, so it starts after
            // super.onOK below has completed the dialog's own OK handling.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    act.actionPerformed(new ActionEvent(this, 0, ""));
                }
            });
        }

        super.onOK();
    }

    @Override
    protected void onHelp() {
        HelpLoader.showTopic(HelpLoader.TOPIC_FILE_TYPE_SELECTION_DIALOG);
    }

}
