package com.evverel.detection.loopmaster.flowcontrol.actions;

import com.jgoodies.binding.util.ChangeTracker;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.dialogs.DialogFactory;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

public class ChangeOfflineModeAction extends AbstractAction {
	/** Action, that switches to offline mode. */
	public static final String SWITCH_TO_OFFLINE_MODE = "switchToOfflineMode";

	/** Action, that switches to online mode. */
	public static final String SWITCH_TO_ONLINE_MODE = "switchToOnlineMode";

	/**
	 * An empty name together with baudrate -1 means no interface is stored.
	 */
	private String portName;

	private int baudrate;

	/** Keeps the selected state in step with the offline mode setting until released. */
	private final ChangeTracker offlineModeTracker;

	/**
	 * Instantiates a new change mode action.
	 */
	public ChangeOfflineModeAction() {
		// With no stored interface, switching to online mode opens the communication settings
		// dialog.
		this("", -1);
	}

	/**
	 * Instantiates a new change offline mode action, which stores the port
	 * name and baudrate, used during online mode, for later use.
	 * @param portName the port name
	 * @param baudrate The baudrate
	 */
	public ChangeOfflineModeAction(String portName, int baudrate) {
		this.portName = portName;
		this.baudrate = baudrate;
		ResourceLoader loader = ResourceLoader.getInstance();
		putValue(Action.NAME, loader.getString("Menu", "Settings.OfflineMode"));
		final PreferencesModel preferencesModel = ProgramController.getInstance().getPreferencesModel();
		putValue(Action.SELECTED_KEY, preferencesModel.getOfflineModeActive());
		offlineModeTracker = new ChangeTracker();
		offlineModeTracker.observe(preferencesModel, "offlineModeActive");
		offlineModeTracker.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Same tracker pattern: the false event fired by reset is skipped, and reset
				// re-arms the tracker.
				if ((Boolean) evt.getNewValue()) {
					putValue(Action.SELECTED_KEY, preferencesModel.getOfflineModeActive());
				}
				offlineModeTracker.reset();
			}
		});
	}

	/**
	 * Stops following the offline mode setting, for an action that is used only once.
	 */
	public void release() {
		offlineModeTracker.retractInterestFor(ProgramController.getInstance().getPreferencesModel(), "offlineModeActive");
	}

	/**
	 * Changes between online and offline mode over a JCheckBoxMenuItem if a
	 * CheckboxMenuItem was selected or with help of script.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// A menu item's own selection decides; otherwise the action command decides, and unknown
		// commands do nothing.
		if (e.getSource() instanceof JCheckBoxMenuItem) {
			if (((JCheckBoxMenuItem) e.getSource()).isSelected()) {
				onOfflineMode();
			} else {
				onOnlineMode();
			}
		} else if (e.getActionCommand().equals(SWITCH_TO_ONLINE_MODE)) {
			onOnlineMode();
		} else if (e.getActionCommand().equals(SWITCH_TO_OFFLINE_MODE)) {
			onOfflineMode();
		}
	}

	/**
	 * Executes code, which needs to be called while entering online mode.
	 */
	private void onOnlineMode() {
		// The detector model is reset before the mode flags change.
		ProgramController.getInstance().getDetectorModel().init();
		ProgramController.getInstance().getPreferencesModel().setOfflineModeActive(false);
		ProgramController.getInstance().getEnablingModel().setOfflineModeActive(false);

		// Both must be set. The offline flag is already cleared here, so
		// ChangeSerialInterfaceAction takes its online branch and does not ask again.
		if(!"".equals(this.portName) && this.baudrate != -1) {
			Action act = new ChangeSerialInterfaceAction(this.portName, this.baudrate);
			act.actionPerformed(new ActionEvent(this, 0, ""));
		}
		else {
			DialogFactory.showCommSettings();
		}
	}

	/**
	 * Executes code, which needs to be called while entering offline mode.
	 */
	private void onOfflineMode() {
		// The connection is closed before the model is reset and established is cleared.
		ProgramController.getInstance().getCommunicationDriver().close();
		ProgramController.getInstance().getDetectorModel().init();
		ProgramController.getInstance().getPreferencesModel().setOfflineModeActive(true);
		ProgramController.getInstance().getEnablingModel().setOfflineModeActive(true);
		ProgramController.getInstance().getEnablingModel().setEstablished(false);
		DialogFactory.showParameterLoadTypeSelectionDialog();
	}
}
