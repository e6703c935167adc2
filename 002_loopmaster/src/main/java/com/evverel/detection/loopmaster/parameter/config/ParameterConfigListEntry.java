package com.evverel.detection.loopmaster.parameter.config;

/**
 * Configuration data object for the properties of a device Parameter of type List.
 * 
 */
public class ParameterConfigListEntry {

	/**
	 * The numeric value of the entry is the key it is stored under in ParameterConfigTypeList.
	 */
	private final String text;

	public ParameterConfigListEntry(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

}
