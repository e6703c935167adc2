/*
 * Parses a space-separated identify reply into type, serial, language, software version and date,
 * and an optional loop configuration; the other constructor takes these values directly.
 * MessageParser builds it from the bytes between the identify header and CR, then passes it to the
 * driver.
 */
package com.evverel.detection.loopmaster.flowcontrol.driver.messages;

import com.evverel.detection.communication.CommInterfaceDataPacket;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.util.StringTokenizer;

public class IdentifyMessage extends DetectorMessage
{
	public static final String BLANK_DETECTOR = "BLANK_DETECTOR";
	
	private String type;
	private int serial;
	private String language;
	private String softwareVersion;
	private String softwareDate;
	private String loopConfiguration;
	
	public IdentifyMessage(String type, int serial, String language, String softwareVersion, String softwareDate, String loopConfiguration)
	{
		this.type = type;
		this.serial = serial;
		this.language = language;
		this.softwareVersion = softwareVersion;
		this.softwareDate = softwareDate;
		this.loopConfiguration = loopConfiguration;
	}
	
	public IdentifyMessage(CommInterfaceDataPacket data) throws MessageParsingException
	{
		StringTokenizer tokenizer = new StringTokenizer(data.getDataAsString(), " ");
		int tokenCount = tokenizer.countTokens();
		
		// Five tokens carry a one-token date, seven a three-token date, and eight add a loop
		// configuration token after the date.
		if(!(tokenCount == 5 || tokenCount == 7 || tokenCount == 8))
			throw new MessageParsingException();
		
		try
		{
			type = tokenizer.nextToken();
			
			try
			{
				// The first two characters of the serial token are skipped; a non-numeric
				// remainder marks the unit as blank with serial -1 instead of failing.
				serial = Integer.parseInt(tokenizer.nextToken().substring(2));
			}
			catch(NumberFormatException nfe)
			{
				serial = -1;
				type = BLANK_DETECTOR;
			}
			
			language = tokenizer.nextToken();
			ResourceLoader loader = ResourceLoader.getInstance();
			
			// Known codes become localized names from the resource loader; any other code is kept
			// as received.
			if(language.equals("D"))
				language = loader.getString("General", "German");
			else if(language.equals("E"))
				language = loader.getString("General", "English");
			else if(language.equals("F"))
				language = loader.getString("General", "French");
			else if(language.equals("NL"))
				language = loader.getString("General", "Dutch");
			
			softwareVersion = tokenizer.nextToken();
			
			
			if(tokenCount == 5){
				softwareDate = tokenizer.nextToken();
			}
			else{
				softwareDate = tokenizer.nextToken() + " " + tokenizer.nextToken() + " " + tokenizer.nextToken();
			}
			
			// Stays null unless there are eight tokens; a leading LC prefix is stripped.
			String tempLoopConfiguration = null;
			if (tokenCount == 8){
				tempLoopConfiguration = tokenizer.nextToken();
				
				if (tempLoopConfiguration.startsWith("LC")){
					tempLoopConfiguration = tempLoopConfiguration.substring(2);
				}
			}
			
			this.loopConfiguration = tempLoopConfiguration;
		}
		catch(Exception ex)
		{
			// Any other failure, such as a serial token shorter than two characters, is rethrown
			// with its cause kept.
			throw new MessageParsingException(ex);
		}
	}
	
	public String	getLanguage()
	{
		return language;
	}
	
	public int getSerial()
	{
		return serial;
	}
	
	public String getSoftwareDate()
	{
		return softwareDate;
	}
	
	public String getSoftwareVersion()
	{
		return softwareVersion;
	}
	
	public String getType()
	{
		return type;
	}
	
	public String getLoopConfiguration()
	{
		return loopConfiguration;
	}
	
}
