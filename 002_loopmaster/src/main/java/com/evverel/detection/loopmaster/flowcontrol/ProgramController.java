package com.evverel.detection.loopmaster.flowcontrol;

import com.evverel.detection.files.Files;
import com.evverel.detection.loopmaster.LoopMaster;
import com.evverel.detection.loopmaster.datalogging.DataLogger;
import com.evverel.detection.loopmaster.flowcontrol.actions.ChangeSerialInterfaceAction;
import com.evverel.detection.loopmaster.flowcontrol.actions.LoadParameterFileAction;
import com.evverel.detection.loopmaster.flowcontrol.driver.CommunicationDriver;
import com.evverel.detection.loopmaster.flowcontrol.eventhandling.EventHandler;
import com.evverel.detection.loopmaster.flowcontrol.eventhandling.logging.ErrorLogger;
import com.evverel.detection.loopmaster.flowcontrol.eventhandling.logging.ErrorPublisher;
import com.evverel.detection.loopmaster.macro.MacroDriver;
import com.evverel.detection.loopmaster.model.DetectorModel;
import com.evverel.detection.loopmaster.model.EnablingModel;
import com.evverel.detection.loopmaster.model.PreferencesModel;
import com.evverel.detection.loopmaster.resources.ResourceLoader;
import com.evverel.detection.loopmaster.view.parameter.ParameterPanel;
import com.evverel.detection.loopmaster.view.terminal.Terminal;
import com.evverel.detection.swing.LabeledGlassPane;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.bushe.swing.event.EventBus;
import org.ini4j.Ini;
import org.ini4j.IniPreferences;
import org.ini4j.InvalidFileFormatException;

/**
 * The ProgramController class provides controlled access to the application's
 * inter component structure. All relevant models, drivers and views (with
 * exception of the components) are accessible through ProgramController,
 * preventing the access of views and driver through the models, where needed.
 */
public class ProgramController {
	/** The singleton instance. */
	private static volatile ProgramController programController = new ProgramController();

	/** The instance of the main application */
	private LoopMaster loopMasterInstance;

	/** The model, that contains information about the preferences. */
	private final PreferencesModel preferencesModel;

	/** The model, that contains information about the detector. */
	private final DetectorModel detectorModel;

	/** The model, that contains information about the enabled/disabled things. */
	private final EnablingModel enablingModel;

	/** The driver, that is responsible, for the connection to the detector. */
	private final CommunicationDriver communicationDriver;

	/** The driver, that is responsible, for the execution of macros. */
	private final MacroDriver macroDriver;

	/** The tool for logging all errors and warnings. */
	private final ErrorLogger errorLogger;

	/** The tool for logging data. */
	private final DataLogger dataLogger;

	/** The objects that currently request the wait cursor. */
	private Set<Object> waitRequests;

	/** Prevents multiple glass pane requests. */
	private boolean glassPaneActive;

	/** The path, where the logfiles are saved. */
	private String logfilePath;

	/** The configuration file path. */
	private String configPath;

	/** The sample parameters file path. */
	private String samplePath;

	/** The user home path. */
	private String userHomePath;

	/** The attachment path. */
	private String attachmentPath;

	/** The detector manuals path. */
	private String manualPath;

	/** The preset path. */
	private String presetsPath;

	/** The preference access object */
	private Preferences ini;

	/**
	 * Gets the current instance of ProgramController
	 * 
	 * @return The current instance of ProgramController
	 */
	static public ProgramController getInstance() {
		// The instance is built while the class initialises, so getInstance() returns null until
		// the constructor has finished; that is why the constructor passes this to
		// CommunicationDriver.
		return programController;
	}

	/**
	 * Constructor, that creates the instances and structures the flow.
	 */
	private ProgramController() {
		// Must run first: the error logger below needs logfilePath, which is set here.
		initPaths();
		// Create the error logger before the error publisher.
		errorLogger = new ErrorLogger(logfilePath);
		new ErrorPublisher();

		// On a read or format error the exception is published and ini stays null, so the
		// components built below receive null.
		readIniFile();
		waitRequests = new HashSet<>();

		preferencesModel = new PreferencesModel();

		// Order matters: each component takes the ones built before it, so the driver comes before
		// DetectorModel and MacroDriver, and both models come before EnablingModel.
		communicationDriver = new CommunicationDriver(ini, preferencesModel, this);

		detectorModel = new DetectorModel(ini, configPath, communicationDriver);
		enablingModel = new EnablingModel(detectorModel, preferencesModel);
		macroDriver = new MacroDriver(communicationDriver);

		dataLogger = new DataLogger(ini);

		// No reference is kept; it is built last because it takes both models, the enabling model
		// and the driver.
		new EventHandler(detectorModel, preferencesModel, enablingModel, communicationDriver);

		glassPaneActive = false;
	}

