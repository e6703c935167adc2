/*
 * Stand-in for Xuggler (no registry serves it): the decoder of a stream, FFmpeg's libavcodec.
 * Own code written from the callers in 001_detection; FFmpeg does the work through JavaCV.
 */
package com.xuggle.xuggler;

import static org.bytedeco.ffmpeg.global.avcodec.avcodec_alloc_context3;
import static org.bytedeco.ffmpeg.global.avcodec.avcodec_find_decoder;
import static org.bytedeco.ffmpeg.global.avcodec.avcodec_free_context;
import static org.bytedeco.ffmpeg.global.avcodec.avcodec_open2;
import static org.bytedeco.ffmpeg.global.avcodec.avcodec_parameters_to_context;
import static org.bytedeco.ffmpeg.global.avcodec.avcodec_receive_frame;
import static org.bytedeco.ffmpeg.global.avcodec.avcodec_send_packet;
import static org.bytedeco.ffmpeg.global.avutil.AVERROR_DECODER_NOT_FOUND;
import static org.bytedeco.ffmpeg.global.avutil.AVERROR_EAGAIN;
import static org.bytedeco.ffmpeg.global.avutil.AVMEDIA_TYPE_VIDEO;

import org.bytedeco.ffmpeg.avcodec.AVCodec;
import org.bytedeco.ffmpeg.avcodec.AVCodecContext;
import org.bytedeco.ffmpeg.avcodec.AVCodecParameters;
import org.bytedeco.ffmpeg.avformat.AVStream;
import org.bytedeco.ffmpeg.avutil.AVDictionary;

/**
 * Decodes the packets of one stream.
 */
public class IStreamCoder {

	private final AVStream stream;

	private AVCodecContext context;

	IStreamCoder(AVStream stream) {
		this.stream = stream;
	}

	public ICodec.Type getCodecType() {
		return stream.codecpar().codec_type() == AVMEDIA_TYPE_VIDEO ? ICodec.Type.CODEC_TYPE_VIDEO
				: ICodec.Type.CODEC_TYPE_UNKNOWN;
	}

	/**
	 * Opens the stream's decoder.
	 *
	 * @param options not used
	 * @param optionsNotSet not used
	 * @return 0, or a negative FFmpeg error number
	 */
	public int open(IMetaData options, IMetaData optionsNotSet) {
		AVCodecParameters parameters = stream.codecpar();
		AVCodec codec = avcodec_find_decoder(parameters.codec_id());
		if (codec == null) {
			return AVERROR_DECODER_NOT_FOUND;
		}
		context = avcodec_alloc_context3(codec);
		int result = avcodec_parameters_to_context(context, parameters);
		if (result >= 0) {
			context.pkt_timebase(stream.time_base());
			result = avcodec_open2(context, codec, (AVDictionary) null);
		}
		if (result < 0) {
			close();
		}
		return result;
	}

	public IPixelFormat.Type getPixelType() {
		return IPixelFormat.Type.of(context != null ? context.pix_fmt() : stream.codecpar().format());
	}

	public int getWidth() {
		return stream.codecpar().width();
	}

	public int getHeight() {
		return stream.codecpar().height();
	}

	/**
	 * Decodes the packet as a whole; the picture is complete if the decoder gave one out for it.
	 *
	 * @param picture filled with the decoded picture
	 * @param packet packet of this stream
	 * @param offset bytes of the packet already consumed
	 * @return the bytes consumed, or a negative FFmpeg error number
	 */
	public int decodeVideo(IVideoPicture picture, IPacket packet, int offset) {
		int result = avcodec_send_packet(context, packet.packet);
		if (result < 0) {
			return result;
		}
		result = avcodec_receive_frame(context, picture.getFrame());
		picture.complete = result >= 0;
		if (result < 0 && result != AVERROR_EAGAIN()) {
			return result;
		}
		return packet.getSize() - offset;
	}

	/** @return 0 */
	public int close() {
		if (context != null) {
			avcodec_free_context(context);
			context = null;
		}
		return 0;
	}
}
