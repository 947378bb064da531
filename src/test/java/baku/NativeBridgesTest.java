/*
 * Drives the bridges the native game calls, JsonRpc, CDN, SaveZip, Preference and PrefCookie,
 * through MainActivity against the local server. It checks what they hand back by reading the
 * messages logged for the native side through Game.awaitNative and Game.nativeLog. It also checks
 * the rules that decide which session Cookie header goes out.
 */
package baku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import baku.cdn.CDN;
import baku.jsonrpc.JsonRpc;
import baku.preference.PrefCookie;
import baku.preference.Preference;
import baku.savezip.SaveZip;

import com.android.volley.NetworkDispatcher;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.mbga.a12018975.Game;
import jp.mbga.a12018975.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeBridgesTest {
	private MainActivity activity;

	@Before
	public void launch() throws Exception {
		activity = Game.launch().get();
	}

	/**
	 * Builds the headers a bridge would send: the given cookie, if any, with PrefCookie's stored
	 * session added in front. For example, sessionid=abc with lang=ja gives "sessionid=abc;
	 * lang=ja". With no cookie and no stored session, the map stays empty.
	 */
	private static Map<String, String> sessionHeaders(String cookie) {
		Map<String, String> headers = new HashMap<String, String>();
		if (cookie != null) {
			headers.put("Cookie", cookie);
		}
		PrefCookie.addSessionCookie(headers);
		return headers;
	}

	@Test
	public void jsonRpcDataReachesTheGameAndTheSessionGoesOnTheNextCall() throws Exception {
		JsonRpc.postPack(activity, Game.serverUrl + "/jsonrpc", "getStage", "{\"stage\":1}");
		// The first call goes out with no session; its reply sets one, and the next call carries
		// it.
		assertEquals("receiveJson getStage({\"stage\":1}) session=none", Game.awaitNative("receiveJson", 1));

		// Counts Volley dispatcher threads before the second call. An unchanged count afterwards
		// shows the second call reused the request queue instead of starting another one.
		long queueThreads = queueThreads();
		JsonRpc.postPack(activity, Game.serverUrl + "/jsonrpc", "getStage", "{\"stage\":2}");
		assertEquals(queueThreads, queueThreads());
		// Strips the sessionid= prefix from the header, so "sessionid=abc" gives abc.
		String session = sessionHeaders(null).get("Cookie").substring("sessionid=".length());
		assertEquals("receiveJson getStage({\"stage\":2}) session=" + session, Game.awaitNative("receiveJson", 2));
	}

	private static long queueThreads() {
		// NetworkDispatcher is a Thread subclass in Volley, so each live dispatcher counts once.
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
	}

	@Test
	public void failedJsonRpcRequestOrReplyWithoutResultReachesReceiveError() throws Exception {
		// A missing path fails the request, and the create-transaction page replies without a
		// JSON-RPC result. Both reach receiveError with nothing after the space.
		JsonRpc.postPack(activity, Game.serverUrl + "/nowhere", "getStage", "{}");
		Game.awaitNative("receiveError", 1);
		JsonRpc.postPack(activity, Game.serverUrl + "/PHP/bankdebit/create_transaction.php", "getStage", "{}");
		Game.awaitNative("receiveError", 2);
		assertEquals(Arrays.asList("receiveError ", "receiveError "), Game.nativeLog());
	}

	@Test
	public void cdnZipIsWrittenToFilesAndItsVersionStored() throws Exception {
		// Version 3 selects stubs/cdn/master3, and every file there must appear with the same
		// content in the app's files directory.
		CDN.getZipCDN(activity, Game.serverUrl + "/cdn/", "master", "master_ver", 3);
		assertEquals("CDNOK ", Game.awaitNative("CDN", 1));
		for (String name : new String[] {"stage.txt", "items.csv"}) {
			assertEquals(new String(Files.readAllBytes(new File("stubs/cdn/master3", name).toPath()), "UTF-8"), Game.file(activity, name));
		}
		// The version is stored only after the files are written.
		assertEquals(3, Preference.getLongPreference(activity, "master_ver"));
	}

	@Test
	public void missingCdnFileOrFailedWriteReachesCDNError() throws Exception {
		// There are no files for version 9, so the download fails.
		CDN.getZipCDN(activity, Game.serverUrl + "/cdn/", "master", "master_ver", 9);
		assertEquals("CDNError ", Game.awaitNative("CDN", 1));
		// A directory at stage.txt's path makes writing that file fail, so a download that would
		// otherwise succeed also reaches CDNError.
		new File(activity.getFilesDir(), "stage.txt").mkdirs();
		CDN.getZipCDN(activity, Game.serverUrl + "/cdn/", "master", "master_ver", 3);
		assertEquals("CDNError ", Game.awaitNative("CDN", 2));
		// Neither failure stores a version, so the preference reads 0, the value for a missing
		// key.
		assertEquals(0, Preference.getLongPreference(activity, "master_ver"));
	}

	@Test
	public void activityResultReachesTheGame() throws Exception {
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK), 7);
		// Robolectric delivers the cancelled result. MainActivity passes it on to CDN, and the
		// game sees RESULT_CANCELED as 0 along with the null data.
		shadowOf(activity).receiveResult(new Intent(Intent.ACTION_PICK), Activity.RESULT_CANCELED, null);
		assertEquals("OnActivityResult requestCode=7 resultCode=0 data=null", Game.awaitNative("OnActivityResult", 1));
	}

	@Test
	public void saveZipWritesEntriesAndVersionOrNothingOnABrokenZip() throws Exception {
		// The entry lies under save/, but the file is found by its name alone at the top of the
		// files directory, so the entry's folder is dropped.
		byte[] zip = Game.zip("save/slot1.txt", "hp=42");
		assertTrue(SaveZip.save(activity, "save_ver", 5, zip));
		assertEquals("hp=42", Game.file(activity, "slot1.txt"));
		assertEquals(5, Preference.getLongPreference(activity, "save_ver"));

		// Cut to 40 bytes, the zip cannot be read; save returns false and the earlier version 5 is
		// kept.
		assertFalse(SaveZip.save(activity, "save_ver", 6, Arrays.copyOf(zip, 40)));
		assertEquals(5, Preference.getLongPreference(activity, "save_ver"));
	}

	@Test
	public void preferencesReadBackAndMissingKeysReadEmpty() {
		// Missing keys read as 0 and as an empty string instead of failing.
		assertEquals(0, Preference.getLongPreference(activity, "coins"));
		assertEquals("", Preference.getStrPreference(activity, "player"));
		Preference.setLongPreference(activity, "coins", 120);
		Preference.setStrPreference(activity, "player", "hero");
		assertEquals(120, Preference.getLongPreference(activity, "coins"));
		assertEquals("hero", Preference.getStrPreference(activity, "player"));
	}

	@Test
	public void sessionCookieRules() {
		// With no session stored, the given cookie goes out alone.
		assertEquals(sessionHeaders("lang=ja"), Map.of("Cookie", "lang=ja"));

		// A Set-Cookie without sessionid stores nothing.
		PrefCookie.checkSessionCookie(Map.of("Set-Cookie", "lang=en; Path=/"));
		assertTrue(sessionHeaders(null).isEmpty());
		PrefCookie.checkSessionCookie(Map.of("Set-Cookie", "sessionid=abc; Path=/"));
		assertEquals("sessionid=abc; lang=ja", sessionHeaders("lang=ja").get("Cookie"));
		// An empty sessionid value clears the stored session.
		PrefCookie.checkSessionCookie(Map.of("Set-Cookie", "sessionid=; Path=/"));
		assertTrue(sessionHeaders(null).isEmpty());
		// saveCookie picks sessionid out of several name=value pairs and keeps only that one.
		PrefCookie.saveCookie("lang=ja; sessionid=def");
		assertEquals("sessionid=def", sessionHeaders(null).get("Cookie"));

		// The bracketed form is read from its value field; an entry without a value field clears
		// the session.
		PrefCookie.saveCookie("[version: 0][name: sessionid][value: xyz][domain: localhost]");
		assertEquals("sessionid=xyz", sessionHeaders(null).get("Cookie"));
		PrefCookie.saveCookie("[version: 0][name: sessionid][domain: localhost]");
		assertTrue(sessionHeaders(null).isEmpty());
	}
}
