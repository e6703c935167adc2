package com.evverel.detection.video;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A JComponent, that is used to display a previously set Image within a Swing application.<br>
 * 
 */
public class ImageComponent extends JComponent {
	
	private Image image;
	
	private Dimension scale;
	
	/**
	 * Constructor
	 * @param x horizontal part of the aspect ratio
	 * @param y vertical part of the aspect ratio
	 */
	public ImageComponent(int x, int y) {
		// Both parts must be non-zero, paint divides by them.
		this.scale = new Dimension(x,y);
	}
	
	/**
	 * Updates the image that has to be displayed.<br>
	 * The display update will be done from Swings EventDispatchThread.
	 * 
	 * @param image
	 */
	public void setImage(final Image image) {
		// The field is only written on the event dispatch thread, where paint also runs, so
		// callers on other threads need no locking.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				ImageComponent.this.image = image;
				repaint();
			}
		  });
	}
	
	/**
	 * Standard-Swing rendering method for displaying the image.
	 */
	@Override
	public void paint(Graphics g) {
		if (this.image != null) {
	    	// Example: aspect 4x3, component 800x300: 200 and 100, so the image is fitted to the
	    	// height as 400x300 at x offset 200.
	    	int width = this.getWidth() / scale.width;
	    	int height = this.getHeight() / scale.height;
	    	if (height < width) {
	    		height = this.getHeight();
	            // Dividing before multiplying truncates, so the drawn size can fall a few pixels
	            // short of the available space.
	            width = this.getHeight() / scale.height * scale.width;
	            g.drawImage(image, (this.getWidth() - width) / 2, 0, width, height, this);
	    	} else {
	        	width = this.getWidth();
	            height = this.getWidth() / scale.width * scale.height;
	            g.drawImage(image, 0, (this.getHeight() - height) / 2, width, height, this);	
	    	}	
		}
	}
}
