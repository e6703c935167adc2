/*
 * Stand-in for Xuggler (no registry serves it): a media source opened for reading with FFmpeg's
 * libavformat. Own code written from the callers in 001_detection; FFmpeg does the work through JavaCV.
 */
package com.xuggle.xuggler;

import static org.bytedeco.ffmpeg.global.avcodec.av_packet_unref;
import static org.bytedeco.ffmpeg.global.avformat.av_read_frame;
import static org.bytedeco.ffmpeg.global.avformat.avformat_close_input;
import static org.bytedeco.ffmpeg.global.avformat.avformat_find_stream_info;
import static org.bytedeco.ffmpeg.global.avformat.avformat_open_input;
import static org.bytedeco.ffmpeg.global.avutil.av_dict_free;

import java.util.ArrayList;
import java.util.List;

import org.bytedeco.ffmpeg.avformat.AVFormatContext;
import org.bytedeco.ffmpeg.avutil.AVDictionary;
import org.bytedeco.javacpp.PointerPointer;

/**
 * A file, stream or device read packet by packet.
 */
public class IContainer {

	/** How a container is opened; this stand-in reads only. */
	public enum Type {
		READ
	}

	private AVFormatContext context;

	private final List<IStream> streams = new ArrayList<IStream>();

	public static IContainer make() {
		return new IContainer();
	}

	/**
	 * Opens the container.
	 *
	 * @param url file name or device name
	 * @param type READ
	 * @param format input format, or null to let FFmpeg guess it
	 * @param streamsCanBeAddedDynamically not used
	 * @param queryStreamMetaData true to read ahead until the streams' properties are known
	 * @param options options for the input format; those it does not know are ignored
	 * @param optionsNotSet not used
	 * @return 0, or a negative FFmpeg error number
	 */
	public int open(String url, Type type, IContainerFormat format, boolean streamsCanBeAddedDynamically,
			boolean queryStreamMetaData, IMetaData options, IMetaData optionsNotSet) {
		AVFormatContext opened = new AVFormatContext(null);
		AVDictionary dictionary = options == null ? new AVDictionary(null) : options.toDictionary();
		int result = avformat_open_input(opened, url, format == null ? null : format.inputFormat, dictionary);
		av_dict_free(dictionary);
		if (result < 0) {
			return result;
		}
		context = opened;
		if (queryStreamMetaData && (result = avformat_find_stream_info(context, (PointerPointer<?>) null)) < 0) {
			close();
			return result;
		}
		for (int i = 0; i < context.nb_streams(); i++) {
			streams.add(new IStream(context.streams(i)));
		}
		return 0;
	}

	public int getNumStreams() {
		return streams.size();
	}

	public IStream getStream(int index) {
		return streams.get(index);
	}

	/**
	 * @param packet filled with the next packet of any stream
	 * @return 0, or a negative FFmpeg error number at the end or on a read error
	 */
	public int readNextPacket(IPacket packet) {
		av_packet_unref(packet.packet);
		return av_read_frame(context, packet.packet);
	}

	/** @return 0 */
	public int close() {
		if (context != null) {
			avformat_close_input(context);
			context = null;
			streams.clear();
		}
		return 0;
	}
}
