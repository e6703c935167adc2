/*
 * Carries a serial port's name, its baud rate and a flag for whether a connection is established,
 * all tied to an event source. Values are boxed and are not checked, so any of them may be null.
 */
package com.evverel.detection.communication.serial;

import java.util.EventObject;

public class SerialInterfaceChangeEvent extends EventObject {

	String portName;
	Integer baudrate;
	Boolean established;

	public SerialInterfaceChangeEvent(final Object source, final String portName, final Integer baudrate,
			final Boolean established) {
		super(source);
		this.portName = portName;
		this.baudrate = baudrate;
		this.established = established;
	}

	public Integer getBaudrate() {
		return this.baudrate;
	}

	public Boolean getEstablished() {
		return this.established;
	}

	public String getPortName() {
		return this.portName;
	}

}
