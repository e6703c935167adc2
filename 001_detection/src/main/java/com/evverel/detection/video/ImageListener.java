package com.evverel.detection.video;

import java.awt.image.BufferedImage;

/**
 * This class is used as a listener for the ImageFetcherWebcam class.
 * It notifies for every new read image or in case of an error.<br>
 * The used image type will always be TYPE_3BYTE_BGR.
 */
public interface ImageListener {
	/**
	 * Will be called, if a new image has been read from the opened container.
	 * 
	 * @param image Reloaded image from the container.
	 */
	public void onImage(BufferedImage image);

	/**
	 * This method is called, as soon as an error occurs. E.g. if the container
	 * can not be opened successfully.
	 */
	public void onFetchingError();
}
