package com.evverel.detection.logging;

import java.util.logging.Level;

/**
 * Logging levels for text that was written to System.out or System.err.
 */
public class StdOutErrLevel extends Level {

	/** Level for text written to System.out. */
	public static final Level STDOUT = new StdOutErrLevel("STDOUT", Level.INFO.intValue() + 53);

	/** Level for text written to System.err. */
	public static final Level STDERR = new StdOutErrLevel("STDERR", Level.INFO.intValue() + 54);

	private StdOutErrLevel(String name, int value) {
		super(name, value);
	}
}
