/*
 * Mutable pair of a channel spec code, one of the three CHANNEL_SPEC constants, and a system
 * number; the one-argument constructor leaves the system at -1.
 */
package com.evverel.detection.loopmaster.flowcontrol.driver.messages;

public class ChannelSpecification
{
	public static final int CHANNEL_SPEC_SINGLE = 0;
	public static final int CHANNEL_SPEC_SYSTEM_PRIMARY = 1;
	public static final int CHANNEL_SPEC_SYSTEM_SECONDARY = 2;
	
	/**
	 * -1 means no system was given.
	 */
	private int system = -1;
	private int spec;
	
	public ChannelSpecification(int spec)
	{
		this.spec = spec;
	}
	
	public ChannelSpecification(int system, int spec)
	{
		this.system = system;
		this.spec = spec;
	}

	public int getSpec()
	{
		return spec;
	}

	public int getSystem()
	{
		return system;
	}

	public void setSpec(int spec)
	{
		this.spec = spec;
	}

	public void setSystem(int system)
	{
		this.system = system;
	}
}
