/*
 * Contentless marker the parser sends when it detects a reset sequence.
 */
package com.evverel.detection.loopmaster.flowcontrol.driver.messages;

public class ResetMessage extends DetectorMessage
{

}