	/**
	 * Initialize the paths and create the directories.
	 */
	private void initPaths() {
		// Create LoopMaster entry in the user home dir.
		userHomePath = System.getProperty("user.home") + "/.LoopMaster/";
		// mkdir creates only the last level and its result is ignored, so a missing parent leaves
		// the directory absent without an error.
		File appData = new File(userHomePath);
		appData.mkdir();

		// Recreate an empty attachments directory.
		attachmentPath = userHomePath + "attachments/";
		File attachments = new File(attachmentPath);
		// Runs at every start, so files in the attachments directory never survive a restart.
		Files.delete(attachments);
		attachments.mkdir();

		// Create the logfile directory.
		logfilePath = userHomePath + "logfiles/";
		File logfiles = new File(logfilePath);
		logfiles.mkdir();

		// Initialize the paths to files/directories in the resources
		configPath = "resources/config/";
		samplePath = "resources/sample_params/";
		manualPath = "resources/detector_manuals/";
		presetsPath = "resources/presets/";
	}

	/**
	 * Read the ini file.
	 */
	private void readIniFile() {
		try {
			ini = new IniPreferences(new Ini(getIniFile()));
		} catch (InvalidFileFormatException ex) {
			EventBus.publish(ex);
		} catch (IOException ex) {
			EventBus.publish(ex);
		}
	}

	/**
	 * Gets the ini file.
	 * 
	 * @return The ini file
	 */
	public File getIniFile() {
		// Relative to the working directory; a new File is returned on every call.
		return new File("./resources/ini/LoopMaster.ini");
	}

	/**
	 * Get the standard access to preference ini
	 * 
	 * @return The pref 
	 */
	public Preferences getLoopMasterIni() {
		// Null if the ini file could not be read in the constructor.
		return ini;
	}

	/**
	 * Get the user home as File.
	 * 
	 * @return The user home file
	 */
	public File getUserHome() {
		return new File(userHomePath);
	}

	/**
	 * Gets the attachment path.
	 * 
	 * @return The attachment path as String
	 */
	public String getAttachmentPath() {
		return attachmentPath;
	}

	/**
	 * Gets the path, where the logfiles are saved.
	 * 
	 * @return The path, where the logfiles are saved as String
	 */
	public String getLogfilePath() {
		return logfilePath;
	}

	/**
	 * Gets the path, where the detector manuals are located.
	 * 
	 * @return The path, where the detector manuals are located as String
	 */
	public String getManualPath() {
		return manualPath;
	}
	
	/**
	 * Gets the path, where the presets are located.
	 * 
	 * @return The path, where the presets are located as String
	 */
	public String getPresetsPath(){
		return presetsPath;
	}
	
	/**
	 * Gets the locale specific manual path for the detectors.
	 * 
	 * @return The locale specific manual path for the detectors as String
	 */
	public String getLocalizedManualPath() {
		// Matches only a locale equal to Locale.GERMAN (language only). Every other locale,
		// including one with a country such as de_DE, gets en/.
		if (PreferencesModel.readLocaleFromSettings().equals(Locale.GERMAN)) {
			return manualPath + "de/";
		} else {
			return manualPath + "en/";
		}
	}

	/**
	 * Gets the default locale specific manual path for the detectors.
	 * 
	 * @return The default locale specific manual path for the detectors as
	 *         String
	 */
	public String getDefaultLocalesManualPath() {
		return manualPath + "en/";
	}

	/**
	 * Gets the configuration path.
	 * 
	 * @return The configuration path as String
	 */
	public String getConfigPath() {
		return configPath;
	}

	/**
	 * Gets the sample parameters path.
	 * 
	 * @return The sample parameters path as String
	 */
	public String getSamplePath() {
		return samplePath;
	}

	/**
	 * Gets the macro driver.
	 * 
	 * @return The macro driver as MacroDriver
	 */
	public MacroDriver getMacroDriver() {
		return macroDriver;
	}

	/**
	 * Gets the communication driver.
	 * 
	 * @return The communication driver as CommunicationDriver
	 */
	public CommunicationDriver getCommunicationDriver() {
		return communicationDriver;
	}

	/**
	 * Gets the model, that contains details about the detector.
	 * 
	 * @return The model, that contains details about the detector as DetectorModel
	 */
	public DetectorModel getDetectorModel() {
		return detectorModel;
	}

	/**
	 * Gets the model that contains the enabling information.
	 * 
	 * @return The model that contains the enabling information as EnablingModel
	 */
	public EnablingModel getEnablingModel() {
		return enablingModel;
	}

	/**
	 * Gets the main frame.
	 * 
	 * @return The main frame as JFrame
	 */
	public JFrame getMainFrame() {
		// Null until startApplication has been called.
		if (loopMasterInstance != null) {
			return loopMasterInstance.getFrame();
		} else {
			return null;
		}
	}

	/**
	 * Gets the preferences model.
	 * 
	 * @return The preferences model as PreferencesModel
	 */
	public PreferencesModel getPreferencesModel() {
		return preferencesModel;
	}

	/**
	 * Gets the logger for errors and warnings.
	 * 
	 * @return The logger for errors and warnings as ErrorLogger
	 */
	public ErrorLogger getErrorLogger() {
		return errorLogger;
	}

