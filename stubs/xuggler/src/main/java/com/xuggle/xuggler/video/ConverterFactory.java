/*
 * Stand-in for Xuggler (no registry serves it): converters from pictures to Java images; this one knows
 * BGR24 pictures and TYPE_3BYTE_BGR images. Own code written from the callers in 001_detection.
 */
package com.xuggle.xuggler.video;

import com.xuggle.xuggler.IPixelFormat;
import com.xuggle.xuggler.IVideoPicture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

import org.bytedeco.ffmpeg.avutil.AVFrame;

/**
 * Makes converters by name.
 */
public class ConverterFactory {

	/** Converter between BGR24 pictures and TYPE_3BYTE_BGR images. */
	public static final String XUGGLER_BGR_24 = "XUGGLER-BGR-24";

	/**
	 * @param converterDescriptor name of the converter
	 * @param picture a picture of the kind to convert
	 * @return the converter, or null if the name is unknown or the picture is not BGR24
	 */
	public static IConverter createConverter(String converterDescriptor, IVideoPicture picture) {
		if (!XUGGLER_BGR_24.equals(converterDescriptor) || picture.getPixelType() != IPixelFormat.Type.BGR24) {
			return null;
		}
		return new IConverter() {
			@Override
			public BufferedImage toImage(IVideoPicture picture) {
				AVFrame frame = picture.getFrame();
				int rowBytes = frame.width() * 3;
				BufferedImage image = new BufferedImage(frame.width(), frame.height(), BufferedImage.TYPE_3BYTE_BGR);
				byte[] pixels = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
				for (int y = 0; y < frame.height(); y++) {
					frame.data(0).position((long) y * frame.linesize(0)).get(pixels, y * rowBytes, rowBytes);
				}
				return image;
			}
		};
	}
}
