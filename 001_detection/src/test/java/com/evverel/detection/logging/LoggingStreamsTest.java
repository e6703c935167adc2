/*
 * Joins a TeePrintStream writing to a console buffer with a LoggingOutputStream feeding an
 * anonymous logger. A handler collects every record, so the test can check that the console gets
 * the raw text and the logger one record per completed line.
 */
package com.evverel.detection.logging;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class LoggingStreamsTest {

	@Test
	public void teeWritesBothStreamsAndLoggerGetsEachCompletedLine() throws IOException {
		final List<LogRecord> records = new ArrayList<LogRecord>();
		Logger logger = Logger.getAnonymousLogger();
		// Without this the records would also reach the parent handlers and print to the console.
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				records.add(record);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});

		ByteArrayOutputStream console = new ByteArrayOutputStream();
		PrintStream tee = new TeePrintStream(new PrintStream(console, true),
				new PrintStream(new LoggingOutputStream(logger, StdOutErrLevel.STDERR), true));

		tee.print("first ");
		assertEquals(0, records.size());
		tee.println("line");
		tee.print("second\r\nunfinished");
		// "first line" and "second" are complete; "unfinished" is still buffered without a
		// newline.
		assertEquals(2, records.size());
		// Closing the tee closes the logging stream, whose close logs the buffered rest as the
		// third record.
		tee.close();

		assertEquals("first line" + System.lineSeparator() + "second\r\nunfinished", console.toString());
		assertEquals(3, records.size());
		assertEquals("first line", records.get(0).getMessage());
		// The "\r" of the "\r\n" ending is stripped from the message.
		assertEquals("second", records.get(1).getMessage());
		assertEquals("unfinished", records.get(2).getMessage());
		assertEquals(StdOutErrLevel.STDERR, records.get(0).getLevel());
	}
}
