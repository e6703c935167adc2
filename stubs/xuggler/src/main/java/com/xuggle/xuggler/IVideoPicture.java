/*
 * Stand-in for Xuggler (no registry serves it): one raw picture, an FFmpeg AVFrame.
 * Own code written from the callers in 001_detection; FFmpeg does the work through JavaCV.
 */
package com.xuggle.xuggler;

import static org.bytedeco.ffmpeg.global.avutil.av_frame_alloc;
import static org.bytedeco.ffmpeg.global.avutil.av_frame_free;

import org.bytedeco.ffmpeg.avutil.AVFrame;

/**
 * A decoded or resampled picture; its native memory is freed once the picture is unreachable.
 */
public class IVideoPicture {

	private final AVFrame frame;

	boolean complete;

	private IVideoPicture(AVFrame frame) {
		this.frame = frame;
		IPacket.CLEANER.register(this, () -> av_frame_free(frame));
	}

	/**
	 * @param format pixel format
	 * @param width width in pixels
	 * @param height height in pixels
	 * @return an empty picture that a decoder or resampler fills
	 */
	public static IVideoPicture make(IPixelFormat.Type format, int width, int height) {
		AVFrame frame = av_frame_alloc();
		frame.format(format.ffmpegId());
		frame.width(width);
		frame.height(height);
		return new IVideoPicture(frame);
	}

	public boolean isComplete() {
		return complete;
	}

	public int getWidth() {
		return frame.width();
	}

	public int getHeight() {
		return frame.height();
	}

	public IPixelFormat.Type getPixelType() {
		return IPixelFormat.Type.of(frame.format());
	}

	/** @return the FFmpeg frame holding the pixels (this stand-in's own, for its converter) */
	public AVFrame getFrame() {
		return frame;
	}
}
