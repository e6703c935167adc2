package com.evverel.detection.loopmaster.view.dialogs;

import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.bushe.swing.event.EventBus;

/**
 * Dialog presented to choose a sample for a plot.
 * 
 */
public class SampleChooser extends AbstractStandardDialog {
	private JComboBox<String>	chooser;
	
	private String				samplePath	= ProgramController.getInstance().getSamplePath();
	
	/**
	 * Constructs a dialog for sample selection. If no samples are found only a warning message is displayed.
	 * @param owner parent frame
	 */
	public SampleChooser(JFrame owner) {
		super(owner);
		initComponents();
		
		if (chooser != null && chooser.getItemCount() > 0) {
			super.centerAndDisplay();
		}
		else {
			showNoSamplesNotification();
		}
	}
	
	@Override
	protected void onHelp() {
		HelpLoader.showTopic(HelpLoader.TOPIC_SAMPLE_CHOOSER_DIALOG);
	}
	
	@Override
	protected void onOK() {
		super.onOK();
	}
	
	private void initComponents() {
		try {
			// register for translated strings
			ResourceLoader loader = ResourceLoader.getInstance();
			
			// fill chooser with locally available files
			File[] fileArray = new File(samplePath).listFiles();
			
			chooser = new JComboBox<String>();
			for (File file : fileArray) {
				chooser.addItem(file.getName());
			}
			
			// build panels
			addSeparator(loader.getString("Dialogs", "SampleChooser.ChooseSampleFile"));
			addLabeledComponent(loader.getString("Dialogs", "SampleChooser.AvailableSampleFiles"), chooser);
			
			// set title
			setTitle(loader.getString("Dialogs", "SampleChooser.Title"));
		}
		// catch all: something happened and publish, but do not display dialog
		catch (Exception ex) {
			EventBus.publish(ex);
			chooser = null;
		}
	}
	
	/**
	 * Gets the selected sample.
	 * @return the selected sample file
	 */
	public File getSelectedFile() {
		return new File(samplePath + chooser.getSelectedItem());
	}
	
	private void showNoSamplesNotification() {
		EventBus.publish("Warning", ResourceLoader.getInstance().getString("Notifications", "SampleChooser.NoSamplesFound"));
	}
	
}
