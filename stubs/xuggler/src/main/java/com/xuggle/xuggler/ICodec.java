/*
 * Stand-in for Xuggler (no registry serves it): codec kinds and ids, mapped to FFmpeg's.
 * Own code written from the callers in 001_detection; FFmpeg does the work through JavaCV.
 */
package com.xuggle.xuggler;

import static org.bytedeco.ffmpeg.global.avcodec.AV_CODEC_ID_H264;

/**
 * Codec kinds and codec ids.
 */
public class ICodec {

	/** Media kind of a stream. */
	public enum Type {
		CODEC_TYPE_UNKNOWN, CODEC_TYPE_VIDEO
	}

	/** Codec id, carrying FFmpeg's number. */
	public enum ID {
		CODEC_ID_H264(AV_CODEC_ID_H264);

		private final int ffmpegId;

		ID(int ffmpegId) {
			this.ffmpegId = ffmpegId;
		}

		/** @return FFmpeg's AVCodecID of this codec */
		public int ffmpegId() {
			return ffmpegId;
		}
	}
}
