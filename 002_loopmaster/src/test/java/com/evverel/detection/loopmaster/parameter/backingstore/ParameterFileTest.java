package com.evverel.detection.loopmaster.parameter.backingstore;

import static com.evverel.detection.loopmaster.DetectorFixture.connectLD100;
import static com.evverel.detection.loopmaster.DetectorFixture.onEdt;
import static com.evverel.detection.loopmaster.DetectorFixture.startProgram;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evverel.detection.loopmaster.DialogAnswerer;
import com.evverel.detection.loopmaster.flowcontrol.actions.LoadParameterFileAction;
import com.evverel.detection.loopmaster.flowcontrol.actions.LoadSampleFileAction;
import com.evverel.detection.loopmaster.flowcontrol.actions.SaveParameterFileAction;
import com.evverel.detection.loopmaster.model.DetectorModel;
import com.evverel.detection.loopmaster.parameter.Parameter;
import com.evverel.detection.loopmaster.parameter.ParameterKey;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File > Save as, File > Open and File > Open sample while an LD100 (loop configuration 121) is
 * connected.
 */
public class ParameterFileTest {

	private static final ParameterKey SENSITIVITY_2 = new ParameterKey(2, 'B');

	private static DialogAnswerer dialogs;
	private static ResourceLoader loader = ResourceLoader.getInstance();
	private DetectorModel model;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startAnswering() {
		dialogs = new DialogAnswerer();
		startProgram(dialogs);
	}

	@Before
	public void connect() throws Exception {
		dialogs.press("No");
		model = connectLD100();
	}

	private static String notification(String key) {
		return loader.getString("Notifications", key);
	}

	@Test
	public void savedChangesOpenAgainAsChanges() throws Exception {
		model.setParameterValue(SENSITIVITY_2, new Parameter('B', 1, 0x30));
		dialogs.pick(new File(folder.getRoot(), "site"));
		onEdt(() -> new SaveParameterFileAction().actionPerformed(null));

		File saved = new File(folder.getRoot(), "site.param");
		List<String> lines = Files.readAllLines(saved.toPath(), StandardCharsets.UTF_8);
		assertEquals(Arrays.asList("Version: 1.0", "Type: LD100", "LC: 121"), lines.subList(0, 3));
		assertEquals(7, lines.size());
		assertTrue(lines.get(4), lines.get(4).startsWith("<2") && lines.get(4).contains("B30"));

		model = connectLD100();
		dialogs.pick(saved);
		onEdt(() -> new LoadParameterFileAction().actionPerformed(null));
		assertEquals(1, model.getChangedParameters().size());
		assertEquals(0x30, model.getChangedParameters().get(SENSITIVITY_2).getValue());
	}

	@Test
	public void saveAsksBeforeOverwritingAndTellsWhenNothingIsThere() throws Exception {
		File old = folder.newFile("old.param");
		dialogs.pick(old);
		onEdt(() -> new SaveParameterFileAction().actionPerformed(null));
		assertTrue(dialogs.saw(notification("ParameterSaver.Overwrite.Body")));
		assertEquals(0, old.length());

		dialogs.press("Yes");
		onEdt(() -> new SaveParameterFileAction().actionPerformed(null));
		assertTrue(Files.readAllLines(old.toPath()).contains("Type: LD100"));

		dialogs.press("No");
		model.init();
		File none = new File(folder.getRoot(), "none.param");
		assertNull(new ParameterSaver(none.getPath(), false, false).getSavedFile());
		assertTrue(dialogs.saw(notification("ParameterSaver.NothingToSave")));
		assertTrue(!none.exists());
	}

	/** Another type or loop configuration changes nothing; a file without type asks first. */
	@Test
	public void openChecksTypeLoopConfigurationAndOldFormat() throws Exception {
		dialogs.choose("LD200_Intersection.param");
		onEdt(() -> new LoadSampleFileAction().actionPerformed(null));
		assertTrue(dialogs.saw(notification("ParameterLoader.WrongDetectorType")));

		List<String> sample = Files.readAllLines(new File("resources/sample_params/LD100_Counting.param").toPath(), StandardCharsets.UTF_8);
		File otherLoops = write("loops.param", sample, "LC: 121", "LC: 1111");
		dialogs.pick(otherLoops);
		onEdt(() -> new LoadParameterFileAction().actionPerformed(null));
		assertTrue(dialogs.saw(notification("ParameterLoader.WrongLCType")));
		assertTrue(model.getChangedParameters().isEmpty());

		File old = write("old.param", sample, "Type: LD100", "");
		dialogs.pick(old);
		onEdt(() -> new LoadParameterFileAction().actionPerformed(null));
		assertTrue(dialogs.saw(notification("ParameterLoader.OldFormat.Body")));
		assertTrue(model.getChangedParameters().isEmpty());

		dialogs.press("Yes");
		onEdt(() -> new LoadParameterFileAction().actionPerformed(null));
		assertEquals(1, model.getChangedParameters().get(new ParameterKey(4, 'C')).getValue());
	}

	private File write(String name, List<String> lines, String header, String replacement) throws Exception {
		File file = new File(folder.getRoot(), name);
		String text = String.join("\n", lines).replace(header, replacement);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}
}
