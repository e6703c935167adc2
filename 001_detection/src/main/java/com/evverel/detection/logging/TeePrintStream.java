package com.evverel.detection.logging;

import java.io.PrintStream;

/**
 * A print stream that writes everything to two streams.
 */
public class TeePrintStream extends PrintStream {

	private final PrintStream second;

	public TeePrintStream(PrintStream first, PrintStream second) {
		super(first);
		this.second = second;
	}

	@Override
	public void write(int b) {
		super.write(b);
		second.write(b);
	}

	@Override
	public void write(byte[] buf, int off, int len) {
		super.write(buf, off, len);
		second.write(buf, off, len);
	}

	@Override
	public void flush() {
		super.flush();
		second.flush();
	}

	/**
	 * Closes only the second stream; the first one belongs to the caller.
	 */
	@Override
	public void close() {
		flush();
		second.close();
	}
}
