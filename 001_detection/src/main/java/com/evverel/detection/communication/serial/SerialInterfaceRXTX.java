/*
 * Serial channel on the RXTX library. Opening sets 8 data bits, 1 stop bit, no parity and no flow
 * control, registers the instance for data-available events and starts a keepalive that polls the
 * input stream every second. serialEvent reads up to packetSize bytes into a packet for the
 * listeners. send writes a packet's bytes straight out. Read, write and keepalive I/O errors are
 * published on the EventBus and reported as a disconnect. close stops the timer and the port on a
 * helper thread with a three-second limit. After that, send and serialEvent do nothing.
 */
package com.evverel.detection.communication.serial;

import com.evverel.detection.communication.CommInterfaceDataPacket;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.RXTXPort;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TooManyListenersException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.bushe.swing.event.EventBus;

public class SerialInterfaceRXTX extends SerialInterface implements SerialPortEventListener {

	/**
	 * Standard rates offered for selection. open does not check that a requested rate comes from
	 * this list.
	 */
	public static ArrayList<Integer> getAvailableBaudrates() {
		final ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(1200);
		list.add(2400);
		list.add(4800);
		list.add(9600);
		list.add(19200);
		list.add(38400);
		list.add(57600);
		list.add(115200);
		return list;
	}

	public static ArrayList<String> getAvailableSerialPorts() {
		final ArrayList<String> portList = new ArrayList<String>();
		final Enumeration thePorts = CommPortIdentifier.getPortIdentifiers();
		while (thePorts.hasMoreElements()) {
			final CommPortIdentifier com = (CommPortIdentifier) thePorts.nextElement();
			// Keeps only serial ports, listed by name, out of every port RXTX reports.
			switch (com.getPortType()) {
			case CommPortIdentifier.PORT_SERIAL:
				portList.add(com.getName());
				break;
			}
		}
		return portList;
	}

	/**
	 * All opening work happens in the constructor, which throws on any failure, so a returned
	 * interface has its port open.
	 */
	public static SerialInterface open(final String portName, final int baudrate) throws SerialException {
		return new SerialInterfaceRXTX(portName, baudrate);
	}

	/**
	 * Package-visible. It stays null until the port is configured, and close checks for that.
	 */
	Timer keepalive;

	private SerialPort serialPort = null;

	private SerialInterfaceRXTX(final String portName, final int baudrate) throws SerialException {
		super(portName, baudrate);

		try {
			// An unknown name throws NoSuchPortException, which is mapped below to
			// PortNotFoundSerialException.
			final CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(getPortName());
			if (portIdentifier.isCurrentlyOwned())
				throw new PortInUseSerialException("Port is allready in use!", null);
			else {
				// RXTX waits up to 2000 ms for another owner to release the port, then throws
				// PortInUseException. This class's name is recorded as the owner.
				final RXTXPort comm = portIdentifier.open(this.getClass().getName(), 2000);
				if (!(comm instanceof SerialPort))
					throw new SerialException("Only serial ports are handled!", null);
				else {
					this.serialPort = comm;
					this.serialPort.setSerialPortParams(getBaudrate(), SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
							SerialPort.PARITY_NONE);
					this.serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
					// Throws TooManyListenersException if the port already has a listener.
					// serialEvent does not check the event type, so it relies on data-available
					// being the only notification enabled.
					this.serialPort.addEventListener(this);
					this.serialPort.notifyOnDataAvailable(true);
					// periodically touch the input stream to detect a lost connection
					this.keepalive = new Timer();
					// Runs at once and then every 1000 ms on the Timer's own thread. While
					// available() keeps failing, a disconnect is fired on every tick until close
					// cancels the timer.
					this.keepalive.schedule(new TimerTask() {

						@Override
						public void run() {
							try {
								final InputStream is = SerialInterfaceRXTX.this.serialPort.getInputStream();
								is.available();
							} catch (final IOException ex) {
								EventBus.publish(ex);
								fireCommDisconnect();
							}
						}

					}, 0, 1000);
				}
			}
		} catch (final TooManyListenersException ex) {
			// Opening already succeeded at this point, so the port is closed before rethrowing to
			// release ownership.
			this.serialPort.close();
			throw new SerialException("Two many Listeners for underlying SerialPort!", ex);
		} catch (final UnsupportedCommOperationException ex) {
			this.serialPort.close();
			throw new SerialException("Unsupported operation tried to call on SerialPort!", ex);
		} catch (final PortInUseException ex) {
			// RXTX exceptions are wrapped so that callers only need to handle the SerialException
			// family.
			throw new PortInUseSerialException("Port is allready in use!", ex);
		} catch (final NoSuchPortException ex) {
			throw new PortNotFoundSerialException("Port not found in system!", ex);
		}
	}

	@Override
	public synchronized void close() {
		// Cancelling and closing run on a single-use helper thread, while this thread waits at
		// most 3 seconds for them to finish.
		final ExecutorService executor = Executors.newSingleThreadExecutor();

		final Future<Boolean> future = executor.submit(new Callable<Boolean>() {

			public Boolean call() throws Exception {
				if (SerialInterfaceRXTX.this.keepalive != null)
					SerialInterfaceRXTX.this.keepalive.cancel();
				if (SerialInterfaceRXTX.this.serialPort != null)
					SerialInterfaceRXTX.this.serialPort.close();
				return true;
			}
		});

		try {
			future.get(3, TimeUnit.SECONDS);
		} catch (final TimeoutException ex) {
			EventBus.publish(ex);
		} catch (final Exception e) {
			EventBus.publish(e);
		} finally {
			// Cleared even after a timeout or failure, so send and serialEvent treat the interface
			// as closed. shutdownNow interrupts the helper if it is still running.
			this.serialPort = null;
			executor.shutdownNow();
		}
	}

	@Override
	public synchronized void send(final CommInterfaceDataPacket dataIn) {
		try {
			if (this.serialPort != null) {
				// The whole packet is written in one call. A write failure is treated as a lost
				// link.
				this.serialPort.getOutputStream().write(dataIn.getDataAsByteArray());
			}
		} catch (final IOException ex) {
			EventBus.publish(ex);
			fireCommDisconnect();
		}
	}

	/**
	 * Called by RXTX for each enabled port event. Holding the instance lock, it cannot interleave
	 * with send, close or listener changes.
	 */
	public synchronized void serialEvent(final SerialPortEvent evt) {
		try {
			if (this.serialPort != null) {
				// Each event gets a fresh buffer of packetSize bytes. If read returns 5, the
				// packet keeps only those 5 of the 1024 bytes. A return of -1 yields an empty
				// packet.
				final byte[] data = new byte[getPacketSize()];
				final InputStream is = this.serialPort.getInputStream();
				final int readBytes = is.read(data);
				final CommInterfaceDataPacket dataIn = new CommInterfaceDataPacket(data, readBytes);
				fireCommInterfaceEvent(dataIn);
			}
		} catch (final IOException e) {
			EventBus.publish(e);
			fireCommDisconnect();
		}
	}

}
