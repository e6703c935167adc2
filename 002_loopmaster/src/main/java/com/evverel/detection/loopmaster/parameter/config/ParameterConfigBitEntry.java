/*
 * Describes one bit of a bit-type parameter: its bit number, label, texts for the cleared and set
 * states, and its default state.
 */
package com.evverel.detection.loopmaster.parameter.config;

/**
 * Configuration data object for the properties of a device Parameter of type Bit.
 * 
 */
public class ParameterConfigBitEntry implements Comparable<ParameterConfigBitEntry> {
	
	private final int bitNr;
	private final String text;
	private final String falseText;
	private final String trueText;
	private final boolean defaultValue;

	public ParameterConfigBitEntry(int bit, String text, String falseValue, String trueValue, boolean defaultValue) {
		this.bitNr = bit;
		this.text = text;
		this.falseText = falseValue;
		this.trueText = trueValue;
		this.defaultValue = defaultValue;
	}
	
	/**
	 * Orders entries by bit number only, so two entries for the same bit compare as equal whatever
	 * their texts.
	 */
	public int compareTo(ParameterConfigBitEntry o) {
		if (bitNr < o.getBitNr())
			return -1;
		else if (bitNr == o.getBitNr())
			return 0;
		else
			return 1;
	}

	public int getBitNr() {
		return bitNr;
	}

	public boolean getDefaultValue() {
		return defaultValue;
	}

	public String getFalseText() {
		return falseText;
	}

	public String getText() {
		return text;
	}

	public String getTrueText() {
		return trueText;
	}
}
