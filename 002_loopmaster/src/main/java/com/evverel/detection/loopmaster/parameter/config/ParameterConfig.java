/*
 * Immutable description of one device parameter as read from the configuration: its id, byte size,
 * display name, level, access and value type. A static helper resolves configured display strings
 * either literally or through the "Config" resources.
 */
package com.evverel.detection.loopmaster.parameter.config;

import com.evverel.detection.loopmaster.resources.ResourceLoader;

/**
 * Configuration data object for the properties of a device Parameter.
 * 
 */
public class ParameterConfig {
	
	public static final String LEVEL_BEGINNER  = "BEGINNER";
	public static final String LEVEL_ADVANCED  = "ADVANCED";
	public static final String LEVEL_EXPERT    = "EXPERT";
	
	public static final String ACCESS_READONLY  = "R";
	public static final String ACCESS_READWRITE = "RW";
	
	private final int id;
	private final int size;
	private final String name;
	private final String level;
	private final String access;
	private final ParameterConfigType type;
	
	public ParameterConfig(int id, int size, String name, String level, String access, ParameterConfigType type) {
		this.id = id;
		this.size = size;
		this.name = name;
		this.level = level;
		this.access = access;
		this.type = type;
	}

	public String getAccess() {
		return access;
	}

	public int getId() {
		return id;
	}

	public String getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	public ParameterConfigType getType() {
		return type;
	}
	
	public int getSize() {
		return size;
	}

	/**
	 * Resolves a display string: null gives "", "" stays "", a string starting with '#' is used
	 * literally with every '#' removed ("#ms" becomes "ms"), and anything else is looked up as a
	 * key in the "Config" resources.
	 */
	public static String getTranslatedConfigString(String str) {
		if (str != null) {
			if (str.startsWith("#")) {
				return str.replace("#", "");
			} else if (!str.equals("")) {
				return ResourceLoader.getInstance().getString("Config", str);
			}
			return str;
		}
		return "";
	}
}
