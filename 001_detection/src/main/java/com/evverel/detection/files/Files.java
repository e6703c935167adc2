package com.evverel.detection.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Small file helpers: delete a file or a whole directory tree, copy a file and zip a list of files.
 */
public class Files {

	/**
	 * Deletes a file, or a directory with everything below it. A missing file is ignored.
	 *
	 * @param file The file or directory to delete.
	 * @return true if the file no longer exists.
	 */
	public static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
		return !file.exists();
	}

	/**
	 * Copies a file; an existing destination is overwritten.
	 *
	 * @param from The path of the source file.
	 * @param to The path of the destination file.
	 */
	public static void copy(String from, String to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				transfer(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Writes one zip file holding the given files, each under its own name.
	 *
	 * @param files The files to zip.
	 * @param zipPath The path of the zip file to write.
	 * @return The zip file.
	 */
	public static File zipFileList(List<File> files, String zipPath) throws IOException {
		File zipFile = new File(zipPath);
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File file : files) {
				zip.putNextEntry(new ZipEntry(file.getName()));
				InputStream in = new FileInputStream(file);
				try {
					transfer(in, zip);
				} finally {
					in.close();
				}
				zip.closeEntry();
			}
		} finally {
			zip.close();
		}
		return zipFile;
	}

	private static void transfer(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
