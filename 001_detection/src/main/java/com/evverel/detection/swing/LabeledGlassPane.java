/*
 * Input-blocking glass pane that shows a BorderedInfoLabel with the given text in its center.
 */
package com.evverel.detection.swing;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.KeyListener;

import javax.swing.JLabel;

public class LabeledGlassPane extends GlassPane {

	public LabeledGlassPane(final KeyListener listener, final String label) {
		super(listener);
		final JLabel glassLabel = new BorderedInfoLabel(label);
		// The outer columns and rows grow from zero and split spare space equally. This keeps the
		// preferred-size middle cell holding the label centered.
		final FormLayout layout = new FormLayout("0dlu:grow, p, 0dlu:grow", "0dlu:grow, p, 0dlu:grow");
		final CellConstraints cc = new CellConstraints();
		setLayout(layout);
		add(glassLabel, cc.xy(2, 2));
	}

	public LabeledGlassPane(final String label) {
		this(null, label);
	}

}
