package com.evverel.detection.loopmaster.parameter;

/**
 * Class to hold data of a Parameter.
 * 
 */
public class Parameter {

	/**
	 * Immutable; the id is not part of equality, see equals.
	 */
	private final int id;
	private final int size;
	private final int value;
	
	/**
	 * Constructor.
	 * @param id parameter id
	 * @param size parameter size in byte
	 * @param value value of the parameter
	 */
	public Parameter(int id, int size, int value) {
		this.id = id;
		this.size = size;
		this.value = value;
	}
	
	/**
	 * Function which compares Parameters.
	 * 
	 * @param param a <code>Parameter</code> object
	 * @return <code>true<code> if this object is the same in value.
	 */
	public boolean equals(Parameter param) {
		// Overloads Object.equals with a Parameter argument; two parameters match when value and
		// size agree, whatever their ids.
		if (param == null)
			return false;
		if (this.value == param.value && this.size == param.size)
			return true;
		return false;
	}

	public int getId() {
		return id;
	}

	public int getSize() {
		return size;
	}

	public int getValue() {
		return value;
	}
	
	/**
	 * Returns the size of the parameter in byte. If there is no matching 
	 * parameter the value <code>-1</code> is returned.
	 * 
	 * @return parameter size in byte
	 */
	public int getParameterSize() {
		// Derived from the id, not the stored size field, so it can differ from getSize().
		return getParameterSize(id);
	}
	
	/**
	 * The ranges do not overlap, so their order is free. Example: 0x60 gives 2, while 0x30 falls
	 * between the first two ranges and gives -1.
	 */
	public static int getParameterSize(int id) {
		// 0x21 -  0x2F  1 byte
		if (id >= 0x21 && id <= 0x2F)
			return 1;
		// 0x40 -  0x5F  1 byte
		if (id >= 0x40 && id <= 0x5F)
			return 1;
		// 0x80 -  0xDC  1 byte
		if (id >= 0x80 && id <= 0xDC)
			return 1;
		// 0x60 -  0x7E  2 byte
		if (id >= 0x60 && id <= 0x7E)
			return 2;
		// 0xDD -  0xFF  2 byte
		if (id >= 0xDD && id <= 0xFF)
			return 2;
		return -1;
	}

}
