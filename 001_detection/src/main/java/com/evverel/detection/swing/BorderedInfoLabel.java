/*
 * Centered message label with an opaque light-gray background, a gray line border and a font four
 * points larger than the default.
 */
package com.evverel.detection.swing;

import com.jgoodies.forms.factories.Borders;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

public class BorderedInfoLabel extends JLabel {

	public BorderedInfoLabel(final String text) {
		super(text);

		setOpaque(true);
		setBackground(new Color(222, 222, 222));
		setHorizontalAlignment(SwingConstants.CENTER);
		// Padding is given as top, left, bottom, right, which puts 20dlu above and below and 40dlu
		// to each side inside the line.
		setBorder(new CompoundBorder(new LineBorder(Color.gray), Borders.createEmptyBorder("20dlu, 40dlu, 20dlu, 40dlu")));
		setFont(new Font(getFont().getName(), getFont().getStyle(), getFont().getSize() + 4));
	}
}
