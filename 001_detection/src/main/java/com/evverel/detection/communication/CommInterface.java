/*
 * Base for a byte channel. Subclasses implement send and getDescription, and pass received data to
 * registered listeners through fireCommInterfaceEvent, or report a lost link through
 * fireCommDisconnect. Registration and both fire methods lock the instance, so the listener list
 * cannot change from another thread while an event is being delivered.
 */
package com.evverel.detection.communication;

import java.util.ArrayList;

public abstract class CommInterface {

	private final ArrayList<CommInterfaceListener> listeners;

	public CommInterface() {
		listeners = new ArrayList<CommInterfaceListener>();
	}

	public synchronized void addCommInterfaceListener(final CommInterfaceListener listenerIn) {
		listeners.add(listenerIn);
	}

	public abstract String getDescription();

	public synchronized void removeCommInterfaceListener(final CommInterfaceListener listenerIn) {
		listeners.remove(listenerIn);
	}

	public abstract void send(CommInterfaceDataPacket packet);

	protected synchronized void fireCommInterfaceEvent(final CommInterfaceDataPacket dataIn) {
		final CommInterfaceEvent evt = new CommInterfaceEvent(this, dataIn);
		for (final CommInterfaceListener listener : listeners)
			listener.commInterfaceEvent(evt);
	}

	protected synchronized void fireCommDisconnect() {
		for (final CommInterfaceListener listener : listeners)
			listener.commDisconnect(this);
	}
}
