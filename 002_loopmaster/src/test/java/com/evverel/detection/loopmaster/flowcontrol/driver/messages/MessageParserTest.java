/*
 * Feeds the CommunicationDriver's parser with a text cut into packets of a chosen size and checks
 * which messages and how many erroneous answers reach it. The cases cover framing across packet
 * borders, a reset sequence split over packets, a doubled start byte and malformed answers. Each
 * count follows from the lines: echoed X0 and P1 lines and the D1 line yield no message.
 */
package com.evverel.detection.loopmaster.flowcontrol.driver.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evverel.detection.communication.CommInterfaceDataPacket;
import com.evverel.detection.loopmaster.flowcontrol.driver.CommunicationDriver;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.parameter.Parameter;
import com.evverel.detection.loopmaster.parameter.ParameterKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventBus;
import org.junit.Test;

/**
 * The driver's own parser fed with packets as the serial interface publishes them; the driver
 * records what the parser hands on.
 */
public class MessageParserTest {

	/**
	 * Only the two callbacks are replaced, and the constructor gets a new PreferencesModel with
	 * null for its other two arguments.
	 */
	private static class RecordingDriver extends CommunicationDriver {
		final List<DetectorMessage> messages = new ArrayList<DetectorMessage>();
		int erroneous;

		RecordingDriver() {
			super(null, new PreferencesModel(), null);
		}

		@Override
		public void onMessage(DetectorMessage msg) {
			messages.add(msg);
		}

		@Override
		public void onErroneousMessage() {
			erroneous++;
		}
	}

	/**
	 * JUnit makes a new instance for each test, so each test gets its own driver with empty lists
	 * and counts.
	 */
	private final RecordingDriver driver = new RecordingDriver();

	private void receive(String data, int packetSize) throws Exception {
		// The text is cut into pieces of packetSize characters with a shorter last piece: 10
		// characters at size 4 give 4, 4 and 2.
		for (int i = 0; i < data.length(); i += packetSize) {
			EventBus.publish(new CommInterfaceDataPacket(data.substring(i, Math.min(data.length(), i + packetSize))));
		}
		// the EventBus delivers on the event dispatch thread
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@Test
	public void echoedRequestsAndAnswersAreFramedAcrossPacketBorders() throws Exception {
		// Packets of three characters split the CR CR LF after the identify line and the = CR that
		// ends the parameter block starting with >.
		receive("\r\nX0\r\nLD100 SN123456 E V2.10 Mar 14 2024 LC121\r\r\nP1\r\n>1A01a0258=\rD1 00001 12:00:00 052km/h 04.3m\r\n", 3);

		assertEquals(2, driver.messages.size());
		IdentifyMessage identify = (IdentifyMessage) driver.messages.get(0);
		assertEquals(123456, identify.getSerial());
		assertEquals("121", identify.getLoopConfiguration());
		ParameterMessage parameters = (ParameterMessage) driver.messages.get(1);
		assertEquals(1, parameters.getChannel());
		Map<ParameterKey, Parameter> values = new TreeMap<ParameterKey, Parameter>(parameters.getParameter());
		assertEquals(1, values.get(new ParameterKey(1, 'A')).getValue());
		// The test expects field 01 of key 1 A to read as 1 and field 0258 of key 1 a to read as
		// 600.
		assertEquals(600, values.get(new ParameterKey(1, 'a')).getValue());
		assertEquals(0, driver.erroneous);
	}

	@Test
	public void resetSequenceSplitOverPacketsDropsThePartialMessage() throws Exception {
		receive("P1\r\n>1A0", 20);
		receive(">", 1);
		receive(">0\r\n", 4);
		// The partial block >1A0 is followed by > and >0 in packets of their own; the driver gets
		// a ResetMessage in its place, and the following identify line is still parsed.
		receive("X0\r\nLD100 SN000007 E V2.10 Mar 14 2024 LC2\r", 10);

		assertEquals(2, driver.messages.size());
		assertTrue(driver.messages.get(0) instanceof ResetMessage);
		assertEquals(7, ((IdentifyMessage) driver.messages.get(1)).getSerial());
	}

	@Test
	public void doubledStartByteWithoutResetDigitDoesNotStopTheParser() throws Exception {
		// The second > is followed by 1, not a reset digit, so parsing goes on with the block for
		// channel 1 and then the identify line.
		receive(">>1A01=\r\nX0\r\nLD100 SN000009 E V2.10 Mar 14 2024 LC2\r", 4);

		assertEquals(2, driver.messages.size());
		assertEquals(1, ((ParameterMessage) driver.messages.get(0)).getChannel());
		assertEquals(9, ((IdentifyMessage) driver.messages.get(1)).getSerial());
	}

	@Test
	public void malformedAnswersAreReportedAsErroneous() throws Exception {
		receive("X0\r\nLD100 SN1\r>1A0=\r", 5);

		assertEquals(0, driver.messages.size());
		// Both the identify line with serial SN1 and the block >1A0= count as erroneous, and
		// nothing is passed on as a message.
		assertEquals(2, driver.erroneous);
	}
}
