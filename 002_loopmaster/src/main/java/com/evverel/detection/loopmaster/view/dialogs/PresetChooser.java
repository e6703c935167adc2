package com.evverel.detection.loopmaster.view.dialogs;

import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.preset.Preset;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.bushe.swing.event.EventBus;

/**
 * Dialog presented to choose a preset for some configuration.
 * 
 */
public class PresetChooser extends AbstractStandardDialog {
	private JComboBox<String>	chooser;
	private List<Preset>		presets;
	
	/**
	 * Constructs a dialog for preset selection. If provided with an empty list of presets only an information message is displayed.
	 * @param owner parent frame
	 * @param presets list of available presets
	 */
	public PresetChooser(JFrame owner, List<Preset> presets) {
		super(owner);
		this.presets = presets;
		initComponents();
		
		if (chooser != null && chooser.getItemCount() > 0) {
			super.centerAndDisplay();
		}
		else {
			showNoPresetsNotification();
		}
	}
	
	@Override
	protected void onHelp() {
		HelpLoader.showTopic(HelpLoader.TOPIC_PRESETS);
	}
	
	@Override
	protected void onOK() {
		super.onOK();
	}
	
	private void initComponents() {
		try {
			// register for translated strings
			ResourceLoader loader = ResourceLoader.getInstance();
			
			// populate chooser with available presets
			chooser = new JComboBox<String>();
			if (presets != null) {
				for (Preset p : presets) {
					chooser.addItem(loader.getString("Presets", p.getName()));
				}
			}
			
			// build panels
			addSeparator(loader.getString("Presets", "PresetChooser.ChoosePreset"));
			addLabeledComponent(loader.getString("Presets", "PresetChooser.AvailablePresets"), chooser);
			
			// set title
			setTitle(loader.getString("Presets", "PresetChooser.Title"));
		}
		// catch all: something happened
		catch (Exception ex) {
			EventBus.publish(ex);
			chooser = null;
		}
	}
	
	/**
	 * Gets the selected preset.
	 * @return the currently selected preset
	 */
	public Preset getSelectedPreset() {
		String selected = (String) chooser.getSelectedItem();
		for (Preset p : presets) {
			if (selected.equals(ResourceLoader.getInstance().getString("Presets", p.getName()))) {
				return p;
			}
		}
		return null;
	}
	
	private void showNoPresetsNotification() {
		EventBus.publish("Info", ResourceLoader.getInstance().getString("Presets", "PresetChooser.NoPresetsFound"));
	}
	
}
