package com.evverel.detection.loopmaster;

import static com.evverel.detection.loopmaster.SwingDriver.await;
import static com.evverel.detection.loopmaster.SwingDriver.first;
import static com.evverel.detection.loopmaster.SwingDriver.onEdt;
import static com.evverel.detection.loopmaster.SwingDriver.pressAndWait;
import static com.evverel.detection.loopmaster.SwingDriver.text;

import com.evverel.detection.communication.CommInterfaceDataPacket;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.IdentifyMessage;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.ParameterMessage;
import com.evverel.detection.loopmaster.model.DetectorModel;
import com.evverel.detection.swing.dialogs.TwoButtonDialog;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Test helper for the parameter file jobs: starts LoopMaster, gives it a connected detector and
 * answers the file, sample and preset choosers.
 */
public class DetectorFixture {

	/** Starts LoopMaster quietly with fresh settings and without a detector. */
	public static JFrame startProgram() throws Exception {
		SwingDriver.clearPreferences();
		FutureTask<LoopMaster> started = SwingDriver.start(true);
		SwingDriver.passStartWithoutDetector();
		return started.get(20, TimeUnit.SECONDS).getFrame();
	}

	/**
	 * Passes to the program what the communication driver does when a detector is connected: the
	 * connection, the identify answer and the parameters, here the channel lines of a parameter
	 * file. Changes left from before are discarded (No to saving them).
	 */
	public static DetectorModel connect(final String type, final String loopConfiguration, File values) throws Exception {
		final DetectorModel model = ProgramController.getInstance().getDetectorModel();
		if (model.hasChangedParameters()) {
			SwingUtilities.invokeLater(model::init);
			pressAndWait(await(TwoButtonDialog.class), text("Components", "Button.No"));
		}
		final List<String> lines = Files.readAllLines(values.toPath(), StandardCharsets.UTF_8);
		return onEdt(() -> {
			model.init();
			ProgramController.getInstance().getEnablingModel().setEstablished(true);
			model.evaluateIdentify(new IdentifyMessage(type, 123456, "E", "V2.10", "Mar 14 2024", loopConfiguration));
			for (String line : lines) {
				if (line.startsWith("<")) {
					model.evaluateParameterMessage(new ParameterMessage(new CommInterfaceDataPacket(line.substring(1))));
				}
			}
			return model;
		});
	}

	/** An LD100 (loop configuration 121) with its start values. */
	public static DetectorModel connectLD100() throws Exception {
		return connect("LD100", "121", new File("resources/presets/LD100_Standard.param"));
	}

	/** Approves the file in the file chooser that shows next, or cancels it without a file. */
	public static void chooseFile(final File file) throws Exception {
		final JFileChooser chooser = first(await(JDialog.class), JFileChooser.class);
		onEdt(() -> {
			if (file == null) {
				chooser.cancelSelection();
			} else {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
			return null;
		});
	}

	/** Selects the item in the dialog of the type that shows next and presses OK. */
	public static void chooseItem(Class<? extends Window> type, final String item) throws Exception {
		final Window dialog = await(type);
		onEdt(() -> {
			first(dialog, JComboBox.class).setSelectedItem(item);
			return null;
		});
		pressAndWait(dialog, text("Components", "Button.Ok"));
	}

	/** Waits until the event thread has finished what was queued so far. */
	public static void settle() throws Exception {
		onEdt(() -> null);
	}
}
