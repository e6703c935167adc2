package com.evverel.detection.swing;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * An empty, transparent component of a fixed height, used as a gap.
 */
public class VerticalFiller extends JComponent {

	public VerticalFiller(int height) {
		setOpaque(false);
		Dimension size = new Dimension(0, height);
		setMinimumSize(size);
		setPreferredSize(size);
		setMaximumSize(new Dimension(Short.MAX_VALUE, height));
	}
}
