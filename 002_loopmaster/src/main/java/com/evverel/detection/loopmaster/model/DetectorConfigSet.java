package com.evverel.detection.loopmaster.model;

import java.io.File;

/**
 * This class is used to describe a configuration for a <tt>DetectorModel</tt>.
 * It contains information about the used parameter description file, the
 * manual filenames, the default loop configuration and the detector's type.
 * 
 */

public class DetectorConfigSet {
	private File configFile;
	private String defaultLoopConfiguration;
	private String[] manualFilenames;
	private String type;

	public final static String TYPE_UNKNOWN = "TypeUnknown";
	public final static String TYPE_GATE = "TypeBarrier";
	public final static String TYPE_TRAFFIC_LIGHT = "TypeTrafficLight";
	public final static String TYPE_CLASSIFICATION = "TypeClassification";

	public DetectorConfigSet(File configFile, String defaultLoopConfiguration,
			String[] manualFilenames, String type) {
		this.configFile = configFile;
		this.defaultLoopConfiguration = defaultLoopConfiguration;
		this.manualFilenames = manualFilenames;
		// Any type other than these three, including TYPE_UNKNOWN itself, is stored as
		// TYPE_UNKNOWN, so getType always returns one of the four constants. A null type throws a
		// NullPointerException here.
		if(type.equals(TYPE_CLASSIFICATION) || type.equals(TYPE_TRAFFIC_LIGHT) ||
				type.equals(TYPE_GATE)){
			this.type = type;
		}
		else{
			this.type = TYPE_UNKNOWN;			
		}
	}

	public File getConfigFile() {
		return configFile;
	}

	public String getDefaultLoopConfiguration() {
		return defaultLoopConfiguration;
	}

	public String[] getManualFilenames() {
		return manualFilenames;
	}

	public String getType() {
		return type;
	}
}
