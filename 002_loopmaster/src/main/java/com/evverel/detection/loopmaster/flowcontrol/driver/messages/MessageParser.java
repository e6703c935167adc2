package com.evverel.detection.loopmaster.flowcontrol.driver.messages;

import com.evverel.detection.communication.CommInterfaceDataPacket;
import com.evverel.detection.loopmaster.flowcontrol.driver.CommunicationDriver;

import java.util.ArrayList;
import java.util.List;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

/**
 * Assembles messages from raw packets. A type of 0 means no message is in progress (currentMessage
 * is null).
 */
public class MessageParser
{
	private static final int IDENTIFY = 1;
	private static final int PARAMETER = 2;
	
	private static final Byte CR = (byte)13;
	private static final Byte LF = (byte)10;
	
	private ArrayList<Byte> currentMessage;
	//TODO enum
	private int type;
	private final ArrayList<Byte> buffer;
	private boolean evaluateData;
	private CommunicationDriver drv;
	
	/**
	 * Constructor of a message parser. After creation incoming data packets
	 * will be evaluated and messages are propagated when a complete
	 * message was found.
	 */
	public MessageParser(CommunicationDriver drv)
	{
		this.drv = drv;
		currentMessage = null;
		type = 0;
		buffer = new ArrayList<Byte>();
		evaluateData = true;
		
		EventBus.subscribeStrongly(CommInterfaceDataPacket.class, new EventSubscriber<CommInterfaceDataPacket>(){
			public void onEvent(CommInterfaceDataPacket data)
			{
				// While switched off, packets are dropped, not buffered, but the partial state is
				// kept.
				if(evaluateData)
				{					
					// On a reset the whole new packet is discarded and all partial state cleared.
					if(resetContained(data.getDataAsByteList()))
					{
						drv.onMessage(new ResetMessage());
						init();
					}
					else
					{
						buffer.addAll(data.getDataAsByteList());
						onData();
					}
				}
			}
		});
	}
	
	/**
	 * Switches message evaluation on and off. By turning evaluation off, the
	 * parser is not reset to the initial state. Thus, on turning evaluation on
	 * again, messages can be finished properly when the previous messages are
	 * received.
	 * 
	 * @param evaluateData true to evaluate incoming data, false to ignore it
	 */
	public void setEvaluateData(boolean evaluateData)
	{
		this.evaluateData = evaluateData;
	}
	
	/**
	 * Clears all partial messages and initializes the message parser.
	 */
	private void init()
	{
		buffer.clear();
		// Frees capacity left by large partial buffers.
		buffer.trimToSize();
		currentMessage = null;
		type = 0;
	}
	
	/**
	 * Clears all partial messages and initializes the message parser.
	 */
	public void flush()
	{
		init();
	}
	
	/**
	 * Appends bytes from the message buffer until the message is complete or
	 * the buffer ran empty.
	 */
	private void appendMessage()
	{
		// Bytes up to CR form the body. If no CR has arrived yet, the parser waits for the next
		// packet.
		while(!buffer.isEmpty() && buffer.get(0) != CR)
		{
			currentMessage.add(buffer.get(0));
			removeBytes(1);
		}
		
		if(!buffer.isEmpty() && buffer.get(0) == CR)
		{
			removeBytes(1);
			evaluateMessage();
		}
	}
	
	private void evaluateMessage()
	{
		// an identify or parameter message was found
		if(currentMessage != null)
		{
			
			CommInterfaceDataPacket data = new CommInterfaceDataPacket(currentMessage);
			
			//TODO enum
			if(type == IDENTIFY)
				propagateIdentify(data);
			else if(type == PARAMETER)
				propagateParameter(data);
			
			currentMessage = null;
			type = 0;
			
			// Leftover bytes, such as the LF after CR, go back through the start search, which
			// discards anything that is not a start byte.
			if(!buffer.isEmpty())
				findMessageStart();
		}
	}
	
	private void propagateIdentify(CommInterfaceDataPacket data)
	{
		try
		{
			IdentifyMessage identify = new IdentifyMessage(data);
			drv.onMessage(identify);
		}
		catch(MessageParsingException e)
		{
			EventBus.publish(e);
			drv.onErroneousMessage();
		}
	}
	
	private void propagateParameter(CommInterfaceDataPacket data)
	{
		try
		{
			ParameterMessage parameter = new ParameterMessage(data);
			drv.onMessage(parameter);
		}
		catch(MessageParsingException e)
		{
			EventBus.publish(e);
			drv.onErroneousMessage();
		}
	}
	
	private void findMessageStart()
	{
		while(!buffer.isEmpty())
		{
			// Needs 4 bytes: 0x58 0x30 CR LF starts an identify message and the whole header is
			// dropped. A 0x20 in second place is removed and the check repeats. With fewer bytes
			// it waits for more data.
			if(buffer.get(0) == 0x58)
			{
				if(buffer.size() >= 4)
				{
					if(buffer.get(1) == 0x30 &&
					buffer.get(2) == CR && buffer.get(3) == LF)
					{
						type = IDENTIFY;
						currentMessage = new ArrayList<Byte>();
						removeBytes(4);
						appendMessage();
					}
					else if(buffer.get(1) == 0x20)
						buffer.remove(1);
					else
						removeBytes(1);
				}
				else
					return;
			}
			else if(buffer.get(0) == 0x3E)
			{					
					if(buffer.size() >= 2)
					{
						if(buffer.get(1) != 0x3E)
						{
							type = PARAMETER;
							currentMessage = new ArrayList<Byte>();
							removeBytes(1);
							appendMessage();
						}
						else if(buffer.size() >= 3)
						{
							// not followed by the reset digit: the first 0x3E starts nothing
							removeBytes(1);
						}
						else
						{
							return;
						}
					}
					else
					{
						return;
					}
			}
			else
			{
				removeBytes(1);
			}
		}	
	}
	
	private void onData()
	{
		if(currentMessage == null)
			findMessageStart();
		else
			appendMessage();
	}
	
	/**
	 * The last two bytes already held are included so that a 0x3E 0x3E 0x30 sequence split across
	 * packets is still found.
	 */
	private boolean resetContained(List<Byte> newBytes)
	{
		ArrayList<Byte> oldBytes = new ArrayList<Byte>();
		ArrayList<Byte> checkBytes = new ArrayList<Byte>();
		
		if(currentMessage != null)
			oldBytes.addAll(currentMessage);
		
		oldBytes.addAll(buffer);
		
		if(oldBytes.size() >= 2)
			checkBytes.add(oldBytes.get(oldBytes.size() - 2));
		
		if(oldBytes.size() >= 1)
			checkBytes.add(oldBytes.get(oldBytes.size() - 1));
		
		checkBytes.addAll(newBytes);
		
		while(!checkBytes.isEmpty())
		{
			if(checkBytes.size() >= 3)
			{
				if(checkBytes.get(0) == 0x3E && checkBytes.get(1) == 0x3E && checkBytes.get(2) == 0x30)
				{
					return true;
				}
			}
			
			checkBytes.remove(0);
		}
		
		return false;
	}
	
	private void removeBytes(int amount)
	{
		for(int i = 0; i < amount; i++)
			buffer.remove(0);
	}
}
