/*
 * Turns data logging on or off, either from a check box menu item or from a script's action
 * command, and keeps the action's selected state in step with the preferences model. Both changes
 * are queued on the Swing event thread and go through the data logger and the preferences model
 * held by the program controller.
 */
package com.evverel.detection.loopmaster.flowcontrol.actions;

import com.jgoodies.binding.util.ChangeTracker;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.SwingUtilities;

/**
 * Enables or disables data logging.
 */
public class ChangeDataLoggingAction extends AbstractAction {
	/** Action, that enables the datalogger in the GUI. */
	public static final String ENABLE_DATA_LOGGING = "enableDataLogging";

	/** Action, that disables the datalogger in the GUI. */
	public static final String DISABLE_DATA_LOGGING = "disableDataLogging";

	/**
	 * @see AbstractAction#AbstractAction()
	 */
	public ChangeDataLoggingAction() {
		ResourceLoader loader = ResourceLoader.getInstance();
		putValue(Action.NAME, loader.getString("Menu", "DataLogging.DataLoggingActive"));
		final PreferencesModel preferencesModel = ProgramController.getInstance().getPreferencesModel();
		putValue(Action.SELECTED_KEY, preferencesModel.getDataLoggingActive());
		final ChangeTracker dataLoggingTracker = new ChangeTracker();
		dataLoggingTracker.observe(preferencesModel, "dataLoggingActive");
		// The tracker reports a Boolean changed flag. The selected state is copied only when that
		// flag turns true, and reset clears it so the next change is reported again; the event
		// from that reset carries false and is ignored.
		dataLoggingTracker.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if ((Boolean) evt.getNewValue()) {
					putValue(Action.SELECTED_KEY, preferencesModel.getDataLoggingActive());
				}
				dataLoggingTracker.reset();
			}
		});
	}

	/**
	 * Enables <b>or</b> disables data logging over a JCheckBoxMenuItem if a CheckboxMenuItem
	 * was selected <b>or</b> with help of script.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// A menu item carries its own selected state, so its action command is not read; any other
		// source must send one of the two command constants, and other commands do nothing.
		if (e.getSource() instanceof JCheckBoxMenuItem) {
			if (((JCheckBoxMenuItem) e.getSource()).isSelected()) {
				enableDataLogging();
			} else {
				disableDataLogging();
			}
		} else if (e.getActionCommand().equals(ENABLE_DATA_LOGGING)) {
			enableDataLogging();
		} else if (e.getActionCommand().equals(DISABLE_DATA_LOGGING)) {
			disableDataLogging();
		}
	}

	/**
	 * Enables data logging.
	 */
	private void enableDataLogging() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				ProgramController.getInstance().getPreferencesModel().setDataLoggingActive(true);
				// The preference is set to true before logging starts, then overwritten with the
				// result, so a failed start (false) turns it back off.
				boolean ret = ProgramController.getInstance().getDataLogger().startLogging();
				ProgramController.getInstance().getPreferencesModel().setDataLoggingActive(ret);
			}
		});
	}

	/**
	 * Disables data logging.
	 */
	private void disableDataLogging() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Logging is stopped before the preference is cleared.
				ProgramController.getInstance().getDataLogger().stopLogging();
				ProgramController.getInstance().getPreferencesModel().setDataLoggingActive(false);
			}
		});
	}
}
