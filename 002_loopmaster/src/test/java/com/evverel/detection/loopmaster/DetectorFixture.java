package com.evverel.detection.loopmaster;

import com.evverel.detection.communication.CommInterfaceDataPacket;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.IdentifyMessage;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.ParameterMessage;
import com.evverel.detection.loopmaster.model.DetectorModel;
import com.evverel.detection.loopmaster.model.PreferencesModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

/**
 * Test helper: feeds the model what the communication driver passes on from a connected
 * detector, and runs jobs on the event thread as the menus do.
 */
public class DetectorFixture {

	/**
	 * Starts LoopMaster as "-quiet" does, but in offline mode so that no serial port is opened
	 * (the open dialog of the offline start is cancelled), and leaves offline mode again.
	 */
	public static void startProgram(DialogAnswerer dialogs) {
		PreferencesModel prefs = ProgramController.getInstance().getPreferencesModel();
		prefs.setOfflineModeActive(true);
		dialogs.pick(null);
		new LoopMaster(true, false);
		prefs.setOfflineModeActive(false);
	}

	/**
	 * Identifies a detector and reports the values of a parameter file's channel lines as its
	 * parameters.
	 */
	public static DetectorModel connect(String type, String loopConfiguration, File values) throws Exception {
		DetectorModel model = ProgramController.getInstance().getDetectorModel();
		model.init();
		model.evaluateIdentify(new IdentifyMessage(type, 123456, "E", "V2.10", "Mar 14 2024", loopConfiguration));
		for (String line : Files.readAllLines(values.toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("<")) {
				model.evaluateParameterMessage(new ParameterMessage(new CommInterfaceDataPacket(line.substring(1))));
			}
		}
		return model;
	}

	/** The start values of an LD100 (loop configuration 121). */
	public static DetectorModel connectLD100() throws Exception {
		return connect("LD100", "121", new File(ProgramController.getInstance().getPresetsPath(), "LD100_Standard.param"));
	}

	public static void onEdt(Runnable job) throws Exception {
		SwingUtilities.invokeAndWait(job);
	}
}
