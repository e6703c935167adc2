/*
 * Parses single identify lines. The cases cover space-separated forms of eight, seven and five
 * tokens, a serial field that is not a number, and lines that must raise MessageParsingException.
 * Language codes E and NL come back as bundle texts, while PL is kept as given.
 */
package com.evverel.detection.loopmaster.flowcontrol.driver.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.evverel.detection.communication.CommInterfaceDataPacket;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import org.junit.Test;

public class IdentifyMessageTest {

	private static IdentifyMessage identify(String line) throws MessageParsingException {
		return new IdentifyMessage(new CommInterfaceDataPacket(line));
	}

	@Test
	public void eightSevenAndFiveTokenForms() throws Exception {
		IdentifyMessage eight = identify("LD100 SN123456 E V2.10 Mar 14 2024 LC121");
		assertEquals("LD100", eight.getType());
		assertEquals(123456, eight.getSerial());
		assertEquals(ResourceLoader.getInstance().getString("General", "English"), eight.getLanguage());
		assertEquals("V2.10", eight.getSoftwareVersion());
		assertEquals("Mar 14 2024", eight.getSoftwareDate());
		// In the eight-token form the last token gives the loop configuration with LC taken off.
		assertEquals("121", eight.getLoopConfiguration());

		IdentifyMessage seven = identify("LD200 SN000042 NL V1.0 Jan 02 2020");
		assertEquals(42, seven.getSerial());
		assertEquals(ResourceLoader.getInstance().getString("General", "Dutch"), seven.getLanguage());
		assertEquals("Jan 02 2020", seven.getSoftwareDate());
		// The seven-token form carries no loop configuration, so it is null.
		assertNull(seven.getLoopConfiguration());

		IdentifyMessage five = identify("LD300 SN000001 PL V3 2021-06-30");
		assertEquals("PL", five.getLanguage());
		assertEquals("2021-06-30", five.getSoftwareDate());
		// Eight tokens with a last token without LC: the token is kept whole as 2.
		assertEquals("2", identify("LD300 SN000001 D V3 Jun 30 2021 2").getLoopConfiguration());
	}

	@Test
	public void serialThatIsNoNumberMarksABlankDetector() throws Exception {
		IdentifyMessage blank = identify("LD100 SN?????? E V2.10 Mar 14 2024 LC121");
		assertEquals(IdentifyMessage.BLANK_DETECTOR, blank.getType());
		// A blank detector gets the type constant and serial -1.
		assertEquals(-1, blank.getSerial());
	}

	@Test
	public void otherTokenCountsAndShortSerialsAreRejected() {
		// Six tokens with serial SN1, seven tokens with the too short serial S, and a single
		// token: each must be rejected.
		for (String line : new String[] { "LD100 SN1 E V1 Mar 14", "LD100 S E V1 Mar 14 2024", "LD100" }) {
			try {
				identify(line);
				fail(line);
			} catch (MessageParsingException expected) {
			}
		}
	}
}
