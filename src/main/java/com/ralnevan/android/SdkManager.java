/*
 * Holds a single flag that only ever goes from false to true. initialize is package-private, so
 * only Ralnevan sets it, and checkInitialized throws SDKException while it is unset.
 */
package com.ralnevan.android;

import com.ralnevan.android.lang.SDKException;

/**
 * Whether Ralnevan.initialize() has run.
 */
public class SdkManager {
	private static final SdkManager instance = new SdkManager();
	private boolean initialized;

	public static SdkManager getInstance() {
		return instance;
	}

	void initialize() {
		initialized = true;
	}

	public void checkInitialized() throws SDKException {
		if (!initialized) {
			throw new SDKException("Ralnevan.initialize() has not been called.");
		}
	}
}
