/*
 * Holds the label, value and info components that make up one displayed parameter row; they are
 * set once in the constructor and only read afterwards.
 */
package com.evverel.detection.loopmaster.view.parameter;

import javax.swing.JComponent;

public class ParameterViewLine {
	
	private JComponent label;
	private JComponent value;
	private JComponent info;
	
	public ParameterViewLine(JComponent label, JComponent value, JComponent info)
	{
		this.label = label;
		this.value = value;
		this.info = info;
	}
	
	public JComponent getLabel()
	{
		return label;
	}
	
	public JComponent getValue()
	{
		return value;
	}
	
	public JComponent getInfo()
	{
		return info;
	}

}
