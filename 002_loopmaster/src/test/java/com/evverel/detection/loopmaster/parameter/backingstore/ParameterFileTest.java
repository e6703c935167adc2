/*
 * Exercises the File menu's Save as, Open and Open sample actions against one program started for
 * the whole class. Before each test a new simulated LD100 connection supplies the model. Tests
 * write into a temporary folder, pick files through the file chooser and answer each prompt
 * through answer, which checks the dialog's message text first. The shared menu bar and the
 * reassigned model are the only state carried between steps.
 */
package com.evverel.detection.loopmaster.parameter.backingstore;

import static com.evverel.detection.loopmaster.DetectorFixture.chooseFile;
import static com.evverel.detection.loopmaster.DetectorFixture.chooseItem;
import static com.evverel.detection.loopmaster.DetectorFixture.connectLD100;
import static com.evverel.detection.loopmaster.DetectorFixture.settle;
import static com.evverel.detection.loopmaster.DetectorFixture.startProgram;
import static com.evverel.detection.loopmaster.SwingDriver.await;
import static com.evverel.detection.loopmaster.SwingDriver.labels;
import static com.evverel.detection.loopmaster.SwingDriver.menuItem;
import static com.evverel.detection.loopmaster.SwingDriver.onEdt;
import static com.evverel.detection.loopmaster.SwingDriver.press;
import static com.evverel.detection.loopmaster.SwingDriver.pressAndWait;
import static com.evverel.detection.loopmaster.SwingDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evverel.detection.loopmaster.model.DetectorModel;
import com.evverel.detection.loopmaster.parameter.Parameter;
import com.evverel.detection.loopmaster.parameter.ParameterKey;
import com.evverel.detection.loopmaster.view.dialogs.SampleChooser;
import com.evverel.detection.swing.dialogs.OneButtonDialog;
import com.evverel.detection.swing.dialogs.TwoButtonDialog;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuBar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File > Save as, Open and Open sample while an LD100 (loop configuration 121) is connected.
 */
public class ParameterFileTest {

	/**
	 * Key used both to edit a value and to read it back as a change after the saved file is
	 * reopened.
	 */
	private static final ParameterKey SENSITIVITY_2 = new ParameterKey(2, 'B');

