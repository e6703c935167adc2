/*
 * Drives the running program into offline mode through the Settings menu. It picks a shipped
 * sample file through the file-type dialog and the sample chooser. It then checks that the
 * controller's detector model takes its type, loop configuration, channel count and values from
 * that sample, with nothing marked as changed. Finally it opens a headerless file from a temporary
 * folder and expects a one-button refusal that leaves the model's values as they were.
 */
package com.evverel.detection.loopmaster.parameter.backingstore;

import static com.evverel.detection.loopmaster.DetectorFixture.chooseFile;
import static com.evverel.detection.loopmaster.DetectorFixture.chooseItem;
import static com.evverel.detection.loopmaster.DetectorFixture.settle;
import static com.evverel.detection.loopmaster.DetectorFixture.startProgram;
import static com.evverel.detection.loopmaster.SwingDriver.await;
import static com.evverel.detection.loopmaster.SwingDriver.labels;
import static com.evverel.detection.loopmaster.SwingDriver.menuItem;
import static com.evverel.detection.loopmaster.SwingDriver.press;
import static com.evverel.detection.loopmaster.SwingDriver.pressAndWait;
import static com.evverel.detection.loopmaster.SwingDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.model.DetectorModel;
import com.evverel.detection.loopmaster.parameter.ParameterKey;
import com.evverel.detection.loopmaster.view.dialogs.FileTypeSelectionDialog;
import com.evverel.detection.loopmaster.view.dialogs.SampleChooser;
import com.evverel.detection.swing.dialogs.OneButtonDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JMenuBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Settings > Offline mode: the file chosen in the file-type dialog sets up the detector model.
 */
public class OfflineLoadingTest {

	/**
	 * JUnit creates a new folder for each test and deletes it afterwards, so the written file
	 * never outlives the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void offlineModeSetsUpTheModelFromASampleAndRefusesTheOldFormat() throws Exception {
		JMenuBar bar = startProgram().getJMenuBar();
		// The model is fetched once, before offline mode is switched on, so every later assertion
		// only passes if loading the sample fills this same instance.
		DetectorModel model = ProgramController.getInstance().getDetectorModel();

		press(menuItem(bar, text("Menu", "Settings.OfflineMode")));
		chooseItem(FileTypeSelectionDialog.class, text("Dialogs", "ParameterLoadTypeSelectionDialog.LoadSampleFile"));
		chooseItem(SampleChooser.class, "LD100_Parking.param");
		settle();

		assertTrue(ProgramController.getInstance().getPreferencesModel().getOfflineModeActive());
		assertEquals("LD100", model.getDetectorType());
		assertEquals("121", model.getLoopConfiguration());
		assertEquals(4, model.getChannelCount());
		// Key (4, 'B') must hold 0x19 (25) as read from the sample.
		assertEquals(0x19, model.getParameters().get(new ParameterKey(4, 'B')).getValue());
		// Values taken from a loaded sample count as the model's state and not as pending edits,
		// so the changed map stays empty.
		assertTrue(model.getChangedParameters().isEmpty());

		File old = folder.newFile("old.param");
		// The file holds one parameter line and none of the Version, Type or LC header lines a
		// saved file starts with, which is what makes it the old format here.
		Files.write(old.toPath(), "<1B05=\n".getBytes(StandardCharsets.UTF_8));
		press(menuItem(bar, text("Menu", "File.Open")));
		chooseFile(old);
		OneButtonDialog refused = await(OneButtonDialog.class);
		assertTrue(labels(refused).contains(text("Notifications", "ParameterLoader.NoOldFormatInOfflineMode")));
		pressAndWait(refused, text("Components", "Button.Ok"));
		// The refused file's single line must not have been applied, so key (1, 'B') still reads
		// 0x19.
		assertEquals(0x19, model.getParameters().get(new ParameterKey(1, 'B')).getValue());
	}
}
