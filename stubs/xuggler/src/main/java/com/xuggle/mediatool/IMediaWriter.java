/*
 * Stand-in for Xuggler (no registry serves it): writes Java images into a video file.
 * Own code written from the callers in 001_detection.
 */
package com.xuggle.mediatool;

import com.xuggle.xuggler.ICodec;

import java.awt.image.BufferedImage;
import java.util.concurrent.TimeUnit;

/**
 * Writes images as a video stream into a media file.
 */
public interface IMediaWriter {

	/**
	 * Adds the video stream and opens the file.
	 *
	 * @param inputIndex index the images are given with
	 * @param streamId not used
	 * @param codecId codec of the stream
	 * @param width width of the video
	 * @param height height of the video
	 * @return index of the new stream
	 */
	int addVideoStream(int inputIndex, int streamId, ICodec.ID codecId, int width, int height);

	/**
	 * Encodes one image.
	 *
	 * @param streamIndex index the stream was added with
	 * @param image image of any type and size
	 * @param timeStamp time of the image from the start of the video
	 * @param timeUnit unit of the time stamp
	 */
	void encodeVideo(int streamIndex, BufferedImage image, long timeStamp, TimeUnit timeUnit);

	/** Writes what is still buffered and closes the file. */
	void close();
}