	/**
	 * Static because the program starts only once, in start, so every test drives the same frame
	 * and menu bar.
	 */
	private static JMenuBar bar;
	private DetectorModel model;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		bar = startProgram().getJMenuBar();
	}

	@Before
	public void connect() throws Exception {
		// Reassigned before each test, so each test reads the model of its own connection.
		model = connectLD100();
	}

	private static void menu(String key) {
		// Menu items are found by their localized text from the Menu bundle, so the lookup follows
		// whatever language the loader currently uses.
		press(menuItem(bar, text("Menu", key)));
	}

	/** Checks the message of the dialog of the type that shows next and answers it. */
	private static void answer(Class<? extends Window> type, String messageKey, String buttonKey) throws Exception {
		Window dialog = await(type);
		// Fails when the dialog that appears is not the expected one, because only its labels are
		// checked for the message text.
		assertTrue(labels(dialog).contains(text("Notifications", messageKey)));
		pressAndWait(dialog, text("Components", buttonKey));
		// Waits after the answer so the next step sees the effect of the button press.
		settle();
	}

	@Test
	public void savedChangesOpenAgainAsChanges() throws Exception {
		// The edit runs on the event thread; onEdt needs a value, hence the null.
		onEdt(() -> {
			model.setParameterValue(SENSITIVITY_2, new Parameter('B', 1, 0x30));
			return null;
		});
		menu("File.SaveAs");
		// The name is given without an extension; the saver must append .param, since the next
		// line expects site.param.
		chooseFile(new File(folder.getRoot(), "site"));
		settle();

		File saved = new File(folder.getRoot(), "site.param");
		List<String> lines = Files.readAllLines(saved.toPath(), StandardCharsets.UTF_8);
		// A saved file is three header lines followed by channel lines: 7 lines in all for this
		// configuration. Line index 4 must belong to channel 2 and carry the new value 0x30
		// written as B30.
		assertEquals(Arrays.asList("Version: 1.0", "Type: LD100", "LC: 121"), lines.subList(0, 3));
		assertEquals(7, lines.size());
		assertTrue(lines.get(4), lines.get(4).startsWith("<2") && lines.get(4).contains("B30"));

		// A new connection gives a model without the edit, so the single change seen after opening
		// can only come from the file.
		model = connectLD100();
		menu("File.Open");
		chooseFile(saved);
		settle();
		assertEquals(1, model.getChangedParameters().size());
		assertEquals(0x30, model.getChangedParameters().get(SENSITIVITY_2).getValue());
	}

	@Test
	public void saveAsksBeforeOverwritingAndTellsWhenNothingIsThere() throws Exception {
		// newFile creates an empty file, so Save as meets an existing file and must ask first.
		// After No the length is still 0.
		File old = folder.newFile("old.param");
		menu("File.SaveAs");
		chooseFile(old);
		answer(TwoButtonDialog.class, "ParameterSaver.Overwrite.Body", "Button.No");
		assertEquals(0, old.length());

		menu("File.SaveAs");
		chooseFile(old);
		answer(TwoButtonDialog.class, "ParameterSaver.Overwrite.Body", "Button.Yes");
		assertTrue(Files.readAllLines(old.toPath()).contains("Type: LD100"));

		final File none = new File(folder.getRoot(), "none.param");
		assertNull(onEdt(() -> {
			model.init();
			// The model is reset with init first, so the saver finds nothing to write, returns
			// null and writes no file.
			return new ParameterSaver(none.getPath(), false, false).getSavedFile();
		}));
		// The saver shows its nothing-to-save notice after construction, so it is answered only
		// after the assertion above.
		answer(OneButtonDialog.class, "ParameterSaver.NothingToSave", "Button.Ok");
		assertFalse(none.exists());
	}

	/** Another type or loop configuration changes nothing; a file without type asks first. */
	@Test
	public void openChecksTypeLoopConfigurationAndOldFormat() throws Exception {
		menu("File.OpenSample");
		// An LD200 sample opened while an LD100 is connected is refused by type.
		chooseItem(SampleChooser.class, "LD200_Intersection.param");
		answer(OneButtonDialog.class, "ParameterLoader.WrongDetectorType", "Button.Ok");

		// Read relative to the working directory, so the test must run from the module root.
		List<String> sample = Files.readAllLines(new File("resources/sample_params/LD100_Counting.param").toPath(), StandardCharsets.UTF_8);
		menu("File.Open");
		// The sample's LC line is swapped for another loop configuration. The load is refused and
		// no parameter becomes a change.
		chooseFile(write("loops.param", sample, "LC: 121", "LC: 1111"));
		answer(OneButtonDialog.class, "ParameterLoader.WrongLCType", "Button.Ok");
		assertTrue(model.getChangedParameters().isEmpty());

		// Blanking the Type line leaves a file without type, which the loader treats as the old
		// format and asks about.
		File old = write("old.param", sample, "Type: LD100", "");
		menu("File.Open");
		chooseFile(old);
		answer(TwoButtonDialog.class, "ParameterLoader.OldFormat.Body", "Button.No");
		assertTrue(model.getChangedParameters().isEmpty());

		menu("File.Open");
		chooseFile(old);
		answer(TwoButtonDialog.class, "ParameterLoader.OldFormat.Body", "Button.Yes");
		// Only Yes applies the file, after which key (4, 'C') holds 1 as a change.
		assertEquals(1, model.getChangedParameters().get(new ParameterKey(4, 'C')).getValue());
	}

	/**
	 * Joins the lines with \n, with no trailing newline. It then replaces every occurrence of
	 * header with replacement before writing UTF-8, so a header text must appear only where it is
	 * meant to change.
	 */
	private File write(String name, List<String> lines, String header, String replacement) throws Exception {
		File file = new File(folder.getRoot(), name);
		String text = String.join("\n", lines).replace(header, replacement);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}
}
