/*
 * Callback contract for CommInterface: one call per received packet, another when the link is
 * lost.
 */
package com.evverel.detection.communication;

public interface CommInterfaceListener {

	void commInterfaceEvent(CommInterfaceEvent evt);

	void commDisconnect(CommInterface source);

}
