/*
 * Lists the files in the localized manual directory in a combo box and, on OK, opens the chosen
 * file with the desktop's default application. If the listing fails or finds nothing, the dialog
 * is not shown and an Info notification is published instead.
 */
package com.evverel.detection.loopmaster.view.dialogs;

import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.bushe.swing.event.EventBus;

/**
 * Dialog to select the manual that should be displayed.
 */
public class ManualChooser extends AbstractStandardDialog {
	private JComboBox<String>	chooser;
	
	/**
	 * Set after super(owner) returns but before the constructor body runs, so initComponents can
	 * already read it.
	 */
	private String				manualPath	= ProgramController.getInstance().getLocalizedManualPath();
	
	/**
	 * Default constructor.
	 * 
	 * @param owner
	 *            parent frame
	 */
	public ManualChooser(JFrame owner) {
		super(owner);
		initComponents();
		
		// chooser is null when initComponents failed, for example when listFiles returns null
		// because the path is not a readable directory and the loop throws.
		if (chooser != null && chooser.getItemCount() > 0) {
			super.centerAndDisplay();
		}
		else {
			showNoManualNotification();
		}
	}
	
	@Override
	protected void onHelp() {
		HelpLoader.showTopic(HelpLoader.TOPIC_MANUAL_CHOOSER);
	}
	
	@Override
	protected void onOK() {
		try {
			// The path is made by plain concatenation of manualPath and the shown file name.
			Desktop.getDesktop().open(new File(manualPath + chooser.getSelectedItem()));
		}
		catch (IOException ex) {
			EventBus.publish(ex);
		}
		
		// Runs even after an IOException, so the dialog closes either way.
		super.onOK();
	}
	
	private void initComponents() {
		try {
			// register for translated strings
			ResourceLoader loader = ResourceLoader.getInstance();
			
			// fill chooser with locally available files
			File[] fileArray = new File(manualPath).listFiles();
			
			chooser = new JComboBox<String>();
			for (File file : fileArray) {
				chooser.addItem(file.getName());
			}
			
			// build panels
			addSeparator(loader.getString("Dialogs", "ManualChooser.ChooseManual"));
			addLabeledComponent(loader.getString("Dialogs", "ManualChooser.AvailableManuals"), chooser);
			
			// set title
			setTitle(loader.getString("Dialogs", "ManualChooser.Title"));
		}
		catch (Exception ex) { // catch all: something happened and publish, but do not display dialog
			EventBus.publish(ex);
			// A null chooser tells the constructor to show the notification instead of the dialog.
			chooser = null;
		}
	}
	
	private void showNoManualNotification() {
		EventBus.publish("Info", ResourceLoader.getInstance().getString("Notifications", "ManualChooser.NoManualsFound"));
	}
}
