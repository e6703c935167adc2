/*
 * Stand-in for Xuggler (no registry serves it): key/value options, handed to FFmpeg as a dictionary.
 * Own code written from the callers in 001_detection; FFmpeg does the work through JavaCV.
 */
package com.xuggle.xuggler;

import static org.bytedeco.ffmpeg.global.avutil.av_dict_set;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bytedeco.ffmpeg.avutil.AVDictionary;

/**
 * Options as keys and values.
 */
public class IMetaData {

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public static IMetaData make() {
		return new IMetaData();
	}

	public int setValue(String key, String value) {
		values.put(key, value);
		return 0;
	}

	/** @return a new FFmpeg dictionary holding these options; the caller frees it */
	AVDictionary toDictionary() {
		AVDictionary dictionary = new AVDictionary(null);
		for (Map.Entry<String, String> entry : values.entrySet()) {
			av_dict_set(dictionary, entry.getKey(), entry.getValue(), 0);
		}
		return dictionary;
	}
}
