/*
 * Stand-in for Xuggler (no registry serves it): makes media writers.
 * Own code written from the callers in 001_detection.
 */
package com.xuggle.mediatool;

/**
 * Makes media tools.
 */
public class ToolFactory {

	/**
	 * @param url name of the file to write; its extension chooses the container (e.g. ".mp4")
	 * @return a writer with no stream yet
	 */
	public static IMediaWriter makeWriter(String url) {
		return new MediaWriter(url);
	}
}
