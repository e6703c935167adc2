package com.evverel.detection.communication;

import java.util.EventObject;

/**
 * The source is always the CommInterface that received the data.
 */
public class CommInterfaceEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final CommInterfaceDataPacket data;

	public CommInterfaceEvent(final Object source, final CommInterfaceDataPacket dataIn) {
		super(source);
		this.data = dataIn;
	}

	public CommInterfaceDataPacket getDataPacket() {
		return this.data;
	}
}
