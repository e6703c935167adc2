package com.evverel.detection.loopmaster.parameter.config;

/**
 * Abstract class that is extended by the various Types of Parameter configuration.
 * 
 * e.g. ParameterConfigTypeBit
 * 
 *
 */
public abstract class ParameterConfigType {

}
