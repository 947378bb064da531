/*
 * Thin static wrappers that pass tag, message and throwable unchanged to android.util.Log at
 * debug, warn and error level.
 */
package com.ralnevan.android.utils;

import android.util.Log;

/**
 * The SDK's logging, on android.util.Log.
 */
public class Logger {
	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void warn(String tag, String message, Throwable throwable) {
		Log.w(tag, message, throwable);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}
}
