/*
 * Stand-in for Xuggler (no registry serves it): an FFmpeg error number and its text.
 * Own code written from the callers in 001_detection; FFmpeg does the work through JavaCV.
 */
package com.xuggle.xuggler;

import static org.bytedeco.ffmpeg.global.avutil.AV_ERROR_MAX_STRING_SIZE;
import static org.bytedeco.ffmpeg.global.avutil.av_strerror;

import org.bytedeco.javacpp.BytePointer;

/**
 * An error returned by one of the stand-in's calls (a negative FFmpeg error number).
 */
public class IError {

	private final int errorNumber;

	private IError(int errorNumber) {
		this.errorNumber = errorNumber;
	}

	public static IError make(int errorNumber) {
		return new IError(errorNumber);
	}

	/** @return FFmpeg's description of the error */
	public String getDescription() {
		BytePointer text = new BytePointer(AV_ERROR_MAX_STRING_SIZE);
		av_strerror(errorNumber, text, AV_ERROR_MAX_STRING_SIZE);
		// the text ends at its NUL byte, before the end of the buffer
		return text.limit(0).getString();
	}
}
