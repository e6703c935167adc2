/*
 * Reads a saved parameter file and applies its parameters to the detector model, doing all the
 * work inside the constructor. The constructor picks the file source by LoadType, and readFile
 * stores the header values and the data lines in fields. Then loadParameter (online with a valid
 * detector) or loadParameterOffline (offline mode) turns each stored line into a ParameterMessage.
 * Online, the file's Type and LC headers must match the detector unless the load is DIRECT.
 * Offline, those headers instead define the detector through an identify message.
 */
package com.evverel.detection.loopmaster.parameter.backingstore;

import com.evverel.detection.communication.CommInterfaceDataPacket;
import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.IdentifyMessage;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.MessageParsingException;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.ParameterMessage;
import com.evverel.detection.loopmaster.model.DetectorModel;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.parameter.Parameter;
import com.evverel.detection.loopmaster.parameter.ParameterKey;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.dialogs.DialogFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bushe.swing.event.EventBus;

/**
 * Process that loads parameters from a specified parameter file.
 * After parsing it sends the parameter to the model.
 * 
 */
public class ParameterLoader {

	/**
	 * FILE asks the user with an open dialog, SAMPLE uses the sample chooser, and DIRECT uses the
	 * file passed to the constructor with no dialog and no header checks.
	 */
	public static enum LoadType {
		FILE,
		SAMPLE,
		DIRECT
	}

	private static final List<String> VALID_EXTENSIONS = Arrays.asList(new String[]{".param", ".igb"});

	private DetectorModel model = ProgramController.getInstance().getDetectorModel();
	/**
	 * Payloads of the data lines in file order, filled by readFile and replayed by both evaluate
	 * methods.
	 */
	private List<String> lines = new ArrayList<String>();
	private String type = null;
	private String loopConfiguration = null;

	private LoadType loadType;
	private File file;

	public ParameterLoader() {
		this(LoadType.FILE, null);
	}

	public ParameterLoader(File file) {
		this(LoadType.DIRECT, file);
	}

	public ParameterLoader(LoadType loadType) {
		this(loadType, null);
	}

	public ParameterLoader(LoadType loadType, File file) {
		this.loadType = loadType;
		this.file = file;

		// Nothing is read when online without a valid detector; in each branch the load step runs
		// only if readFile got a file and read it without an IOException.
		if (ProgramController.getInstance().getPreferencesModel().getOfflineModeActive()) {
			if (readFile()) {
				loadParameterOffline();
			}
		} else {
			if (ProgramController.getInstance().getDetectorModel().getValidDetector()) {
				if (readFile()) {
					loadParameter();
				}
			}
		}
	}

	private boolean readFile() {
		try {
			PreferencesModel prefs = ProgramController.getInstance().getPreferencesModel();

			if (loadType == LoadType.FILE) {
				file = DialogFactory.showOpenFileDialog(VALID_EXTENSIONS, prefs.getLastSelectedPath());
			} else if (loadType == LoadType.SAMPLE) {
				file = DialogFactory.showSampleChooser();
			}
			// A cancelled dialog, or DIRECT with no file, ends the load here without touching the
			// model.
			if (file == null)
				return false;

			if (loadType == LoadType.FILE) {
				prefs.setLastSelectedPath(file.getParent());
			}

			// Lines are matched by prefix: "Type: DX" stores "DX", "LC: 2" stores "2" and ">0A12"
			// stores "0A12"; any other line is ignored, and a repeated header keeps its last
			// value.
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"))) {
				String line = null;
				do {
					line = reader.readLine();
					if (line != null) {
						if (line.startsWith("Type: "))
							type = line.substring(6);
						if (line.startsWith("LC: "))
							loopConfiguration = line.substring(4);
						if (line.startsWith("<") || line.startsWith(">"))
							lines.add(line.substring(1));
					}
				} while (line != null);
			}
			return true;
		} catch (IOException e) {
			EventBus.publish(e);
			return false;
		}
	}

	private void loadParameter() {
		ResourceLoader loader = ResourceLoader.getInstance();

		if (loadType == LoadType.DIRECT) {
			evaluateLines();
		} else {
			// With no Type header the file counts as the old format; the user is asked, and a
			// dialog result of 0 applies the lines without any type or loop configuration check.
			if (type == null) { //old file format
				Integer value = DialogFactory.showYesNoDialog(
						loader.getString("Notifications", "ParameterLoader.OldFormat.Title"),
						loader.getString("Notifications", "ParameterLoader.OldFormat.Body"));
				if (value == 0) {
					evaluateLines();
				}
			} else {
				if(type.equals(model.getDetectorType())) {
					if(model.getLoopConfiguration().equals(loopConfiguration)) {
						evaluateLines();
					} else {
						EventBus.publish("Warning", loader.getString("Notifications", "ParameterLoader.WrongLCType"));
					}
				} else {
					EventBus.publish("Warning", loader.getString("Notifications", "ParameterLoader.WrongDetectorType"));
				}
			}
		}
	}
	
	private void evaluateLines() {
		// Changed-parameter tracking is reset first, then every key of every parsed line is
		// written through setParameterValue.
		model.resetChangedParameter();
		for (String line : lines) {
			try {
				ParameterMessage msg = new ParameterMessage(new CommInterfaceDataPacket(line));	
				Map<ParameterKey, Parameter> parameter = msg.getParameter();
				for (ParameterKey key : parameter.keySet()) {
					model.setParameterValue(key, parameter.get(key));
				}
			} catch (MessageParsingException e) {
				// A line that fails to parse is reported and skipped; the remaining lines are
				// still applied.
				EventBus.publish(e);
			}
		}
	}
	
	private void loadParameterOffline() {
		if (type != null) {
			// The file's type and loop configuration are passed to the model as an identify
			// message before the parameter messages are evaluated.
			IdentifyMessage msg = new IdentifyMessage(type, 0, "", "", "", loopConfiguration);
			model.evaluateIdentify(msg);
			evaluateLinesOffline();
		} else {
			// Files without a Type header cannot be loaded offline, since there is no detector
			// type to identify.
			EventBus.publish("Warning", ResourceLoader.getInstance().getString("Notifications", "ParameterLoader.NoOldFormatInOfflineMode"));
		}
	}

	private void evaluateLinesOffline() {
		for (String line : lines) {
			try {
				ParameterMessage msg = new ParameterMessage(new CommInterfaceDataPacket(line));
				model.evaluateParameterMessage(msg);
			} catch (MessageParsingException e) {
				EventBus.publish(e);
			}
		}
	}
}
