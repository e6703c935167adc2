/*
 * Signals that the system knows no port with the requested name.
 */
package com.evverel.detection.communication.serial;

public class PortNotFoundSerialException extends SerialException {

	public PortNotFoundSerialException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
