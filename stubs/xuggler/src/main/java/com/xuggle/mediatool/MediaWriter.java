/*
 * Stand-in for Xuggler (no registry serves it): the media writer, encoding with FFmpeg through JavaCV's
 * FFmpegFrameRecorder. Own code written from the callers in 001_detection.
 */
package com.xuggle.mediatool;

import static org.bytedeco.ffmpeg.global.avutil.AV_PIX_FMT_YUV420P;

import com.xuggle.xuggler.ICodec;

import java.awt.image.BufferedImage;
import java.util.concurrent.TimeUnit;

import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.FrameRecorder;
import org.bytedeco.javacv.Java2DFrameConverter;

/**
 * Writes one video stream; time stamps are kept to the millisecond.
 */
class MediaWriter implements IMediaWriter {

	/** Time base of the written stream: one tick a millisecond. */
	private static final int TICKS_PER_SECOND = 1000;

	private final String url;

	private final Java2DFrameConverter converter = new Java2DFrameConverter();

	private FFmpegFrameRecorder recorder;

	MediaWriter(String url) {
		this.url = url;
	}

	@Override
	public int addVideoStream(int inputIndex, int streamId, ICodec.ID codecId, int width, int height) {
		recorder = new FFmpegFrameRecorder(url, width, height);
		recorder.setVideoCodec(codecId.ffmpegId());
		recorder.setPixelFormat(AV_PIX_FMT_YUV420P);
		recorder.setFrameRate(TICKS_PER_SECOND);
		try {
			recorder.start();
		} catch (FrameRecorder.Exception e) {
			throw new IllegalStateException("could not open " + url, e);
		}
		return 0;
	}

	@Override
	public void encodeVideo(int streamIndex, BufferedImage image, long timeStamp, TimeUnit timeUnit) {
		// a frame gets its own time unless that is not after the previous frame's
		long tick = timeUnit.toMillis(timeStamp);
		if (tick > recorder.getFrameNumber()) {
			recorder.setFrameNumber((int) tick);
		}
		try {
			recorder.record(converter.convert(image));
		} catch (FrameRecorder.Exception e) {
			throw new IllegalStateException("could not encode into " + url, e);
		}
	}

	@Override
	public void close() {
		try {
			recorder.close();
		} catch (FrameRecorder.Exception e) {
			throw new IllegalStateException("could not close " + url, e);
		}
	}
}
