/*
 * Signals that the requested serial port already has an owner when opening.
 */
package com.evverel.detection.communication.serial;

public class PortInUseSerialException extends SerialException {

	public PortInUseSerialException(String message, Throwable cause) {
		super(message, cause);
	}
}
