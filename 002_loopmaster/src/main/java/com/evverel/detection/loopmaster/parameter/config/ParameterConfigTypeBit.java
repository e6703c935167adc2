package com.evverel.detection.loopmaster.parameter.config;

import java.util.Set;
import java.util.TreeSet;

public class ParameterConfigTypeBit extends ParameterConfigType
{
	/**
	 * A TreeSet orders entries by compareTo and drops any that compare equal.
	 */
	private final Set<ParameterConfigBitEntry>	entries	= new TreeSet<ParameterConfigBitEntry>();

	/** adds an entry to this bit type.
	 *
	 * @param entry bit entry to be added
	 */
	public void addEntry(ParameterConfigBitEntry entry)
	{
		this.entries.add(entry);

	}

	/**
	 * Returns the live set, not a copy.
	 */
	public Set<ParameterConfigBitEntry> getEntries()
	{
		return entries;
	}

}
