/*
 * Writes debug-level messages to the Android log, under the fixed tag "plus" or under a tag the
 * caller supplies.
 */
package com.evdavex.utils;

import android.util.Log;

public class Logger {
	private static final String TAG = "plus";

	public static void log(String message) {
		Log.d(TAG, message);
	}
	
	public static void logWithTag(String tag, String message) {
		Log.d(tag, message);
	}
}
