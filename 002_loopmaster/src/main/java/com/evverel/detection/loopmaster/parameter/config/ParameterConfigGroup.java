/*
 * Holds the columns of one configuration group, with a type string that the parser sets to
 * TYPE_CHANNEL or TYPE_DEVICE. Columns keep insertion order, and getColumns returns the live list,
 * so callers can change it.
 */
package com.evverel.detection.loopmaster.parameter.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration data object which contains a List of ParameterConfigColumn.
 * 
 */
public class ParameterConfigGroup {
	
	public static final String TYPE_CHANNEL = "CHANNEL";
	public static final String TYPE_DEVICE = "DEVICE";

	private final String type;
	private final List<ParameterConfigColumn> columns;

	public ParameterConfigGroup(String type) {
		this.type = type;
		this.columns= new ArrayList<ParameterConfigColumn>();
	}

	public void addColumn(ParameterConfigColumn column) {
		columns.add(column);
	}

	public List<ParameterConfigColumn> getColumns() {
		return columns;
	}

	public String getType() {
		return type;
	}

}
