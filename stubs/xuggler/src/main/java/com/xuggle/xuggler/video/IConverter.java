/*
 * Stand-in for Xuggler (no registry serves it): turns pictures into Java images.
 * Own code written from the callers in 001_detection.
 */
package com.xuggle.xuggler.video;

import com.xuggle.xuggler.IVideoPicture;

import java.awt.image.BufferedImage;

/**
 * Turns pictures into Java images.
 */
public interface IConverter {

	/**
	 * @param picture complete picture in this converter's pixel format
	 * @return a new image holding a copy of the picture's pixels
	 */
	BufferedImage toImage(IVideoPicture picture);
}
