/*
 * Tests Files in a JUnit temporary folder that the rule creates before each test and removes after
 * it: zipping and copying keep names and byte counts, and delete removes a nested tree and
 * tolerates a missing one.
 */
package com.evverel.detection.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(File file, String text) throws IOException {
		// Creating missing parents lets nested paths such as "sub/deeper/x.txt" be written in one
		// call.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	@Test
	public void zipHoldsEveryFileByNameAndCopyKeepsContent() throws IOException {
		File a = write(new File(tmp.getRoot(), "a/log.0"), "first");
		File b = write(new File(tmp.getRoot(), "b/sheet.png"), "second");

		File zip = Files.zipFileList(Arrays.asList(a, b), tmp.getRoot() + "/logs.zip");

		ZipFile zipFile = new ZipFile(zip);
		List<String> names = new ArrayList<String>();
		for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements();) {
			ZipEntry entry = e.nextElement();
			names.add(entry.getName());
			// The expected sizes are the UTF-8 byte counts of the contents: "first" has 5 bytes,
			// "second" 6.
			assertEquals(entry.getName().equals("log.0") ? 5 : 6, entry.getSize());
		}
		zipFile.close();
		// Entries carry only the file names, without the "a" and "b" folders, in the order of the
		// list.
		assertEquals(Arrays.asList("log.0", "sheet.png"), names);

		String copy = tmp.getRoot() + "/copy.png";
		Files.copy(b.getAbsolutePath(), copy);
		assertEquals(6, new File(copy).length());
	}

	@Test
	public void deleteRemovesWholeTreeAndIgnoresMissingFile() throws IOException {
		File dir = new File(tmp.getRoot(), "attachments");
		write(new File(dir, "sub/deeper/x.txt"), "x");
		write(new File(dir, "y.txt"), "y");

		assertTrue(Files.delete(dir));
		assertFalse(dir.exists());
		// A second call on the now missing directory still returns true, since the result only
		// asks whether the file is gone.
		assertTrue(Files.delete(dir));
	}
}
