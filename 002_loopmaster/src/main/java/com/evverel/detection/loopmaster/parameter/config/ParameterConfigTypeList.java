package com.evverel.detection.loopmaster.parameter.config;

import java.util.Map;
import java.util.TreeMap;

public class ParameterConfigTypeList extends ParameterConfigType
{
	/**
	 * A TreeMap keeps the entries in ascending key order.
	 */
	private final Map<Integer, ParameterConfigListEntry>	entries	= new TreeMap<Integer, ParameterConfigListEntry>();

	/** adds an entry to this list entry. If an entry at the specific key exists it will be replaced with the new one.
	 *
	 * @param value the key for given list entry
	 * @param entry list entry to be added
	 */
	public void addEntry(int value, ParameterConfigListEntry entry)
	{
		this.entries.put(value, entry);

	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<Integer, ParameterConfigListEntry> getEntries()
	{
		return entries;
	}

}
