/*
 * Decodes a parameter reply. Its first character is the channel digit, and each id character after
 * it is followed by two or four hex digits, as Parameter.getParameterSize says. The values are
 * stored under keys of channel and id. paramsToString does the reverse, building one outgoing
 * string per channel.
 */
package com.evverel.detection.loopmaster.flowcontrol.driver.messages;

import com.evverel.detection.communication.CommInterfaceDataPacket;
import com.evverel.detection.loopmaster.parameter.Parameter;
import com.evverel.detection.loopmaster.parameter.ParameterKey;

import java.util.HashMap;
import java.util.Map;

import org.bushe.swing.event.EventBus;

public class ParameterMessage extends DetectorMessage
{
	private final Map<ParameterKey, Parameter> parameter;
	private final int channel;
	
	public ParameterMessage(CommInterfaceDataPacket data) throws MessageParsingException
	{
		parameter = new HashMap<ParameterKey, Parameter>();
		
		char[] chars = data.getDataAsString().toCharArray();
		
		// The channel is the first character's numeric value, so '2' gives 2.
		this.channel = Character.getNumericValue(chars[0]);
		
		try
		{
			for(int i = 1; i < chars.length; i++)
			{
				int id = chars[i];
				int value = -1;
				int size = Parameter.getParameterSize(id);
				
				if(size == 1)
				{
					// Two hex digits must follow the id: 'A2C' starting at i gives value 0x2C =
					// 44, and i moves past both digits.
					if(i + 2 >= chars.length){
						throw new MessageParsingException();
					}						
					
					value = Integer.parseInt(String.copyValueOf(chars, i + 1, 2), 16);
					size = 1;
					i += 2;
				}
				else if(size == 2)
				{
					if(i + 4 >= chars.length){
						throw new MessageParsingException();
					}						
					
					value = Integer.parseInt(String.copyValueOf(chars, i + 1, 4), 16);
					size = 2;
					i += 4;
				}
				else if(id != '=')
				{
					
					// An unknown id is an error, but '=' is skipped as the terminator that
					// paramsToString appends.
					throw new MessageParsingException(new Throwable("Parameter size -1: undefined parameter id: " + id));
				}
				if(value != -1)
					parameter.put(new ParameterKey(channel, id), new Parameter(id, size, value));
			}
		}
		catch(Exception e)
		{
			// The error is published on the event bus before a bare parsing exception is thrown.
			EventBus.publish(e);
			throw new MessageParsingException();
		}
	}
	
	public int getChannel()
	{
		return channel;
	}
	
	public Map<ParameterKey, Parameter> getParameter()
	{
		return parameter;
	}

	public static String[] paramsToString(Map<ParameterKey, Parameter> params, int channelCount){
		
		// initialize with identifiers
		String [] set = new String[channelCount];
		for (int i = 0; i < channelCount; i++) {
			set[i] = "<" + (i + 1);
		}
		
		for (ParameterKey key : params.keySet()) {
			// Channels are 1-based, so channel n writes to set[n-1], and keys above channelCount
			// are dropped.
			if (key.getChannel() <= set.length) {
				if (params.get(key).getSize() == 1) {
					//byte
					// Keeps the low byte; for example, size 1, id 'A', value 300 gives "A2C".
					set[key.getChannel() - 1] += String.format("%c%02X", (char) key.getId(), (params.get(key).getValue() % 0x100));
				} else if (params.get(key).getSize() == 2) {
					//short
					set[key.getChannel() - 1] += String.format("%c%04X", (char) key.getId(), (params.get(key).getValue() % 0x10000));
				}
			}
		}
		
		// append terminator for each channel
		for (int i = 0; i < channelCount; i++) {
			set[i] += "=";
		}
		
		return set;
	}
}
