package com.evverel.detection.loopmaster.parameter;

/**
 * Class for the unique identifier of a Parameter.
 *
 */
public class ParameterKey implements Comparable<ParameterKey> {

	private final int channel;
	private final int id;

	/**
	 * Constructor.
	 * 
	 * @param channel must be the loop number for parameters with a channel context or 1
	 *                for parameters without a channel context
	 * @param id parameter id
	 */
	public ParameterKey(int channel, int id) {
		this.channel = channel;
		this.id = id;
	}
	
	/**
	 * Function to compare ParameterKeys.
	 * 
	 * @param key
	 * @return <code>-1</code> if prevObject is smaller than nextObject<br>
	 *         <code>0</code> is both Objects equal<br> 
	 *         <code>1</code> if prevObject is greater than nextObject<br> Should return <code>
	 *         a negative integer, zero, or a positive integer as this object is
	 *         less than, equal to, or greater than the specified object.</code>
	 */
	public int compareTo(ParameterKey key) {
		// A null key ranks below every key.
		if (key == null)
			return 1;
		// Orders by channel first, then by id, so (1, 0x7E) sorts before (2, 0x21). Only the sign
		// is meaningful to callers.
		int result = 0;
		if (this.channel < key.channel)
			result = -1;
		if (this.channel > key.channel)
			result = 1;
		if (this.channel == key.channel) {
			if (this.id < key.id) {
				result = -1;
			} 
			if (this.id > key.id) {
				result = 1;
			}
			if (this.id == key.id) {
				result = 0;
			}
		}
		return result;
	}

	public int getChannel() {
		return channel;
	}

	public int getId() {
		return id;
	}
	
	public String toString() {
		// Fixed-width fields, e.g. channel 3 and id 33 give "CH:  3 ID:  33".
		return String.format("CH: %2d ID: %3d", channel, id);
	}
}
