/*
 * Turns three inputs (offline mode, a valid detector, and the established flag) into six boolean
 * enable flags published as bound properties. Each input setter stores its value and reruns
 * revalidateStates, which writes all six flags through their public setters, so every listener
 * registered on the JGoodies Model base class is told about each change. The detector and offline
 * inputs are read only once, from DetectorModel and PreferencesModel, in the constructor. Later
 * changes to those inputs must be pushed in through the setters here.
 */
package com.evverel.detection.loopmaster.model;

import com.jgoodies.binding.beans.Model;

public class EnablingModel extends Model {
	
	/**
	 * Starts false, so until setEstablished(true) is called the model can only reach the two
	 * offline branches or the final fallback branch.
	 */
	private boolean established = false;
	
	private boolean offlineModeActive;
	private boolean validDetector;
	
	public EnablingModel(DetectorModel detectorModel, PreferencesModel preferencesModel) {
		validDetector = detectorModel.getValidDetector();
		offlineModeActive = preferencesModel.getOfflineModeActive();
		// Sets the six flags to their starting values; no listener can be registered yet, so the
		// events fired here reach nobody.
		revalidateStates();
	}
	
	public void setValidDetector(boolean validDetector) {
		this.validDetector = validDetector;
		revalidateStates();
	}	
	
	public void setOfflineModeActive(boolean offlineModeActive) {
		this.offlineModeActive = offlineModeActive;
		revalidateStates();
	}
	
	public void setEstablished(boolean established) {
		this.established = established;
		revalidateStates();
	}
	
	/**
	 * Branches are checked in order, so offline mode wins over established: with offlineModeActive
	 * true, the established value is ignored. Example: offline false, established true,
	 * validDetector false gives identify, terminal and macro enabled, with both parameter groups
	 * and file loading disabled.
	 */
	private void revalidateStates() {
		
		if(offlineModeActive && validDetector) {
			
			setIdentifyEnabled(false);
			setParameterOnlineOperationsEnabled(false);
			setParameterOfflineOperationsEnabled(true);
			setLoadParameterFileEnabled(true);
			setTerminalEnabled(false);
			setExecuteMacroEnabled(false);
			
		} else if(offlineModeActive) {
			
			setIdentifyEnabled(false);
			setParameterOnlineOperationsEnabled(false);
			setParameterOfflineOperationsEnabled(false);
			setLoadParameterFileEnabled(true);
			setTerminalEnabled(false);
			setExecuteMacroEnabled(false);
			
		} else if(established && validDetector) {
			
			setIdentifyEnabled(true);			
			setParameterOnlineOperationsEnabled(true);
			setParameterOfflineOperationsEnabled(true);
			setLoadParameterFileEnabled(true);
			setTerminalEnabled(true);
			setExecuteMacroEnabled(true);
			
		} else if(established) {
			
			setIdentifyEnabled(true);	
			setParameterOnlineOperationsEnabled(false);
			setParameterOfflineOperationsEnabled(false);
			setLoadParameterFileEnabled(false);
			
			setTerminalEnabled(true);
			setExecuteMacroEnabled(true);
			
		} else {
			
			setIdentifyEnabled(false);	
			setParameterOnlineOperationsEnabled(false);
			setParameterOfflineOperationsEnabled(false);
			setLoadParameterFileEnabled(false);
			// The terminal stays enabled in this fallback branch, which covers not established and
			// not offline.
			setTerminalEnabled(true);
			setExecuteMacroEnabled(false);
		}
	}
	
	/**
	 * Each constant is the property name passed to firePropertyChange, so listeners and bindings
	 * must use these exact strings.
	 */
	public static final String IDENTIFY_ENABLED = "identifyEnabled";
	private boolean identifyEnabled;
	
	public static final String PARAMETER_ONLINE_OPERATIONS_ENABLED = "parameterOnlineOperationsEnabled";
	private boolean parameterOnlineOperationsEnabled;
	
