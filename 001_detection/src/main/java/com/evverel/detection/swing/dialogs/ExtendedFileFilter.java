/*
 * Filters a file chooser: directories always pass, and files pass only when their name ends with a
 * given extension, ignoring case.
 */
package com.evverel.detection.swing.dialogs;

import java.io.File;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public class ExtendedFileFilter extends FileFilter {
	
	private List<String> fileExtensions;
	
	public ExtendedFileFilter(List<String> fileExtensions) {
		this.fileExtensions = fileExtensions;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) return true;
		
        // An empty extension list accepts no file at all.
        boolean accepted = false;
        for (String extension : fileExtensions) {
        	accepted = accepted || f.getName().toLowerCase().endsWith(extension.toLowerCase());
		}
        
        return accepted;
	}

	@Override
	public String getDescription() {
		String desc = "";
		for (String extension : fileExtensions) {
			// Extensions ".png" and ".jpg" yield "*.png *.jpg ", with a trailing space.
			desc += "*" + extension.toLowerCase() + " ";
		}
		return desc;
	}

}
