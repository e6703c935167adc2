/*
 * Stand-in for Xuggler (no registry serves it): one stream of an IContainer.
 * Own code written from the callers in 001_detection; FFmpeg does the work through JavaCV.
 */
package com.xuggle.xuggler;

import org.bytedeco.ffmpeg.avformat.AVStream;

/**
 * A stream of a container, with the coder that decodes it.
 */
public class IStream {

	private final IStreamCoder coder;

	IStream(AVStream stream) {
		coder = new IStreamCoder(stream);
	}

	public IStreamCoder getStreamCoder() {
		return coder;
	}
}
