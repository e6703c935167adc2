/*
 * Shows the detectors known to the detector model, split into three labelled groups by their
 * configured type: classification, traffic light and barrier. Each group is one HTML label filled
 * by createListLabel, and the dialog has no cancel button.
 */
package com.evverel.detection.loopmaster.view.dialogs;

import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.model.DetectorConfigSet;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * This dialog lists the currently supported detectors.
 */
public class SupportedDetectorsDialog extends AbstractStandardDialog {
	
	/**
	 * Default constructor.
	 * @param owner parent frame
	 */
	public SupportedDetectorsDialog(JFrame owner) {
		super(owner);
		initComponents();
		centerAndDisplay();
	}
	
	private void initComponents() {
		// register for translated strings
		ResourceLoader loader = ResourceLoader.getInstance();
		
		JLabel classList = new JLabel();
		JLabel lsaList = new JLabel();
		JLabel gateList = new JLabel();
		// All three labels are filled from the same map, and each entry has one type string. So a
		// detector shows in at most one group, the one whose type matches exactly.
		Map<String, DetectorConfigSet> validDetectors = ProgramController.getInstance().getDetectorModel().getValidDetectors();
		createListLabel(validDetectors, classList, "TypeClassification");
		createListLabel(validDetectors, lsaList, "TypeTrafficLight");
		createListLabel(validDetectors, gateList, "TypeBarrier");
		
		// build panels
		addSeparator(loader.getString("Dialogs", "SupportedDetectorsDialog.Classification"));
		addComponent(classList);
		addSeparator(loader.getString("Dialogs", "SupportedDetectorsDialog.TrafficLightInstallations"));
		addComponent(lsaList);
		addSeparator(loader.getString("Dialogs", "SupportedDetectorsDialog.GateBarrierParking"));
		addComponent(gateList);
		
		// set title
		setTitle(loader.getString("Dialogs", "SupportedDetectorsDialog.Title"));
		
		noCancelButton();
	}
	
	/**
	 * Builds the label's HTML from the matching names, each with a space before it and a line
	 * break after every fourth. For six matches A to F the text is "<html> A B C D<br> E
	 * F</html>". Returns the number of matches.
	 */
	private int createListLabel(Map<String, DetectorConfigSet> validDetectors, JLabel listLabel, String compareType) {
		int count = 0;
		listLabel.setText("<html>");
		for (Map.Entry<String, DetectorConfigSet> entry : validDetectors.entrySet()) {
			if (entry.getValue().getType().equals(compareType)) {
				listLabel.setText(listLabel.getText() + " " + entry.getKey());
				count++;
				if (count % 4 == 0) {
					listLabel.setText(listLabel.getText() + "<br>");
				}
			}
		}
		listLabel.setText(listLabel.getText() + "</html>");
		return count;
	}
	
	/**
	 * Closing disposes the window at once.
	 */
	@Override
	protected void onClose() {
		dispose();
	}
	
	@Override
	protected void onHelp() {
		HelpLoader.showTopic(HelpLoader.TOPIC_SUPPORTED_DETECTORS);
	}
	
}
