/*
 * Shows three check boxes that turn the info, warning and error notifications on or off. Each box
 * is bound through a JGoodies PresentationModel to a buffered property of the shared preferences
 * model. Edits stay in that buffer until the trigger from getTrigger() commits or flushes them.
 */
package com.evverel.detection.loopmaster.view.dialogs;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import javax.swing.JCheckBox;
import javax.swing.JFrame;

/**
 * Configures the way notifications are displayed.
 */
public class NotificationSettings extends AbstractSettingsDialog {
	private JCheckBox	messagesShowInfo;
	private JCheckBox	messagesShowWarning;
	private JCheckBox	messagesShowError;
	
	/**
	 * Default constructor.
	 * 
	 * @param owner
	 *            parent frame
	 */
	public NotificationSettings(JFrame owner) {
		super(owner);
		// The components must exist before centerAndDisplay sizes and shows the dialog.
		initComponents();
		super.centerAndDisplay();
	}
	
	private void initComponents() {
		// register for translated strings
		ResourceLoader loader = ResourceLoader.getInstance();
		
		// register for preferences
		PresentationModel<PreferencesModel> model = new PresentationModel<PreferencesModel>(ProgramController.getInstance().getPreferencesModel(),
				getTrigger());
		
		// create components
		messagesShowInfo = BasicComponentFactory.createCheckBox(model.getBufferedModel("messagesShowInfo"), "");
		// The property names must match the bean properties of PreferencesModel. The box text is
		// empty because the label comes from addLabeledComponent.
		messagesShowWarning = BasicComponentFactory.createCheckBox(model.getBufferedModel("messagesShowWarning"), "");
		messagesShowError = BasicComponentFactory.createCheckBox(model.getBufferedModel("messagesShowError"), "");
		
		// build panels
		addSeparator(loader.getString("Dialogs", "NotificationSettings.Settings"));
		// Rows appear in the order they are added: info, warning, error.
		addLabeledComponent(loader.getString("Dialogs", "NotificationSettings.Info"), messagesShowInfo);
		addLabeledComponent(loader.getString("Dialogs", "NotificationSettings.Warning"), messagesShowWarning);
		addLabeledComponent(loader.getString("Dialogs", "NotificationSettings.Error"), messagesShowError);
		
		setTitle(loader.getString("Dialogs", "NotificationSettings.Title"));
	}
	
	@Override
	protected void onHelp() {
		HelpLoader.showTopic(HelpLoader.TOPIC_NOTIFICATION_SETTINGS);
	}
	
}
