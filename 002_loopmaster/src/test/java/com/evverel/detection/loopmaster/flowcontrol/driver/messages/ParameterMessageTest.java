/*
 * Checks how ParameterMessage turns a packet body into per-channel parameters and how
 * paramsToString turns changed parameters back into write requests. Each test feeds plain text
 * bodies, with no detector attached. The round-trip test parses a generated request again, after
 * stripping its leading '<'.
 */
package com.evverel.detection.loopmaster.flowcontrol.driver.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.evverel.detection.communication.CommInterfaceDataPacket;
import com.evverel.detection.loopmaster.parameter.Parameter;
import com.evverel.detection.loopmaster.parameter.ParameterKey;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class ParameterMessageTest {

	private static ParameterMessage parse(String body) throws MessageParsingException {
		return new ParameterMessage(new CommInterfaceDataPacket(body));
	}

	@Test
	public void oneAndTwoByteValuesOfAChannel() throws Exception {
		// Channel '2' comes first, then id and hex value pairs up to '='. Here 'A' and 0x80 take
		// two hex digits (0F = 15, FF = 255), while 'a' and 0xDD take four (0258 = 600, 1234 =
		// 0x1234).
		ParameterMessage msg = parse("2A0Fa0258\u0080FF\u00DD1234=");

		assertEquals(2, msg.getChannel());
		// keys are compared, not hashed
		Map<ParameterKey, Parameter> p = new TreeMap<ParameterKey, Parameter>(msg.getParameter());
		assertEquals(4, p.size());
		assertEquals(15, p.get(new ParameterKey(2, 'A')).getValue());
		// getSize reports the value's width in bytes, 1 for the two-digit 'A' and 2 for the
		// four-digit 'a'.
		assertEquals(1, p.get(new ParameterKey(2, 'A')).getSize());
		assertEquals(600, p.get(new ParameterKey(2, 'a')).getValue());
		assertEquals(2, p.get(new ParameterKey(2, 'a')).getSize());
		assertEquals(255, p.get(new ParameterKey(2, 0x80)).getValue());
		assertEquals(0x1234, p.get(new ParameterKey(2, 0xDD)).getValue());
	}

	@Test
	public void unknownIdsAndCutValuesAreRejected() {
		// The names of the bodies: the first has a character after A's value that is not a known
		// id, the second gives 'a' only three of its four digits before '=', and the third stops
		// inside A's value with no '='.
		for (String body : new String[] { "1A01001=", "1a025=", "1A0" }) {
			try {
				parse(body);
				fail(body);
			} catch (MessageParsingException expected) {
			}
		}
	}

	@Test
	public void writeRequestsPerChannelKeepTheLowBytesAndParseBack() throws Exception {
		Map<ParameterKey, Parameter> changed = new TreeMap<ParameterKey, Parameter>();
		changed.put(new ParameterKey(1, 'A'), new Parameter('A', 1, 300));
		changed.put(new ParameterKey(1, 'a'), new Parameter('a', 2, 0x1234));
		changed.put(new ParameterKey(2, 'B'), new Parameter('B', 1, 5));
		changed.put(new ParameterKey(3, 'B'), new Parameter('B', 1, 6));

		// With 2 as the second argument, only channels 1 and 2 get a request; the channel 3 entry
		// produces none.
		String[] requests = ParameterMessage.paramsToString(changed, 2);

		// The one-byte 'A' keeps only the low byte of 300 (0x12C becomes 2C), and each channel's
		// parameters share one "<channel...=" request.
		assertArrayEquals(new String[] { "<1A2Ca1234=", "<2B05=" }, requests);
		// substring(1) drops the '<' so the request parses as a received body, which shows that
		// 0x2C, not 300, is what the detector would see.
		Map<ParameterKey, Parameter> back = new TreeMap<ParameterKey, Parameter>(parse(requests[0].substring(1)).getParameter());
		assertEquals(0x2C, back.get(new ParameterKey(1, 'A')).getValue());
		assertEquals(0x1234, back.get(new ParameterKey(1, 'a')).getValue());
	}
}
