/*
 * Holds one preset read from the presets config file: the version of that file, the preset name,
 * the device names it applies to, the parameter file name and an optional info text. The
 * constructor is package-private, so instances are created inside the preset package, for example
 * by PresetConfigParser.
 */
package com.evverel.detection.loopmaster.preset;

import java.util.List;

/**
 * Class for representing/holding data of parsed presets-config file.
 *
 */
public class Preset
{
	private String	version		= null;
	private String	name		= null;
	private List<String>	devices		= null;
	private String			paramFilename	= null;
	private String			info		= null;

	/**
	 * Every preset from one file gets the same version, and info may be null.
	 */
	Preset(String version, String name, List<String> devices, String paramFilename, String info)
	{
		this.version = version;
		this.name = name;
		this.devices = devices;
		this.paramFilename = paramFilename;
		this.info = info;
	}

	public String getVersion()
	{
		return version;
	}

	public String getName()
	{
		return name;
	}

	public List<String> getDevices()
	{
		return devices;
	}

	public String getParamFilename()
	{
		return paramFilename;
	}

	public String getInfo()
	{
		return info;
	}


}
