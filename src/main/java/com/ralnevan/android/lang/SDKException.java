/*
 * A checked exception, so every caller of SdkManager.checkInitialized must catch or declare it.
 */
package com.ralnevan.android.lang;

/**
 * Thrown when the Ralnevan SDK cannot serve a call, for instance before Ralnevan.initialize().
 */
public class SDKException extends Exception {
	public SDKException(String message) {
		super(message);
	}
}
