/*
 * Formats dates and elapsed times with Calendar and SimpleDateFormat; no state is shared between
 * calls.
 */
package com.fenvenex.utilities.string;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUtils {
	
	public static String getDateStampString() {
		return getDateStampString(Calendar.getInstance());
	}

	public static String getDateStampString(Calendar cal) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(cal.getTime());
	}
	
	/**
	 * Milliseconds from start to end; negative when end is earlier.
	 */
	public static long getTimeBetween(Calendar start, Calendar end) {
		long rest;
		
		long s = start.getTimeInMillis();
		long e = end.getTimeInMillis();
		
		rest = e-s;
		
		return rest;
	}
	
	public static String getTime(Calendar cal) {
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
		return sdf.format(cal.getTime());
	}
	
	/**
	 * Hours are not wrapped: 3725000 ms gives 01:02:05, and the text ends with the platform line
	 * separator.
	 */
	public static String getTime(long duration) {
		long sec = (duration / 1000) % 60;
		long min = (duration / (1000 * 60)) % 60;
		long hr = (duration / (1000 * 60 * 60));
		
		String text = String.format("%02d:%02d:%02d%n", hr, min, sec);
		
		return text;
	}
}
