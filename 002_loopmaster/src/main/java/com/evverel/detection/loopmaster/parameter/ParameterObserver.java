package com.evverel.detection.loopmaster.parameter;

/**
 * Interface to implement the Observer pattern.
 * 
 */
public interface ParameterObserver {
	
	/**
	 * Is called on a parameter value change to notify all Observer.
	 * 
	 * @param id ID of the observed parameter
	 * @param value new value of the observed parameter
	 */
	public void parameterValueChange(int id, int value);

}
