/*
 * Stand-in for Xuggler (no registry serves it): the input format of a container, FFmpeg's demuxer or
 * capture device (e.g. "v4l2", "vfwcap", "lavfi"). Own code written from the callers in 001_detection;
 * FFmpeg does the work through JavaCV.
 */
package com.xuggle.xuggler;

import static org.bytedeco.ffmpeg.global.avdevice.avdevice_register_all;
import static org.bytedeco.ffmpeg.global.avformat.av_find_input_format;

import org.bytedeco.ffmpeg.avformat.AVInputFormat;

/**
 * Chooses how a container is read.
 */
public class IContainerFormat {

	static {
		// makes the capture devices known as input formats
		avdevice_register_all();
	}

	AVInputFormat inputFormat;

	public static IContainerFormat make() {
		return new IContainerFormat();
	}

	/**
	 * @param shortName FFmpeg's name of the demuxer or device
	 * @return 0, or -1 if FFmpeg knows no such input format
	 */
	public int setInputFormat(String shortName) {
		inputFormat = av_find_input_format(shortName);
		return inputFormat == null ? -1 : 0;
	}
}
