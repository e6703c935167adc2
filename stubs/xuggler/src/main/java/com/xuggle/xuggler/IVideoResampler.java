/*
 * Stand-in for Xuggler (no registry serves it): pixel format and size conversion with FFmpeg's
 * libswscale. Own code written from the callers in 001_detection; FFmpeg does the work through JavaCV.
 */
package com.xuggle.xuggler;

import static org.bytedeco.ffmpeg.global.avutil.av_frame_get_buffer;
import static org.bytedeco.ffmpeg.global.swscale.SWS_BILINEAR;
import static org.bytedeco.ffmpeg.global.swscale.sws_getContext;
import static org.bytedeco.ffmpeg.global.swscale.sws_scale;

import org.bytedeco.ffmpeg.avutil.AVFrame;
import org.bytedeco.ffmpeg.swscale.SwsContext;
import org.bytedeco.javacpp.DoublePointer;

/**
 * Converts pictures from one pixel format and size to another.
 */
public class IVideoResampler {

	/** Optional features; this stand-in has them all, as libswscale does. */
	public enum Feature {
		FEATURE_COLORSPACECONVERSION
	}

	private final SwsContext context;

	private final IPixelFormat.Type outputFormat;

	private IVideoResampler(SwsContext context, IPixelFormat.Type outputFormat) {
		this.context = context;
		this.outputFormat = outputFormat;
	}

	public static boolean isSupported(Feature feature) {
		return true;
	}

	/**
	 * @return the resampler, or null if FFmpeg cannot convert between these formats
	 */
	public static IVideoResampler make(int outputWidth, int outputHeight, IPixelFormat.Type outputFmt,
			int inputWidth, int inputHeight, IPixelFormat.Type inputFmt) {
		SwsContext context = sws_getContext(inputWidth, inputHeight, inputFmt.ffmpegId(), outputWidth, outputHeight,
				outputFmt.ffmpegId(), SWS_BILINEAR, null, null, (DoublePointer) null);
		return context == null ? null : new IVideoResampler(context, outputFmt);
	}

	public IPixelFormat.Type getOutputPixelFormat() {
		return outputFormat;
	}

	/**
	 * @param outputPicture picture made with this resampler's output format and size
	 * @param inputPicture complete picture in the input format and size
	 * @return the height of the output picture, or a negative FFmpeg error number
	 */
	public int resample(IVideoPicture outputPicture, IVideoPicture inputPicture) {
		AVFrame out = outputPicture.getFrame();
		AVFrame in = inputPicture.getFrame();
		int result = out.data(0) == null || out.data(0).isNull() ? av_frame_get_buffer(out, 0) : 0;
		if (result >= 0) {
			result = sws_scale(context, in.data(), in.linesize(), 0, in.height(), out.data(), out.linesize());
		}
		outputPicture.complete = result > 0;
		return result;
	}
}
