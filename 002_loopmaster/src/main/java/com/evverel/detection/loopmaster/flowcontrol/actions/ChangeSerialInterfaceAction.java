package com.evverel.detection.loopmaster.flowcontrol.actions;

import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.driver.CommunicationDriver;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.dialogs.DialogFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Changes the serial interface of the communication driver.
 */
public class ChangeSerialInterfaceAction extends AbstractAction {

	/**
	 * Fixed at construction; actionPerformed ignores the event.
	 */
	private String portName;

	private int baudrate;

	/**
	 * Instantiates a new change serial interface action.
	 * 
	 * @param portName the name of the port
	 * @param baudrate the baudrate
	 */
	public ChangeSerialInterfaceAction(String portName, int baudrate) {
		this.portName = portName;
		this.baudrate = baudrate;
	}

	/**
	 * Sets the port name and baudrate and executes "identify" immediately. In
	 * offline mode the user is asked whether to switch to online mode.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (!ProgramController.getInstance().getPreferencesModel().getOfflineModeActive()) {
			CommunicationDriver communicationDriver = ProgramController.getInstance().getCommunicationDriver();
			// Reconnects only if port or baudrate differ, or no valid detector is known; the same
			// interface with a valid detector does nothing.
			if (!portName.equals(communicationDriver.getPortName())
					|| baudrate != communicationDriver.getBaudrate().intValue()
					|| !ProgramController.getInstance().getDetectorModel().getValidDetector()) {
				communicationDriver.setSerialInterface(portName, baudrate);
				ProgramController.getInstance().getDetectorModel().init();
				// The last valid interface is saved only once the connection is established, so
				// startApplication always reconnects to one that worked.
				if (communicationDriver.isEstablished()) {
					ProgramController.getInstance().getPreferencesModel()
							.setLastValidPortName(communicationDriver.getPortName());
					ProgramController.getInstance().getPreferencesModel()
							.setLastValidBaudrate(communicationDriver.getBaudrate());
					// Execute identify command immediately.
					communicationDriver.readIdentify();
				}
				// Read after identify, so the enabling model gets the state after that command,
				// also when no connection was established.
				ProgramController.getInstance().getEnablingModel()
						.setEstablished(communicationDriver.isEstablished());
			}
		} else {
			// switch to online mode first.

			// Ask the user first.
			ResourceLoader loader = ResourceLoader.getInstance();
			if (DialogFactory.showYesNoDialog(
					loader.getString("Notifications", "ChangeSerialInterfaceAction.QuitOfflineMode.Title"),
					loader.getString("Notifications", "ChangeSerialInterfaceAction.QuitOfflineMode.Body")) == JOptionPane.YES_OPTION) {
				// User accepted.

				// Switch to online mode later on the event dispatch thread.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// This clears the offline flag and then calls back into this class, which
						// now takes the online branch. It is queued to run after the current
						// event.
						ChangeOfflineModeAction act = new ChangeOfflineModeAction(portName, baudrate);
						// The source is not a check box, so this command, equal to
						// SWITCH_TO_ONLINE_MODE, decides.
						act.actionPerformed(new ActionEvent(this, 0, ChangeOfflineModeAction.SWITCH_TO_ONLINE_MODE));
						act.release();
					}

				});

			} else {
				// User didn't accept.

				// Check the program state again later on the event dispatch thread.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// If the user declines, offline mode stays and the program state is
						// checked again.
						Action act = new CheckProgramStateAction();
						act.actionPerformed(new ActionEvent(this, 0, ""));
					}
				});
			}
		}
	}
}
