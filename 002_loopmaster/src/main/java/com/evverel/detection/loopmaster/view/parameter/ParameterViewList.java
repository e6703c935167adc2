/*
 * Displays and edits an enumerated parameter whose config maps integer keys to entry texts.
 * Editable parameters get a combo box filled with each entry's translated text, falling back to
 * the raw text when no translation exists; read-only ones get a label. A selection is mapped back
 * to its key by comparing texts and passed to valueChange, and updateValueComponent maps the
 * stored key to text to select or show it.
 */
package com.evverel.detection.loopmaster.view.parameter;

import com.evverel.detection.loopmaster.help.HelpLoader;
import com.evverel.detection.loopmaster.parameter.ParameterKey;
import com.evverel.detection.loopmaster.parameter.config.ParameterConfig;
import com.evverel.detection.loopmaster.parameter.config.ParameterConfigListEntry;
import com.evverel.detection.loopmaster.parameter.config.ParameterConfigTypeList;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class ParameterViewList extends ParameterView {

	private JComponent valueComponent;
	
	private class ComboBoxActionListener implements ActionListener
	{
		@SuppressWarnings("rawtypes")
		public void actionPerformed(ActionEvent e)
		{
			if(e.getSource() instanceof JComboBox)
			{
				JComboBox box = (JComboBox)e.getSource();
				// Items are matched by display text, so the translation rule here must match the
				// one used to fill the combo box.
				String selected = (String)(box.getSelectedItem());
				
				ParameterConfigTypeList type = (ParameterConfigTypeList) getConfig().getType();
				
				// Every key whose text equals the selection triggers valueChange; with entries
				// {0:"Off", 1:"On"} choosing "On" calls valueChange(1).
				for(int i : type.getEntries().keySet())
				{
					String newValue = ParameterConfig.getTranslatedConfigString(type.getEntries().get(i).getText());
					if(newValue == null) newValue = type.getEntries().get(i).getText();
					if(newValue.equals(selected))
					{
						ParameterViewList.super.valueChange(i);
					}
				}
			}
		}
		
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ParameterViewList(ParameterKey key, ParameterConfig config) {
		super(key, config, HelpLoader.TOPIC_LIST_PARAMETER);

		ParameterConfigTypeList type = (ParameterConfigTypeList) config.getType();
		
		boolean readonly = true;
		
		// Only access "RW" is editable; any other access value gives a read-only label.
		if(config.getAccess().equals("RW")) {
			readonly = false;
		}
		
		if(!readonly)
		{
			this.valueComponent = new JComboBox<String>();
			
			// Items are added in the entries map's iteration order, which sets the combo box
			// order.
			for(ParameterConfigListEntry e: type.getEntries().values())
			{
				String itemText = ParameterConfig.getTranslatedConfigString(e.getText());
				if(itemText == null) itemText = e.getText();
				
				((JComboBox)this.valueComponent).addItem(itemText);
			}
			
			((JComboBox<?>)this.valueComponent).addActionListener(new ComboBoxActionListener());
			this.valueComponent.setBackground(Color.WHITE);
		} else {
			this.valueComponent = new JLabel();	
			this.valueComponent.setOpaque(true);
		}
		
		addStandardLine(valueComponent);
		update();
	}
	
	@Override
	protected void updateBorder() {
		if(valueComponent != null) {
			valueComponent.setBorder(getBorder());
		}
	}

	@Override
	public void updateValueComponent() {
		if(valueComponent != null) {
			ParameterConfigTypeList type = (ParameterConfigTypeList) getConfig().getType();
			
			String text = "";
			
			// A stored value that matches no entry key leaves the component showing its previous
			// content.
			if(type.getEntries().containsKey(getParameterValue())) {
				text = ParameterConfig.getTranslatedConfigString(type.getEntries().get(getParameterValue()).getText());
				if(text == null) text = type.getEntries().get(getParameterValue()).getText();
				
				if(valueComponent instanceof JComboBox) {
					((JComboBox<?>)(valueComponent)).setSelectedItem(text);
				} else {
					((JLabel)(valueComponent)).setText(text);
				}
			}
		}
	}
}
