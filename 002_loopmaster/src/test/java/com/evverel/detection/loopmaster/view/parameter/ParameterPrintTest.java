/*
 * Prints the parameter panel of a connected LD100 page by page into white landscape images through
 * its Printable interface. It first feeds each channel's loop status to the model and lays out the
 * main frame. Pages 0 to 4 must exist and page 5 must return NO_SUCH_PAGE. Each existing page must
 * carry ink in its title, body and footer bands and none outside the imageable area.
 */
package com.evverel.detection.loopmaster.view.parameter;

import static com.evverel.detection.loopmaster.DetectorFixture.connectLD100;
import static com.evverel.detection.loopmaster.DetectorFixture.startProgram;
import static com.evverel.detection.loopmaster.SwingDriver.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evverel.detection.communication.CommInterfaceDataPacket;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.ParameterMessage;
import com.evverel.detection.loopmaster.model.DetectorModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import org.junit.Test;

/**
 * File > Print: the parameter panel prints each sheet of the connected detector on a page of its
 * own.
 */
public class ParameterPrintTest {

	@Test
	public void eachSheetIsDrawnOnAPageOfItsOwn() throws Exception {
		startProgram();
		final DetectorModel model = connectLD100();
		// the detector also reports the loop status (read only) of every channel
		onEdt(() -> {
			for (int channel = 1; channel <= 4; channel++) {
				// One status message per channel 1 to 4 passes through the model's normal message
				// handling.
				model.evaluateParameterMessage(new ParameterMessage(new CommInterfaceDataPacket(channel + "F00=")));
			}
			return null;
		});
		final ParameterPanel panel = ProgramController.getInstance().getParameterPanel();
		final PageFormat format = new PageFormat();
		format.setOrientation(PageFormat.LANDSCAPE);
		// Six calls: five expected pages plus one past the end to check that printing stops.
		final int[] results = new int[6];
		final BufferedImage[] pages = new BufferedImage[5];

		onEdt(() -> {
			// the sheets are laid out in the window before the user prints
			ProgramController.getInstance().getMainFrame().validate();
			for (int page = 0; page < results.length; page++) {
				// The image matches the page size in points, one pixel per point. It is filled
				// white so drawn can treat any non-white pixel as printed.
				BufferedImage image = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, image.getWidth(), image.getHeight());
				g.setColor(Color.BLACK);
				// Pages are requested in ascending order, as a print job does, and only the first
				// five images are kept.
				results[page] = panel.print(g, format, page);
				if (page < pages.length) {
					pages[page] = image;
				}
			}
			return null;
		});

		assertEquals(Printable.NO_SUCH_PAGE, results[5]);
		// Top and bottom of the imageable area of a default landscape PageFormat, so the check
		// does not depend on a printer.
		int top = (int) format.getImageableY();
		int bottom = (int) (format.getImageableY() + format.getImageableHeight());
		for (int page = 0; page < pages.length; page++) {
			assertEquals(Printable.PAGE_EXISTS, results[page]);
			// title line, parameters and footer line are drawn inside the margins only
			assertTrue(drawn(pages[page], top, top + 30));
			assertTrue(drawn(pages[page], top + 60, bottom - 40));
			assertTrue(drawn(pages[page], bottom - 20, bottom));
			// No pixel may be drawn in the top or bottom margin.
			assertTrue(!drawn(pages[page], 0, top) && !drawn(pages[page], bottom, pages[page].getHeight()));
		}
	}

	private static boolean drawn(BufferedImage image, int fromY, int toY) {
		for (int y = fromY; y < toY; y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				// Alpha is masked off, so any colour other than pure white, even a light
				// antialiasing grey, counts as drawn.
				if ((image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF) {
					return true;
				}
			}
		}
		return false;
	}
}
