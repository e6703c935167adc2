/*
 * Writes the detector model's writable parameters to a ".param" text file, all from the
 * constructor. The target comes from a save dialog when filename is null, or else from the given
 * name. The extension is then enforced, and an existing file may need confirmation before it is
 * overwritten. writeFile emits a Version, Type and LC header followed by one line per string from
 * ParameterMessage.paramsToString. getSavedFile reports the written file, or null when nothing was
 * written.
 */
package com.evverel.detection.loopmaster.parameter.backingstore;

import com.evverel.detection.loopmaster.flowcontrol.ProgramController;
import com.evverel.detection.loopmaster.flowcontrol.driver.messages.ParameterMessage;
import com.evverel.detection.loopmaster.model.DetectorModel;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.parameter.Parameter;
import com.evverel.detection.loopmaster.parameter.ParameterKey;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.dialogs.DialogFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bushe.swing.event.EventBus;

/**
 * Process that saves the parameters of the detector to a
 * specified file.
 * 
 */
public class ParameterSaver {

	private static final List<String> VALID_EXTENSIONS = Arrays.asList(new String[]{".param"});
	private static final String DEFAULT_EXTENSION = ".param";

	/**
	 * Set only after writeFile finishes without an IOException, so it stays null when saving is
	 * skipped, cancelled or fails.
	 */
	private File saved = null;
	//TODO What about null parameter?
	//Parameters present, but null showSaveFileDialog
	//generally differentiate between saving dialog as result and preselected file
	public ParameterSaver(String filename, boolean checkOverwrite, boolean savePath) {
		File file = null;

		ResourceLoader loader = ResourceLoader.getInstance();
		PreferencesModel prefs = ProgramController.getInstance().getPreferencesModel();
		DetectorModel model = ProgramController.getInstance().getDetectorModel();

		// With no model or no parameters only an info notice is published and file stays null, so
		// the constructor returns below.
		if (model == null || !model.hasParameters()) {
			EventBus.publish("Info", loader.getString("Notifications", "ParameterSaver.NothingToSave"));
		} else {
			if (filename == null) {
				file = DialogFactory.showSaveFileDialog(VALID_EXTENSIONS, prefs.getLastSelectedPath());
			} else {
				file = new File(filename);
			}
		}
	
		if (file == null)
			return;

		if (savePath)
			prefs.setLastSelectedPath(file.getParent());

		String path = file.getAbsolutePath();

		// The check ignores case: "loop.PARAM" is kept, while "loop.txt" becomes "loop.txt.param".
		boolean valid = false;
		for (String extension : VALID_EXTENSIONS) {
			if (path.toLowerCase().endsWith(extension)) {
				valid = true;
				break;
			}
		}
		if (!valid)
			file = new File(path + DEFAULT_EXTENSION);

		boolean writeData = true;
		// When the user confirms with result 0 the old file is deleted before writing; any other
		// answer leaves it untouched and skips writing.
		if (checkOverwrite && file.exists()) {
			Integer value = DialogFactory.showYesNoDialog(
					loader.getString("Notifications", "ParameterSaver.Overwrite.Title"),
					loader.getString("Notifications", "ParameterSaver.Overwrite.Body"));
			if (value == 0) {
				file.delete();
			} else {
				writeData = false;
			}
		}
		if (writeData) {
			writeFile(file, model);
		}
	}

	public ParameterSaver() {
		this(null, true, true);
	}

	private void writeFile(File file, DetectorModel model) {
		try {
			file.createNewFile();
			try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"))) {

				//Write header
				writer.write("Version: 1.0\n");
				writer.write("Type: " + model.getDetectorType() + "\n");
				// A missing loop configuration is written as "none".
				if( model.getLoopConfiguration() != null ) {
					writer.write("LC: " + model.getLoopConfiguration() + "\n");
				} else {
					writer.write("LC: none\n");
				}

				//Write parameters
				Map<ParameterKey, Parameter> parameter = model.getWritableParameters();
				for(String str: ParameterMessage.paramsToString(parameter, model.getChannelCount())) {
					writer.write(str + "\n");
				}
			}

			saved = file;
		} catch (IOException e) {
			EventBus.publish(e);
		}
	}
	
	/**
	 * @return the saved file
	 */
	public File getSavedFile() {
		return saved;
	}
}
