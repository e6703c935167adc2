/*
 * Checked exception signalling that a detector reply could not be parsed.
 */
package com.evverel.detection.loopmaster.flowcontrol.driver.messages;

public class MessageParsingException extends Exception
{

	public MessageParsingException()
	{

	}

	public MessageParsingException(Throwable cause)
	{
		super(cause);
	}

}
