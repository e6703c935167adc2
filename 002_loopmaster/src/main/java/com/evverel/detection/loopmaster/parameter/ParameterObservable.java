package com.evverel.detection.loopmaster.parameter;

/**
 * Interface to observe the device parameter.
 * 
 */
public interface ParameterObservable {

	/**
	 * Function to register a ParameterObserver.
	 * 
	 * @param key <code>ParameterKey</code>
	 * @param paramObserver 
	 */
	public void addParameterObserver(ParameterKey key, ParameterObserver paramObserver);
	
	/**
	 * Removes a ParameterObserver.
	 * 
	 * @param key <code>ParameterKey</code>
	 * @param paramObserver 
	 */
	public void removeParameterObserver(ParameterKey key, ParameterObserver paramObserver);
	
	/**
	 * Sets the value of a Parameter.
	 * 
	 * @param key <code>ParameterKey</code>
	 * @param parameter 
	 */
	public void setParameterValue(ParameterKey key, Parameter parameter);

}
