package com.evverel.detection.util;

/**
 * Tells which operating system the program runs on.
 */
public class OperatingSystemValidator {

	/**
	 * @return The name of the operating system ("os.name").
	 */
	public static String getOsName() {
		return System.getProperty("os.name");
	}

	/**
	 * @return true on any Windows system.
	 */
	public static boolean isWindows() {
		return getOsName().toLowerCase().startsWith("windows");
	}
}
