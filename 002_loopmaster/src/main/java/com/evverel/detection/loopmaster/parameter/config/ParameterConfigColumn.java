package com.evverel.detection.loopmaster.parameter.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration data object which contains a List of ParameterConfig.
 * 
 */
public class ParameterConfigColumn {

	private final List<ParameterConfig> parameters = new ArrayList<ParameterConfig>();

	public void addParameter(ParameterConfig parameter) {
		parameters.add(parameter);
	}
	
	/**
	 * The internal list itself, in config file order; changes made through it alter this column.
	 */
	public List<ParameterConfig> getParameters() {
		return parameters;
	}
	
}
