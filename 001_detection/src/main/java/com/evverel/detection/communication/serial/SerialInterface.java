/*
 * Keeps the port name, baud rate and read buffer size shared by concrete serial channels, which
 * add close to send. getDescription joins name and rate, for example "COM3, 9600".
 */
package com.evverel.detection.communication.serial;

import com.evverel.detection.communication.CommInterface;

public abstract class SerialInterface extends CommInterface {

	public abstract void close();

	private final int baudrate;

	private final String portName;

	/**
	 * Upper bound on the bytes taken from one read. It starts at 1024.
	 */
	private int packetSize;

	public SerialInterface(final String portName, final int baudrate) {
		super();
		this.portName = portName;
		this.baudrate = baudrate;
		this.packetSize = 1024;
	}

	public synchronized void setPacketSize(final int packetSize) {
		// Zero or negative sizes are ignored, and the previous size stays in effect.
		if(packetSize > 0) {
			this.packetSize = packetSize;
		}
	}

	public int getPacketSize() {
		return this.packetSize;
	}

	public Integer getBaudrate() {
		return this.baudrate;
	}

	@Override
	public String getDescription() {
		return this.portName + ", " + this.baudrate;
	}

	public String getPortName() {
		return this.portName;
	}

}
