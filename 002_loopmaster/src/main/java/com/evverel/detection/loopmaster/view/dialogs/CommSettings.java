package com.evverel.detection.loopmaster.view.dialogs;

import com.evverel.detection.communication.serial.SerialInterfaceFactory;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.actions.ChangeSerialInterfaceAction;
import com.evverel.detection.loopmaster.flowcontrol.actions.CheckProgramStateAction;
import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.bushe.swing.event.EventBus;

/** Implementiert den "LoopMaster Communication settings..."-Dialog. */
public class CommSettings extends AbstractSettingsDialog {

	private JComboBox<String> portInput;
	
	/** Default baudrate. */
	private static final int defaultBaudrate = 4800;
	
	/** This String gets displayed for baudrate 4800. */
	private static final String defaultBaudrateEntry = defaultBaudrate + " (default)";

	private JComboBox<String> baudrateInput;
	
	/** port from preferences, not necessarily the one connected */
	private final String oldPort = ProgramController.getInstance().getPreferencesModel().getLastValidPortName();
	
	/** baudrate from preferences, not necessarily the one connected */
	private final Integer oldBaudrate = ProgramController.getInstance().getPreferencesModel().getLastValidBaudrate();
	
	/** Konfektionierer Konstruktor für Instanzen. */
	public CommSettings(JFrame owner) {
		// When the body runs, the superclass has built the buttons and the field initializers have
		// read oldPort and oldBaudrate, which initComponents relies on.
		super(owner);

		initComponents();
		// If either list is empty, the dialog is never shown; only a warning is published.
		ResourceLoader loader = ResourceLoader.getInstance();
		
		//fehlen Ports oder Baudraten, muss der Dialog eine Warnung ausgeben und darf nicht angezeigt werden
		if (portInput.getItemCount() == 0 || baudrateInput.getItemCount() == 0)
			EventBus.publish("Warning", loader.getString("Notifications", "CommSettings.NoPortsFound"));
		else
			centerAndDisplay();
	}

	private void initComponents() {
		ResourceLoader loader = ResourceLoader.getInstance();
		
		portInput = new JComboBox<String>();
		// hole alle verfügbaren Ports aus dem SerialInterfaceFactory
		ArrayList<String> portList = SerialInterfaceFactory.getAvailablePorts();
		for (String port : portList)
			portInput.addItem(port);

		baudrateInput = new JComboBox<String>();
		// hole alle verfügbaren Baudraten aus dem SerialInterfaceFactory
		ArrayList<Integer> baudrateList = SerialInterfaceFactory.getAvailableBaudrates();
		for (Integer baudrate : baudrateList)
			addBaudrate(baudrate);

		// With a live connection but no detected ports, the last valid port is offered. portList
		// does not contain it, so a later branch selects it as index 0.
		if (ProgramController.getInstance().getCommunicationDriver().isEstablished() && portInput.getItemCount() == 0) {
			//bei bestehender Verbindung ohne gefundene Ports den zuletzt gültigen Port anbieten
			portInput.addItem(oldPort);
		}

		int portCount = portInput.getItemCount(), baudCount = baudrateInput.getItemCount();

		// Content and title are only added when both lists have entries.
		if (portCount != 0 && baudCount != 0) {
			// auswählen des Standard-Eintrags in Port- bzw. Baud-Listen
			if (portList.contains(oldPort) && baudrateList.contains(oldBaudrate)) {
				// Saved values are used only if both appear in the lists. Otherwise selection
				// falls through to the 4800 entry if offered.
				portInput.setSelectedItem(oldPort);
				setBaudrate(oldBaudrate);
			} else if (baudrateList.contains(defaultBaudrate)) {
				portInput.setSelectedIndex(0);
				setBaudrate(defaultBaudrate);
			} else if (portInput.getItemCount() != 0) { // falls port-Liste nicht leer ist, Eintrag auf 1. Eintrag setzen
				portInput.setSelectedIndex(0); // einzelner Port wird ausgewählt
				baudrateInput.setSelectedItem(0); // die erste Baudrate wird ausgewählt
			}

			// This is registered after the preselection because setSelectedItem fires action
			// events, and an earlier listener would reset the saved baudrate. From now on, picking
			// a port resets the baudrate to 4800 when it is offered.
			portInput.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (e.getSource() == portInput && baudrateList.contains(defaultBaudrate))
                        CommSettings.this.setBaudrate(defaultBaudrate);
                }
            });

			addSeparator(loader.getString("Dialogs", "CommSettings.PortSettings"));
			addLabeledComponent(loader.getString("Dialogs", "CommSettings.Port"), portInput);
			addLabeledComponent(loader.getString("Dialogs", "CommSettings.Baudrate"), baudrateInput);
			setTitle(loader.getString("Dialogs", "CommSettings.Title"));
		}
	}
	
	/**
	 * 4800 is listed as "4800 (default)" and other rates as plain numbers, e.g. 9600 becomes
	 * "9600". setBaudrate and getBaudrate must use the same mapping.
	 */
	private void addBaudrate(int baudrate) {
		if(baudrate == defaultBaudrate )
			baudrateInput.addItem(defaultBaudrateEntry);
		else
			baudrateInput.addItem(baudrate+"");
	}
	
	private void setBaudrate(int baudrate) {
		if(baudrate == defaultBaudrate )
			baudrateInput.setSelectedItem(defaultBaudrateEntry);
		else
			baudrateInput.setSelectedItem(baudrate+"");
	}
	
	private int getBaudrate() {
		// Reverses addBaudrate: the default label maps back to 4800, and any other entry is parsed
		// as an int.
		if(baudrateInput.getSelectedItem().equals(defaultBaudrateEntry))
			return defaultBaudrate;
		else
			return Integer.parseInt((String)baudrateInput.getSelectedItem());
	}

	@Override
	protected void onHelp() {
		HelpLoader.showTopic(HelpLoader.TOPIC_COMMUNICATION_SETTINGS);
	}

	@Override
	protected void onOK() {
		//AbstractSettingsDialog.onOK() aufrufen
		super.onOK();
		//Aktion fuer das Aendern der seriellen Schnittstelle ausloesen
		Action act = new ChangeSerialInterfaceAction((String) portInput.getSelectedItem(),getBaudrate());
		// This runs after super.onOK has disposed the dialog and committed the trigger.
		act.actionPerformed(new ActionEvent(this, 0, ""));
	}
	
	@Override
	protected void onCancel() {
		//AbstractSettingsDialog.onCancel() aufrufen
		super.onCancel();
		//Aktion zum Pruefen des Programmzustands ausloesen
		Action act = new CheckProgramStateAction();
		// Cancel leaves the serial interface unchanged and only re-checks the program state.
		act.actionPerformed(new ActionEvent(this, 0, ""));
	}
}