	/**
	 * Gets the data logger.
	 * 
	 * @return The data logger as DataLogger
	 */
	public DataLogger getDataLogger() {
		return dataLogger;
	}

	/**
	 * Sets the properties from the preferences model to the frame and makes
	 * the frame visible. Then connects to the last valid serial interface or,
	 * in offline mode, loads a parameter file.
	 * 
	 * @param loopMasterInstance
	 *            The main application instance.
	 * @param verbose
	 *            Whether the error logger works verbose.
	 */
	public void startApplication(LoopMaster loopMasterInstance, boolean verbose) {
		// Set first: the cursor and glass pane methods use this instance.
		this.loopMasterInstance = loopMasterInstance;
		loopMasterInstance.getFrame().setSize(preferencesModel.getWindowSize());
		loopMasterInstance.getFrame().setLocation(preferencesModel.getWindowPosition());
		loopMasterInstance.getFrame().setExtendedState(preferencesModel.getExtendedState());
		// The frame is shown before connecting, so cursors, glass pane and dialogs raised by the
		// actions below have a visible frame.
		loopMasterInstance.getFrame().setVisible(true);
		errorLogger.setVerbose(verbose);
		// Online, it reconnects to the last interface that was established; offline, it loads a
		// parameter file instead.
		if (!preferencesModel.getOfflineModeActive()) {
			Action act = new ChangeSerialInterfaceAction(preferencesModel.getLastValidPortName(),
					preferencesModel.getLastValidBaudrate());
			act.actionPerformed(new ActionEvent(this, 0, ""));
		} else {
			Action act = new LoadParameterFileAction();
			act.actionPerformed(new ActionEvent(this, 0, ""));
		}
	}

	/**
	 * Activate wait cursor, if no other object requested to activate the wait
	 * cursor yet.
	 * 
	 * @param src
	 *            The sender that wants to activate the wait cursor
	 */
	public void requestWaitCursor(Object src) {
		// Requests are kept in a set, so repeated requests from one source count once and a single
		// release clears them. Needs startApplication to have run, since loopMasterInstance is
		// used without a null check.
		if (!waitRequests.contains(src)) {
			waitRequests.add(src);
			loopMasterInstance.getFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		}
	}

	/**
	 * Deactivate wait cursor, if the object who requested the wait cursor
	 * activation is releasing the wait cursor now.
	 * 
	 * @param src
	 *            The sender that wants to deactivate the wait cursor
	 */
	public void releaseWaitCursor(Object src) {
		// Releasing a source that never requested is harmless. The default cursor returns only
		// when no source holds a request.
		if (waitRequests.contains(src)) {
			waitRequests.remove(src);
		}
		if ((waitRequests.size() == 0) && (loopMasterInstance != null)) {
			loopMasterInstance.getFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Activate the glass pane with a default text.
	 */
	public void requestGlassPane() {
		requestGlassPane(ResourceLoader.getInstance().getString("Components", "GlassPane.PleaseWait"));
	}

	/**
	 * Activate the glass pane with a given text.
	 * 
	 * @param text
	 *            The text that should appear on the glass pane
	 */
	public void requestGlassPane(String text) {
		requestGlassPane(null, text);
	}

	/**
	 * Activate the glass pane with a given listener and a given text.
	 * 
	 * @param listener
	 *            The listener that should be used for the glass pane
	 * @param text
	 *            The text that should appear on the glass pane
	 */
	public void requestGlassPane(KeyListener listener, String text) {
		// Only the first request takes effect; later texts and listeners are ignored until
		// releaseGlassPane. Before startApplication the request is dropped and the flag stays
		// false.
		if ((!glassPaneActive) && (loopMasterInstance != null)) {
			loopMasterInstance.getFrame().setGlassPane(new LabeledGlassPane(listener, text));
			loopMasterInstance.getFrame().getGlassPane().setVisible(true);
			loopMasterInstance.getFrame().getGlassPane().repaint();
			glassPaneActive = true;
		}
	}

	/**
	 * Deactivate the glass pane.
	 */
	public void releaseGlassPane() {
		// The flag is cleared even without a frame. The labelled pane is replaced by a plain
		// JPanel so the next request installs a new one.
		if (loopMasterInstance != null) {
			loopMasterInstance.getFrame().getGlassPane().setVisible(false);
			loopMasterInstance.getFrame().setGlassPane(new JPanel());
		}
		glassPaneActive = false;
	}

	/**
	 * Gets the main application's parameter panel.
	 * 
	 * @return The main application's parameter panel as ParameterPanel
	 */
	public ParameterPanel getParameterPanel() {
		// Needs startApplication to have run; before that loopMasterInstance is null.
		return loopMasterInstance.getParameterPanel();
	}

	/**
	 * Gets the main application's terminal.
	 * 
	 * @return The main application's terminal as Terminal
	 */
	public Terminal getTerminal() {
		return loopMasterInstance.getTerminal();
	}
}
