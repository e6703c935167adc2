package com.evverel.detection.loopmaster.view.dialogs;

import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.actions.ChangeOfflineModeAction;
import com.evverel.detection.loopmaster.flowcontrol.actions.ChangeSerialInterfaceAction;
import com.evverel.detection.loopmaster.flowcontrol.actions.ShowCommSettingsAction;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.DetectorMessage;
import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.event.ActionEvent;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

/**
 * Dialog displayed in program mode when something happened (e.g. not connected) that blocks access
 * some active detectors. The user is presented with several possibilities to continue (i.e. retry,
 * go offline):
 * 
 * <ul>
 * <li>Retry port settings with last valid one</li>
 *     <li>Invoke comm settings dialog</li>
 *     <li>Switch to offline mode</li>
 * </ul>
 * 
 */
public class ProgramModeSelectionDialog extends AbstractStandardDialog {
	private JComboBox<String>		box;
	private TreeMap<String, Action>	map						= new TreeMap<String, Action>();
	private static ProgramModeSelectionDialog dialog = null;
	/** Closes this dialog on a detector message; unsubscribed when the dialog is disposed. */
	private EventSubscriber<DetectorMessage> closeOnMessage;
	
	/**
	 * Shows a dialog and disposes an old dialog that is still active.
	 * @param owner parent frame
	 */
	public static void showDialog(JFrame owner) {
    if (dialog != null) {
      dialog.onClose();
    }
		dialog = new ProgramModeSelectionDialog(owner);
		dialog.centerAndDisplay();
	}
	
	private ProgramModeSelectionDialog(JFrame owner) {
		super(owner);
		initComponents();
		subscribeOnEventBus();
	}
	
	private void initComponents() {
		// register for translated strings
		ResourceLoader loader = ResourceLoader.getInstance();
		
		box = new JComboBox<String>();
		PreferencesModel prefs = ProgramController.getInstance().getPreferencesModel();
		String key = loader.getString("Dialogs", "ProgramModeSelectionDialog.Retry");
		box.addItem(key);
		map.put(key, new ChangeSerialInterfaceAction(prefs.getLastValidPortName(), prefs.getLastValidBaudrate()));
		
		key = loader.getString("Dialogs", "ProgramModeSelectionDialog.ChangeCommSettings");
		box.addItem(key);
		map.put(key, new ShowCommSettingsAction());
		
		key = loader.getString("Dialogs", "ProgramModeSelectionDialog.WorkOffline");
		box.addItem(key);
		map.put(key, new ChangeOfflineModeAction());
		
		addSeparator(loader.getString("Dialogs", "ProgramModeSelectionDialog.ChooseAction"));
		addComponent(box);
		setTitle(loader.getString("Dialogs", "ProgramModeSelectionDialog.Title"));
	}
	
	@Override
	protected void onClose() {
		super.onClose();
	}
	
	@Override
	protected void onOK() {
		String selected = (String) box.getSelectedItem();
		final Action act = map.get(selected);
		if (act != null) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// the offline mode action is told by its command to switch to offline mode
					if (act instanceof ChangeOfflineModeAction) {
						act.actionPerformed(new ActionEvent(this, 0, "switchToOfflineMode"));
					}
					else {
						act.actionPerformed(new ActionEvent(this, 0, ""));
					}
				}
			});
		}
		
		super.onOK();
	}
	
	private void subscribeOnEventBus() {
		EventBus.subscribeStrongly(DetectorMessage.class, closeOnMessage = new EventSubscriber<DetectorMessage>() {
			@Override
			public void onEvent(DetectorMessage msg) {
				onClose();
			}
		});
	}
	
	@Override
	public void dispose() {
		EventBus.unsubscribe(DetectorMessage.class, closeOnMessage);
		for (Action act : map.values()) {
			if (act instanceof ChangeOfflineModeAction) {
				((ChangeOfflineModeAction) act).release();
			}
		}
		super.dispose();
	}

	@Override
	protected void onHelp() {
		HelpLoader.showTopic(HelpLoader.TOPIC_PROGRAM_MODE_SELECTION_DIALOG);
	}
	
}