	public static final String PARAMETER_OFFLINE_OPERATIONS_ENABLED = "parameterOfflineOperationsEnabled";
	private boolean parameterOfflineOperationsEnabled;
	
	public static final String LOAD_PARAMETER_FILE_ENABLED = "loadParameterFileEnabled";
	private boolean loadParameterFileEnabled;

	public static final String TERMINAL_ENABLED = "terminalEnabled";
	private boolean terminalEnabled;
	
	public static final String EXECUTE_MACRO_ENABLED = "executeMacroEnabled";
	private boolean executeMacroEnabled;
	
	/**
	 * The getters box the primitive fields into Boolean, so they never return null.
	 */
	public Boolean getIdentifyEnabled() {
		return identifyEnabled;
	}

	public Boolean getParameterOnlineOperationsEnabled() {
		return parameterOnlineOperationsEnabled;
	}

	public Boolean getParameterOfflineOperationsEnabled() {
		return parameterOfflineOperationsEnabled;
	}

	public Boolean getLoadParameterFileEnabled() {
		return loadParameterFileEnabled;
	}

	public Boolean getTerminalEnabled() {
		return terminalEnabled;
	}

	public Boolean getExecuteMacroEnabled() {
		return executeMacroEnabled;
	}
	
	/**
	 * The argument is unboxed into a primitive field, so passing null throws NullPointerException
	 * before any event fires. Every revalidation calls all six setters, but a change event is only
	 * delivered when the old and new values differ.
	 */
	public void setIdentifyEnabled(Boolean identifyEnabled) {
		Boolean oldIdentifyEnabled = this.identifyEnabled;
		this.identifyEnabled = identifyEnabled;
		firePropertyChange(IDENTIFY_ENABLED, oldIdentifyEnabled, identifyEnabled);
	}

	public void setParameterOnlineOperationsEnabled(Boolean parameterOnlineOperationsEnabled) {
		Boolean oldParameterOnlineOperationsEnabled = this.parameterOnlineOperationsEnabled;
		this.parameterOnlineOperationsEnabled = parameterOnlineOperationsEnabled;
		firePropertyChange(PARAMETER_ONLINE_OPERATIONS_ENABLED, oldParameterOnlineOperationsEnabled, parameterOnlineOperationsEnabled);
	}

	public void setParameterOfflineOperationsEnabled(Boolean parameterOfflineOperationsEnabled) {
		Boolean oldParameterOfflineOperationsEnabled = this.parameterOfflineOperationsEnabled;
		this.parameterOfflineOperationsEnabled = parameterOfflineOperationsEnabled;
		firePropertyChange(PARAMETER_OFFLINE_OPERATIONS_ENABLED, oldParameterOfflineOperationsEnabled, parameterOfflineOperationsEnabled);
	}

	public void setLoadParameterFileEnabled(Boolean loadParameterFileEnabled) {
		Boolean oldLoadParameterFileEnabled = this.loadParameterFileEnabled;
		this.loadParameterFileEnabled = loadParameterFileEnabled;
		firePropertyChange(LOAD_PARAMETER_FILE_ENABLED, oldLoadParameterFileEnabled, loadParameterFileEnabled);
	}

	public void setTerminalEnabled(Boolean terminalEnabled) {
		Boolean oldTerminalEnabled = this.terminalEnabled;
		this.terminalEnabled = terminalEnabled;
		firePropertyChange(TERMINAL_ENABLED, oldTerminalEnabled, terminalEnabled);
	}

	public void setExecuteMacroEnabled(Boolean executeMacroEnabled) {
		Boolean oldExecuteMacroEnabled = this.executeMacroEnabled;
		this.executeMacroEnabled = executeMacroEnabled;
		firePropertyChange(EXECUTE_MACRO_ENABLED, oldExecuteMacroEnabled, executeMacroEnabled);
	}

}
