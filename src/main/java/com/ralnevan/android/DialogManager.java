/*
 * Builds and shows an AlertDialog on whatever activity ActivityStorage holds as current.
 * ActivityStorage must therefore be initialized first, or getInstance throws
 * IllegalStateException.
 */
package com.ralnevan.android;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows the SDK's dialogs on the current activity.
 */
public class DialogManager {
	private static final DialogManager instance = new DialogManager();

	public static DialogManager getInstance() {
		return instance;
	}

	public void showAlert(String title, String message, String ok,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(ActivityStorage.getInstance().getCurrentActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(ok, listener)
				.show();
	}
}
