/*
 * Returns the key unchanged, so callers pass the display text itself.
 */
package com.ralnevan.android.utils;

/**
 * The SDK's texts. The app ships one language, so each text is its own key.
 */
public class StringResources {
	public static String getString(String key) {
		return key;
	}
}
