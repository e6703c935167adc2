/*
 * Checked base exception for failures while opening a serial interface.
 */
package com.evverel.detection.communication.serial;

public class SerialException extends Exception {

	public SerialException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
