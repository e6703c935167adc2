/*
 * Tests ImageUtils: a saved screenshot carries the name built from its time and reads back at its
 * size, and conversion keeps pixel colours.
 */
package com.evverel.detection.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void screenshotIsNamedByItsTime() throws Exception {
		// The calendar uses the default time zone, as does the SimpleDateFormat in saveImage, so
		// the fields reappear unchanged in the name.
		Calendar time = new GregorianCalendar(2024, Calendar.JANUARY, 31, 23, 59, 58);
		// The SSS field pads 42 milliseconds to "042".
		time.set(Calendar.MILLISECOND, 42);
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_3BYTE_BGR);

		File file = ImageUtils.saveImage(image, time.getTime(), tmp.getRoot());

		assertEquals(new File(tmp.getRoot(), "screenshot_20240131_235958_042.jpg"), file);
		// Reading the file back proves a decodable JPEG of the same 64 by 48 size.
		BufferedImage read = ImageIO.read(file);
		assertEquals(64, read.getWidth());
		assertEquals(48, read.getHeight());
	}

	@Test
	public void convertToTypeKeepsPixelsAndReturnsImageOfThatTypeAsIs() {
		BufferedImage rgb = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		rgb.setRGB(0, 0, 0x123456);
		rgb.setRGB(1, 0, 0xff0000);

		BufferedImage bgr = ImageUtils.convertToType(rgb, BufferedImage.TYPE_3BYTE_BGR);

		assertEquals(BufferedImage.TYPE_3BYTE_BGR, bgr.getType());
		// getRGB returns ARGB with an opaque alpha byte, so the mask compares only the colour;
		// 8-bit BGR channels hold these values exactly.
		assertEquals(0x123456, bgr.getRGB(0, 0) & 0xffffff);
		assertEquals(0xff0000, bgr.getRGB(1, 0) & 0xffffff);
		// An image already of the wanted type is returned itself, not copied.
		assertSame(bgr, ImageUtils.convertToType(bgr, BufferedImage.TYPE_3BYTE_BGR));
	}
}
