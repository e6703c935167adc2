package com.evverel.detection.loopmaster.view.dialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.ChannelSpecification;
import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.model.DetectorModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.bushe.swing.event.EventBus;

/**
 * A dialog which presents a selection list for all valid channels of a detector. Writes selected
 * system channels to a list.
 */
public class SelectChannelsDialog extends AbstractStandardDialog {
	private Map<Integer, JCheckBox>	channels;
	private Map<Integer, String>	channelNames;
	private List<Integer>			selectedChannels	= new ArrayList<Integer>();
	private boolean					onlyMainChannels;
	
	/**
	 * Constructor with all channels.
	 * 
	 * @param owner
	 *            parent frame
	 */
	public SelectChannelsDialog(JFrame owner) {
		this(owner, false);
	}
	
	/**
	 * Constructor which displays either all channels or only main channels.
	 * 
	 * @param owner
	 *            parent frame
	 * @param onlyMainChannels
	 *            display only main channels
	 */
	public SelectChannelsDialog(JFrame owner, boolean onlyMainChannels) {
		super(owner);
		this.onlyMainChannels = onlyMainChannels;
		
		if (createChannels() > 0) {
			initComponents();
			centerAndDisplay();
		}
		else {
			EventBus.publish("Info", ResourceLoader.getInstance().getString("Notifications", "SelectChannelsDialog.NoChannelsToSelect"));
		}
	}
	
	private int createChannels() {
		DetectorModel model = ProgramController.getInstance().getDetectorModel();
		channels = new HashMap<Integer, JCheckBox>();
		channelNames = new HashMap<Integer, String>();
		
		// copy loaded channels
		for (int channel = 1; channel <= model.getChannelCount(); channel++) {
			ChannelSpecification channelSpec = model.getChannelSpec(channel);
			if ((channelSpec != null) && (channelSpec.getSpec() != 0)) {
				// include channel only if active and main (if specified)
				if (!onlyMainChannels || (channelSpec.getSpec() == 1)) {
					channels.put(channel, new JCheckBox());
					channelNames.put(
							channel,
							ResourceLoader.getInstance().getString("General", "System") + " " + channelSpec.getSystem() + " ("
									+ ResourceLoader.getInstance().getString("General", "Channel") + " " + channel + ")");
				}
			}
			else {
				channels.put(channel, new JCheckBox());
				channelNames.put(channel, ResourceLoader.getInstance().getString("General", "Channel") + " " + channel);
			}
		}
		return channels.size();
	}
	
	private void initComponents() {
		// register for translated strings
		ResourceLoader loader = ResourceLoader.getInstance();
		
		// build panels
		addSeparator(loader.getString("Dialogs", "SelectChannelsDialog.SelectableChannels"));
		
		// select all button
		JButton selectAll = new JButton(loader.getString("Components", "Button.SelectAll"));
		selectAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectAll();
			}
		});
		selectAll.setFocusable(false);
		
		// deselect all button
		JButton deselectAll = new JButton(loader.getString("Components", "Button.DeselectAll"));
		deselectAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				deselectAll();
			}
		});
		deselectAll.setFocusable(false);
		
		// add selection panel
		FormLayout layout = new FormLayout("max(50dlu;p), 4dlu, max(50dlu;p)", "p");
		layout.setColumnGroups(new int[][] { { 1, 3 } });
		CellConstraints cc = new CellConstraints();
		JPanel selectPanel = new JPanel(layout);
		selectPanel.add(selectAll, cc.xy(1, 1));
		selectPanel.add(deselectAll, cc.xy(3, 1));
		addLine(selectPanel);
		
		for (int channel : channels.keySet()) {
			addLabeledComponent(channelNames.get(channel), channels.get(channel));
		}
		
		// set title
		setTitle(ResourceLoader.getInstance().getString("Dialogs", "SelectChannelsDialog.Title"));
	}
	
	private void selectAll() {
		for (int channel : channels.keySet()) {
			channels.get(channel).setSelected(true);
		}
	}
	
	private void deselectAll() {
		for (int channel : channels.keySet()) {
			channels.get(channel).setSelected(false);
		}
	}
	
	/**
	 * Access to the selected channels. Only valid after the dialog is closed with OK.
	 * 
	 * @return list of selected channels
	 */
	public List<Integer> getSelectedChannels() {
		return selectedChannels;
	}
	
	@Override
	protected void onHelp() {
		HelpLoader.showTopic(HelpLoader.TOPIC_SELECT_CHANNELS);
	}
	
	@Override
	protected void onOK() {
		for (int channel : channels.keySet()) {
			if (channels.get(channel).isSelected()) {
				selectedChannels.add(channel);
			}
		}
		super.onOK();
	}
	
}
