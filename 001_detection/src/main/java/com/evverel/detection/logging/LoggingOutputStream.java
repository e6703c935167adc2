package com.evverel.detection.logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An output stream that logs each completed line to a logger at a fixed level.
 */
public class LoggingOutputStream extends ByteArrayOutputStream {

	private final Logger logger;
	private final Level level;

	public LoggingOutputStream(Logger logger, Level level) throws IOException {
		this.logger = logger;
		this.level = level;
	}

	@Override
	public synchronized void write(int b) {
		if (b == '\n') {
			logLine();
		} else {
			super.write(b);
		}
	}

	@Override
	public synchronized void write(byte[] b, int off, int len) {
		for (int i = off; i < off + len; i++) {
			write(b[i]);
		}
	}

	/**
	 * Logs what is left of an unfinished line.
	 */
	@Override
	public synchronized void close() {
		if (size() > 0) {
			logLine();
		}
	}

	private void logLine() {
		String line = toString();
		reset();
		if (line.endsWith("\r")) {
			line = line.substring(0, line.length() - 1);
		}
		logger.log(level, line);
	}
}
