/*
 * Sets up activity tracking before marking the SDK initialized, so a passing checkInitialized
 * means ActivityStorage already has an instance.
 */
package com.ralnevan.android;

import android.app.Activity;

/**
 * The SDK's entry point: the app calls initialize from its first activity.
 */
public class Ralnevan {
	public static void initialize(Activity activity) {
		ActivityStorage.initialize(activity);
		SdkManager.getInstance().initialize();
	}
}
