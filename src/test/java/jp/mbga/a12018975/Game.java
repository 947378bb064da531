/*
 * Helpers for the game's native side in the tests. launch starts the local game server and a
 * MainActivity; await runs the main looper until a condition holds; awaitNative and nativeLog read
 * what was logged under the native-activity tag. Reply collects the answer of any game-server
 * callback for a test to wait on, and further helpers build a zip, read an app file, and find or
 * answer the latest dialog.
 */
package jp.mbga.a12018975;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;

import ElviLor.GSCAuthentication;
import ElviLor.GSCBank;
import ElviLor.GSCPeople;

import com.ralnevan.android.ad.RalnevanAdIconListView;
import com.ralnevan.android.bank.Debit;

import gameserver.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the native game's part for the start and the tests: launches MainActivity against the
 * stand-in server, waits for answers, and reads what reached the native stand-in.
 */
public class Game {
	/**
	 * Base URL from GameServer.start at the latest launch; tests build their request URLs from it.
	 */
	public static String serverUrl;

	public static ActivityController<MainActivity> launch() throws Exception {
		// Started on every launch, so each test's @Before refreshes the URL before the activity is
		// built.
		serverUrl = GameServer.start();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Runs the main looper, then until done holds; fails after ten seconds. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// Work posted to the main thread runs only when the looper is idled, so the looper is
		// idled before every check; replies that post there would otherwise never be seen.
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Waits in 10 ms steps, so the 10 s limit allows about a thousand checks.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** What the native stand-in logged so far. */
	public static List<String> nativeLog() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("native-activity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** Waits for the count-th native call whose text starts with what, and returns its text. */
	public static String awaitNative(String what, int count) throws InterruptedException {
		List<String> found = new ArrayList<String>();
		await(() -> {
			// Rebuilt from the full log on each check, so a message is never counted twice.
			found.clear();
			for (String message : nativeLog()) {
				if (message.startsWith(what)) {
					found.add(message);
				}
			}
			return found.size() >= count;
		});
		// count starts at 1: a count of 2 returns the second matching message.
		return found.get(count - 1);
	}

	/** The icon-list ad that MainActivity shows. */
	public static RalnevanAdIconListView adView(MainActivity activity) {
		// The ad view is the first child of the content frame, because MainActivity sets it as the
		// content view.
		return (RalnevanAdIconListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** A zip of one entry. */
	public static byte[] zip(String entry, String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream writes the entry and the zip's central directory, so the bytes are
		// read only after the try block.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	/** The text of one of the app's private files. */
	public static String file(Activity activity, String name) throws IOException {
		return new String(Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
	}

	/** The dialog shown last, once the main looper has run. */
	public static AlertDialog shownDialog() throws InterruptedException {
		// A condition that already holds still idles the looper once, so dialogs posted to the
		// main thread get shown.
		await(() -> true);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps a dialog's OK button and runs the main looper. */
	public static void ok(AlertDialog dialog) throws InterruptedException {
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(() -> true);
	}

	/** Takes the answer of any game-server request. */
	public static class Reply implements GSCAuthentication.RequestTemporaryCredentialCallback,
			GSCAuthentication.RequestTokenCallback, GSCBank.RequestBankdebitCallback,
			GSCBank.RequestGetTransactionCallback, GSCPeople.RequestGetCurrentUserCallback {
		/**
		 * These fields are volatile so that values a callback writes on another thread are seen by
		 * the polling test thread; done is always written last.
		 */
		public volatile Object value;
		public volatile int code;
		public volatile String error;
		private volatile boolean done;

		public Reply await() throws InterruptedException {
			Game.await(() -> done);
			return this;
		}

		/**
		 * value is set before done, so once await sees done, the value is already in place.
		 */
		private void success(Object value) {
			this.value = value;
			done = true;
		}

		public void successCB(String id) {
			success(id);
		}

		public void successCB() {
			// The token callback carries no data, so the word success is recorded as its value.
			success("success");
		}

		public void successCB(Debit.Transaction tr) {
			success(tr);
		}

		public void successCB(JSONObject userData) {
			success(userData);
		}

		public void errorCB(int code, String errorMsg) {
			// value is left as it was, which is null for a fresh Reply.
			this.code = code;
			error = errorMsg;
			done = true;
		}
	}
}
