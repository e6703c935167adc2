package com.evverel.detection.video;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

/**
 * Helpers for the webcam images: converting them to another image type and
 * saving them as screenshot files.
 */
public class ImageUtils {

	/**
	 * Screenshots are named by the time of their image, e.g. "screenshot_20240131_235959_042.jpg".
	 */
	private static final String SCREENSHOT_PATTERN = "'screenshot'_yyyyMMdd_HHmmss_SSS'.jpg'";

	/**
	 * Returns the image as an image of the given type.
	 * 
	 * @param image source image
	 * @param type one of the BufferedImage.TYPE_* constants
	 * @return the image itself if it has the type already, else a converted copy
	 */
	public static BufferedImage convertToType(BufferedImage image, int type) {
		if (image.getType() == type) {
			return image;
		}
		BufferedImage converted = new BufferedImage(image.getWidth(), image.getHeight(), type);
		Graphics2D g = converted.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return converted;
	}

	/**
	 * Saves the image as JPEG file into the given directory, named by the given time.
	 * 
	 * @param image image to save
	 * @param time time of the image
	 * @param dir existing directory for the file
	 * @return the written file, or null if it could not be written
	 */
	public static File saveImage(BufferedImage image, Date time, File dir) {
		File file = new File(dir, new SimpleDateFormat(SCREENSHOT_PATTERN).format(time));
		try {
			if (ImageIO.write(image, "jpg", file)) {
				return file;
			}
			System.err.println("No JPEG writer for screenshot " + file);
		} catch (IOException e) {
			System.err.println("Could not save screenshot " + file + ": " + e.getMessage());
		}
		return null;
	}
}
