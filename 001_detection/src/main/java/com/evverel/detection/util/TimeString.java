package com.evverel.detection.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This class provides only a small get() method to generate a formated time
 * string of the current time according to a specified formating pattern.
 * @see "SimpleDateFormat JavaDoc" for further information about date / time
 * formatting patterns.
 */
public class TimeString {

	/**
	 * This is the default time formating pattern.
	 */
	private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * This method can be used to get the time based on the default time format
	 * string.
	 *
	 * @return The formated time string.
	 */
	public static String get(){
		return get(DEFAULT_FORMAT);
	}
	
	public static String get(Date time){
		return get(time, DEFAULT_FORMAT);
	}

	/**
	 * This method can be used to get the time based on a time format string.
	 *
	 * @param format The time format pattern.
	 * @return The formated time string.
	 */
	public static String get(String format) {
		return get(Calendar.getInstance().getTime(), format);
	}
	
	public static String get(Date time, String format) {
		// A new formatter per call because SimpleDateFormat instances are not thread-safe; the
		// default locale and time zone apply.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(time);
	}

}
