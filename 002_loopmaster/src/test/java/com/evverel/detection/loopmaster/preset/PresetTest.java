package com.evverel.detection.loopmaster.preset;

import static com.evverel.detection.loopmaster.DetectorFixture.connectLD100;
import static com.evverel.detection.loopmaster.DetectorFixture.onEdt;
import static com.evverel.detection.loopmaster.DetectorFixture.startProgram;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evverel.detection.loopmaster.DialogAnswerer;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.actions.LoadPresetAction;
import com.evverel.detection.loopmaster.model.DetectorModel;
import com.evverel.detection.loopmaster.parameter.ParameterKey;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Parameter > Load preset with the presets that ship in resources/presets.
 */
public class PresetTest {

	private static final String PRESETS = ProgramController.getInstance().getPresetsPath();

	private static DialogAnswerer dialogs;
	private static ResourceLoader loader = ResourceLoader.getInstance();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startAnswering() {
		dialogs = new DialogAnswerer();
		startProgram(dialogs);
	}

	@Test
	public void loadPresetShowsItsInfoAndSetsItsValuesAsChanges() throws Exception {
		DetectorModel model = connectLD100();
		dialogs.choose(loader.getString("Presets", "Preset.LD100.HighSensitivity"));
		onEdt(() -> new LoadPresetAction().actionPerformed(null));

		assertTrue(dialogs.saw(loader.getString("Presets", "Preset.LD100.HighSensitivity.Info")));
		assertEquals(0x32, model.getChangedParameters().get(new ParameterKey(1, 'B')).getValue());
		assertFalse(model.getChangedParameters().containsKey(new ParameterKey(3, 'B')));
	}

	/** Each type sees its own presets, whose texts and files exist; the schema is enforced. */
	@Test
	public void presetsAreListedByTypeAndTheSchemaIsChecked() throws Exception {
		PresetConfigParser parser = new PresetConfigParser();
		parser.parseConfigFile(new File(PRESETS + "presets.config"));
		assertEquals(2, parser.getPresetsForDevice("LD100").size());
		assertNull(parser.getPresetsForDevice("LD300"));
		for (String type : new String[] {"LD100", "LD200"}) {
			for (Preset preset : parser.getPresetsForDevice(type)) {
				assertFalse(loader.getString("Presets", preset.getName()).startsWith("##"));
				assertTrue(preset.getInfo() == null || !loader.getString("Presets", preset.getInfo()).startsWith("##"));
				File values = new File(PRESETS, preset.getParamFilename());
				assertTrue(Files.readAllLines(values.toPath(), StandardCharsets.UTF_8).contains("Type: " + type));
			}
		}

		Files.copy(new File(PRESETS, "presets.xsd").toPath(), folder.getRoot().toPath().resolve("presets.xsd"), StandardCopyOption.REPLACE_EXISTING);
		File broken = folder.newFile("presets.config");
		Files.write(broken.toPath(), ("<presets xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"presets.xsd\" version=\"1.0\">"
				+ "<preset name=\"Preset.LD100.Standard\"><devices><device name=\"LD100\"/></devices></preset></presets>").getBytes(StandardCharsets.UTF_8));
		parser.parseConfigFile(broken);
		assertNull(parser.getPresetsForDevice("LD100"));
		assertTrue(dialogs.saw(loader.getString("Presets", "PresetConfigParser.ConfigFileCorrupted")));
	}
}
