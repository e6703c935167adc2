/*
 * Adapts the file chooser so only files can be picked, with no all-files filter, and each dialog
 * opens in a given folder under the stored icon.
 */
package com.evverel.detection.swing.dialogs;

import java.awt.HeadlessException;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class ExtendedJFileChooser extends JFileChooser {
	
	private Icon icon;
	
	public ExtendedJFileChooser(Icon icon) {
		this.icon = icon;
		setAcceptAllFileFilterUsed(false);
		setFileSelectionMode(JFileChooser.FILES_ONLY);
	}
	
	public int showSaveDialog(String path) throws HeadlessException {
		// The frame exists only as parent so the dialog takes its icon; the cast needs the
		// constructor's icon to be an ImageIcon.
		JFrame iconFrame = new JFrame();
		iconFrame.setIconImage(((ImageIcon)icon).getImage());
		super.setCurrentDirectory(new File(path));
		try {
			return super.showSaveDialog(iconFrame);
		} finally {
			iconFrame.dispose();
		}
	}
	
	public int showOpenDialog(String path) throws HeadlessException {
		JFrame iconFrame = new JFrame();
		iconFrame.setIconImage(((ImageIcon)icon).getImage());
		super.setCurrentDirectory(new File(path));
		try {
			return super.showOpenDialog(iconFrame);
		} finally {
			iconFrame.dispose();
		}
	}

}
