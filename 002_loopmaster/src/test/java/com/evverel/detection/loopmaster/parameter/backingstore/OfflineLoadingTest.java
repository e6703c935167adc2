package com.evverel.detection.loopmaster.parameter.backingstore;

import static com.evverel.detection.loopmaster.DetectorFixture.onEdt;
import static com.evverel.detection.loopmaster.DetectorFixture.startProgram;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evverel.detection.loopmaster.DialogAnswerer;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.actions.ChangeOfflineModeAction;
import com.evverel.detection.loopmaster.model.DetectorModel;
import com.evverel.detection.loopmaster.parameter.ParameterKey;
import com.evverel.detection.loopmaster.resources.ResourceLoader;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Settings > Offline mode: the file chosen in the file-type dialog sets up the detector model.
 */
public class OfflineLoadingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void offlineModeSetsUpTheModelFromASampleAndRefusesTheOldFormat() throws Exception {
		DialogAnswerer dialogs = new DialogAnswerer();
		startProgram(dialogs);
		ResourceLoader loader = ResourceLoader.getInstance();
		DetectorModel model = ProgramController.getInstance().getDetectorModel();

		dialogs.choose(loader.getString("Dialogs", "ParameterLoadTypeSelectionDialog.LoadSampleFile"), "LD100_Parking.param");
		onEdt(() -> new ChangeOfflineModeAction().actionPerformed(
				new ActionEvent(this, 0, ChangeOfflineModeAction.SWITCH_TO_OFFLINE_MODE)));
		// the file-type dialog starts the sample chooser after it has closed
		for (int i = 0; i < 100 && !model.getValidDetector(); i++) {
			Thread.sleep(50);
		}
		onEdt(() -> { });

		assertTrue(ProgramController.getInstance().getPreferencesModel().getOfflineModeActive());
		assertEquals("LD100", model.getDetectorType());
		assertEquals("121", model.getLoopConfiguration());
		assertEquals(4, model.getChannelCount());
		assertEquals(0x19, model.getParameters().get(new ParameterKey(4, 'B')).getValue());
		assertTrue(model.getChangedParameters().isEmpty());

		File old = folder.newFile("old.param");
		Files.write(old.toPath(), "<1B05=\n".getBytes(StandardCharsets.UTF_8));
		dialogs.pick(old);
		onEdt(() -> new ParameterLoader());
		assertTrue(dialogs.saw(loader.getString("Notifications", "ParameterLoader.NoOldFormatInOfflineMode")));
		assertEquals(0x19, model.getParameters().get(new ParameterKey(1, 'B')).getValue());
	}
}
