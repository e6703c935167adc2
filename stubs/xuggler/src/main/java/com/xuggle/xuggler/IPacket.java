/*
 * Stand-in for Xuggler (no registry serves it): one compressed packet, an FFmpeg AVPacket.
 * Own code written from the callers in 001_detection; FFmpeg does the work through JavaCV.
 */
package com.xuggle.xuggler;

import static org.bytedeco.ffmpeg.global.avcodec.av_packet_alloc;
import static org.bytedeco.ffmpeg.global.avcodec.av_packet_free;

import java.lang.ref.Cleaner;

import org.bytedeco.ffmpeg.avcodec.AVPacket;

/**
 * A packet read from a container; its native memory is freed once the packet is unreachable.
 */
public class IPacket {

	static final Cleaner CLEANER = Cleaner.create();

	final AVPacket packet;

	private IPacket(AVPacket packet) {
		this.packet = packet;
		CLEANER.register(this, () -> av_packet_free(packet));
	}

	public static IPacket make() {
		return new IPacket(av_packet_alloc());
	}

	public int getStreamIndex() {
		return packet.stream_index();
	}

	public int getSize() {
		return packet.size();
	}
}
