package com.evverel.detection.loopmaster;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Test helper that answers the modal dialogs the program opens, as a user would: it picks the
 * given file in a file chooser (none: cancel), selects the given combo box items and presses the given button
 * (else OK, else the only button). The texts of the labels it saw are kept for the checks.
 */
public class DialogAnswerer extends Thread {

	private final Set<Window> answered = Collections.newSetFromMap(new WeakHashMap<Window, Boolean>());
	private final List<String> seen = new CopyOnWriteArrayList<String>();
	private volatile String button = "No";
	private volatile List<String> items = new ArrayList<String>();
	private volatile File file;

	public DialogAnswerer() {
		setDaemon(true);
		start();
	}

	/** The button pressed in dialogs that have it. */
	public void press(String label) {
		button = label;
	}

	/** The combo box items selected in dialogs that offer them. */
	public void choose(String... choices) {
		items = Arrays.asList(choices);
	}

	/** The file approved in file choosers; null cancels them. */
	public void pick(File chosen) {
		file = chosen;
	}

	/** Waits up to five seconds until a dialog showed the text. */
	public boolean saw(String text) throws InterruptedException {
		for (int i = 0; i < 100 && !seen.contains(text); i++) {
			Thread.sleep(50);
		}
		return seen.contains(text);
	}

	public List<String> seen() {
		return seen;
	}

	@Override
	public void run() {
		while (true) {
			for (final Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && answered.add(window)) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							answer((JDialog) window);
						}
					});
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void answer(JDialog dialog) {
		List<Component> all = new ArrayList<Component>();
		collect(dialog.getContentPane(), all);
		AbstractButton chosen = null;
		for (Component c : all) {
			if (c instanceof JFileChooser) {
				if (file == null) {
					((JFileChooser) c).cancelSelection();
				} else {
					((JFileChooser) c).setSelectedFile(file);
					((JFileChooser) c).approveSelection();
				}
				return;
			}
			if (c instanceof JLabel && ((JLabel) c).getText() != null) {
				seen.add(((JLabel) c).getText());
			}
			if (c instanceof JComboBox) {
				JComboBox<?> box = (JComboBox<?>) c;
				for (int i = 0; i < box.getItemCount(); i++) {
					if (items.contains(String.valueOf(box.getItemAt(i)))) {
						box.setSelectedIndex(i);
					}
				}
			}
			if (c instanceof AbstractButton) {
				String text = ((AbstractButton) c).getText();
				if (chosen == null || button.equals(text) || ("OK".equals(text) && !button.equals(chosen.getText()))) {
					chosen = (AbstractButton) c;
				}
			}
		}
		if (chosen != null) {
			chosen.doClick();
		}
	}

	private static void collect(Container container, List<Component> all) {
		for (Component c : container.getComponents()) {
			all.add(c);
			if (c instanceof Container) {
				collect((Container) c, all);
			}
		}
	}
}
