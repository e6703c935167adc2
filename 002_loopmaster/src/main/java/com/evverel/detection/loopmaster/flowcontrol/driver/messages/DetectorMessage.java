/*
 * Common base type for the messages the parser hands to the driver.
 */
package com.evverel.detection.loopmaster.flowcontrol.driver.messages;

public abstract class DetectorMessage
{

}
