/*
 * Shows and edits one bit of a bit parameter: editable entries use a two-item combo box (true text
 * first, false text second) and report each selection to the owning ParameterViewBit with this
 * entry's bit number, while read-only entries show the matching text in a label. The owning view
 * pushes state in through setValue and updateBorder.
 */
package com.evverel.detection.loopmaster.view.parameter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class ParameterViewBitEntry extends JPanel {

	/**
	 * Either a JComboBox (editable) or a JLabel (read-only), fixed by the constructor; setValue
	 * casts on the same readonly flag, so the two must stay in step.
	 */
	private JComponent valueComponent;

	private final int bitNr;

	private final String falseTxt;

	private final String trueTxt;

	private final boolean readonly;
	
	private final ParameterViewBit view;

	private class ComboBoxActionListener implements ActionListener
	{
		@SuppressWarnings("rawtypes")
		public void actionPerformed(ActionEvent e)
		{
			if(e.getSource() instanceof JComboBox)
			{
				JComboBox box = (JComboBox)e.getSource();
				
				// Index 0 holds trueTxt, so it maps to true; any other index, including -1 for no
				// selection, maps to false.
				if(box.getSelectedIndex() == 0)
				{
					view.valueChange(bitNr, true);
				} else {
					view.valueChange(bitNr, false);
				}
			}			
		}
	}
	
	public ParameterViewBitEntry(ParameterViewBit view, int bitNr, String trueTxt, String falseTxt, boolean readonly)
	{
		this.bitNr = bitNr;
		this.readonly = readonly;
		this.trueTxt = trueTxt;
		this.falseTxt = falseTxt;
		this.view = view;
		
		if(!readonly)
		{
			JComboBox<String> combo = new JComboBox<>();
			
			combo.addItem(trueTxt);
			combo.addItem(falseTxt);
			
			combo.addActionListener(new ComboBoxActionListener());
			this.valueComponent = combo;
			this.valueComponent.setBackground(Color.WHITE);
		} else {
			// The label is made opaque so a background colour set on it actually paints.
			this.valueComponent = new JLabel();	
			this.valueComponent.setOpaque(true);
		}
		
		setLayout(new BorderLayout());
		add(BorderLayout.CENTER, valueComponent);
	}
	
	public void updateBorder(Border statusBorder)
	{
		if(valueComponent != null)
		{
			valueComponent.setBorder(statusBorder);
		}
	}
	
	public int getBitNr()
	{
		return bitNr;
	}
	
	public void setValue(boolean value)
	{
		// The index mapping here must mirror the listener: 0 is true, 1 is false.
		if(!readonly) {
			if(value) {
				((JComboBox<?>)(valueComponent)).setSelectedIndex(0);
			} else {
				((JComboBox<?>)(valueComponent)).setSelectedIndex(1);
			}
		} else {
			if(value) {
				((JLabel)(valueComponent)).setText(trueTxt);
			} else {
				((JLabel)(valueComponent)).setText(falseTxt);
			}
		}
	}

}
