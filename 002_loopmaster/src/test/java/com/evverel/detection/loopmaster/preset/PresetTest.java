/*
 * Covers preset loading in two ways. First it drives the Parameter menu on one program started for
 * the class, confirms the preset's info dialog and checks that the preset's values become changed
 * parameters. Then it uses PresetConfigParser directly on the shipped presets.config, checking the
 * per-type lists, their texts and their value files. Last it feeds the parser a config that fails
 * the shipped schema and expects no list and an error dialog.
 */
package com.evverel.detection.loopmaster.preset;

import static com.evverel.detection.loopmaster.DetectorFixture.chooseItem;
import static com.evverel.detection.loopmaster.DetectorFixture.connectLD100;
import static com.evverel.detection.loopmaster.DetectorFixture.settle;
import static com.evverel.detection.loopmaster.DetectorFixture.startProgram;
import static com.evverel.detection.loopmaster.SwingDriver.await;
import static com.evverel.detection.loopmaster.SwingDriver.labels;
import static com.evverel.detection.loopmaster.SwingDriver.menuItem;
import static com.evverel.detection.loopmaster.SwingDriver.press;
import static com.evverel.detection.loopmaster.SwingDriver.pressAndWait;
import static com.evverel.detection.loopmaster.SwingDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evverel.detection.loopmaster.model.DetectorModel;
import com.evverel.detection.loopmaster.parameter.ParameterKey;
import com.evverel.detection.loopmaster.view.dialogs.PresetChooser;
import com.evverel.detection.swing.dialogs.OneButtonDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Parameter > Load preset with the presets that ship in resources/presets.
 */
public class PresetTest {

	/**
	 * Path relative to the working directory, so tests must run from the module root.
	 */
	private static final String PRESETS = "resources/presets/";

	private static JFrame frame;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		frame = startProgram();
	}

	@Test
	public void loadPresetShowsItsInfoAndSetsItsValuesAsChanges() throws Exception {
		DetectorModel model = connectLD100();
		press(menuItem(frame.getJMenuBar(), text("Menu", "Parameter.LoadPreset")));
		// Presets are listed by their localized names from the Presets bundle.
		chooseItem(PresetChooser.class, text("Presets", "Preset.LD100.HighSensitivity"));
		// The chosen preset has an info text, which shows in a one-button dialog before the values
		// are set.
		OneButtonDialog info = await(OneButtonDialog.class);
		assertTrue(labels(info).contains(text("Presets", "Preset.LD100.HighSensitivity.Info")));
		pressAndWait(info, text("Components", "Button.Ok"));
		settle();

		// The preset's value for key (1, 'B') must appear as a change (0x32 = 50). Key (3, 'B')
		// must not be in the changed map at all.
		assertEquals(0x32, model.getChangedParameters().get(new ParameterKey(1, 'B')).getValue());
		assertFalse(model.getChangedParameters().containsKey(new ParameterKey(3, 'B')));
	}

	/** Each type sees its own presets, whose texts and files exist; the schema is enforced. */
	@Test
	public void presetsAreListedByTypeAndTheSchemaIsChecked() throws Exception {
		PresetConfigParser parser = new PresetConfigParser();
		parser.parseConfigFile(new File(PRESETS + "presets.config"));
		assertEquals(2, parser.getPresetsForDevice("LD100").size());
		// A type without presets yields null, not an empty list.
		assertNull(parser.getPresetsForDevice("LD300"));
		for (String type : new String[] {"LD100", "LD200"}) {
			for (Preset preset : parser.getPresetsForDevice(type)) {
				// The loader marks an unknown key as ##key##, so a leading ## means the preset's
				// text is missing from the bundle; the info key is optional.
				assertFalse(text("Presets", preset.getName()).startsWith("##"));
				assertTrue(preset.getInfo() == null || !text("Presets", preset.getInfo()).startsWith("##"));
				File values = new File(PRESETS, preset.getParamFilename());
				// Each preset's value file must declare the same detector type it is listed under.
				assertTrue(Files.readAllLines(values.toPath(), StandardCharsets.UTF_8).contains("Type: " + type));
			}
		}

		// The schema is copied beside the broken file so its relative noNamespaceSchemaLocation
		// resolves.
		Files.copy(new File(PRESETS, "presets.xsd").toPath(), folder.getRoot().toPath().resolve("presets.xsd"));
		File broken = folder.newFile("presets.config");
		// A preset with only a name and devices, which must be rejected by the schema for the
		// asserts below to pass.
		Files.write(broken.toPath(), ("<presets xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"presets.xsd\" version=\"1.0\">"
				+ "<preset name=\"Preset.LD100.Standard\"><devices><device name=\"LD100\"/></devices></preset></presets>").getBytes(StandardCharsets.UTF_8));
		// The same parser is reused, so a failed parse must drop the LD100 list it held from the
		// first file.
		parser.parseConfigFile(broken);
		assertNull(parser.getPresetsForDevice("LD100"));
		// The corrupted-config notice appears as a one-button dialog, which is then dismissed.
		OneButtonDialog error = await(OneButtonDialog.class);
		assertTrue(labels(error).contains(text("Presets", "PresetConfigParser.ConfigFileCorrupted")));
		pressAndWait(error, text("Components", "Button.Ok"));
	}
}
