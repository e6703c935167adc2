/*
 * Static front that hides the RXTX-based implementation. Opening a port, listing the fixed baud
 * rate choices and listing the system's serial port names all delegate to SerialInterfaceRXTX.
 */
package com.evverel.detection.communication.serial;

import java.util.ArrayList;

public final class SerialInterfaceFactory {

	public static SerialInterface createSerialInterface(final String port, final Integer baudrate)
			throws SerialException {
		return SerialInterfaceRXTX.open(port, baudrate);
	}

	public static ArrayList<Integer> getAvailableBaudrates() {
		return SerialInterfaceRXTX.getAvailableBaudrates();
	}

	public static ArrayList<String> getAvailablePorts() {
		return SerialInterfaceRXTX.getAvailableSerialPorts();
	}

}
