/*
 * Stand-in for Xuggler (no registry serves it): pixel formats, named as FFmpeg names them.
 * Own code written from the callers in 001_detection; FFmpeg does the work through JavaCV.
 */
package com.xuggle.xuggler;

import static org.bytedeco.ffmpeg.global.avutil.AV_PIX_FMT_NONE;
import static org.bytedeco.ffmpeg.global.avutil.av_get_pix_fmt;
import static org.bytedeco.ffmpeg.global.avutil.av_get_pix_fmt_name;

import java.util.Locale;

import org.bytedeco.javacpp.BytePointer;

/**
 * Pixel formats.
 */
public class IPixelFormat {

	/** Pixel format; each name is FFmpeg's name in capitals, the usual camera and RGB formats. */
	public enum Type {
		NONE, YUV420P, YUYV422, UYVY422, YUV422P, YUV444P, YUVJ420P, YUVJ422P, YUVJ444P, NV12, NV21,
		GRAY8, RGB24, BGR24, RGBA, BGRA, ARGB, ABGR;

		/** @return FFmpeg's AVPixelFormat of this format */
		public int ffmpegId() {
			return this == NONE ? AV_PIX_FMT_NONE : av_get_pix_fmt(name().toLowerCase(Locale.ROOT));
		}

		/**
		 * @param ffmpegId FFmpeg's AVPixelFormat
		 * @return the format of that number, NONE for one not listed here
		 */
		public static Type of(int ffmpegId) {
			BytePointer name = av_get_pix_fmt_name(ffmpegId);
			if (name == null || name.isNull()) {
				return NONE;
			}
			try {
				return valueOf(name.getString().toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException e) {
				return NONE;
			}
		}
	}
}
