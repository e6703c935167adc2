/*
 * Runs WebcamLogger's main in a child JVM with the same Java installation and class path,
 * headless, and asserts for each argument set that it exits with 1 and prints the usage text. Bad
 * input checked here: help, no arguments, a missing folder and a bad option value.
 */
package com.evverel.detection.video.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * WebcamLogger's main in a JVM of its own, as it ends with System.exit.
 */
public class WebcamLoggerArgumentsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String run(String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.awt.headless=true",
				"-cp", System.getProperty("java.class.path"),
				WebcamLogger.class.getName()));
		command.addAll(Arrays.asList(args));
		// Merging standard error into standard output lets one loop read all text and keeps the
		// child from blocking on a full error pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Closing the child's input gives it end of stream at once should it read from it.
		process.getOutputStream().close();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStream in = process.getInputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			output.write(buffer, 0, n);
		}
		// The arguments serve as the failure message, naming the call that failed.
		assertEquals(Arrays.toString(args), 1, process.waitFor());
		String text = output.toString();
		assertTrue(text, text.contains("Usage:"));
		return text;
	}

	@Test
	public void helpMissingPathNoFolderAndBadValuePrintUsageAndExit1() throws Exception {
		File dir = tmp.getRoot();
		run("--help");
		run();
		assertTrue(run(new File(dir, "missing").getPath()).contains("Passed path is not a directory!"));
		// "x" is not a valid value for -r; the output must not mention a resolution and no "video"
		// folder may appear, so nothing was set up.
		String text = run(dir.getPath(), "-r", "640", "x");
		assertFalse(text, text.contains("Resolution"));
		assertFalse(new File(dir, "video").exists());
	}
}
