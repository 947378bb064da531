package jp.mbga.a12018975;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import ElviLor.GSCAuthentication;
import ElviLor.GSCBank;
import ElviLor.GSCPeople;

import baku.cdn.CDN;
import baku.dialoginfo.DialogList;
import baku.dialoginfo.DialogText;
import baku.jsonrpc.JsonRpc;
import baku.preference.Preference;
import baku.savezip.SaveZip;

import com.ralnevan.android.ad.RalnevanAd;
import com.ralnevan.android.ad.RalnevanAdIconListView;
import com.ralnevan.android.ad.RalnevanAdListener;
import com.ralnevan.android.bank.Debit;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: runs the app under Robolectric against the stand-in server and plays the native
 * game's part once per job, printing what comes back. Run it with mvn -q test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private static void print(String line) {
		System.out.println("[start] " + line);
	}

	@Test
	public void run() throws Exception {
		// The controller is kept, not just the activity, so ad() can pause and resume this same
		// activity at the end.
		ActivityController<MainActivity> controller = Game.launch();
		MainActivity activity = controller.get();
		print("MainActivity started, game server stand-in at " + Game.serverUrl);
		nativeBridges(activity);
		gameServer();
		dialogs(activity);
		ad(controller);
	}

	private void gameServer() throws Exception {
		// Each Reply is handed over as the callback, and await() is called before value is read,
		// so the next request never starts on a value that has not arrived yet.
		Game.Reply credential = new Game.Reply();
		GSCAuthentication.requestTemporaryCredential(credential);
		print("temporary credential: oauth_token=" + credential.await().value);
		Game.Reply token = new Game.Reply();
		GSCAuthentication.requestToken((String) credential.value, token);
		print("token: " + token.await().value);
		Game.Reply user = new Game.Reply();
		GSCPeople.requestGetCurrentUser("id,nickname", user);
		print("current user (fields id,nickname): " + user.await().value);

		Game.Reply created = new Game.Reply();
		GSCBank.requestCreateTransactionByItem("potion", "2", created);
		print("bank debit created: id=" + created.await().value);
		Game.Reply started = new Game.Reply();
		GSCBank.requestStartTransaction((String) created.value, started);
		print("bank debit started: id=" + started.await().value);
		Game.Reply got = new Game.Reply();
		GSCBank.requestGetTransaction((String) created.value, got);
		Debit.Transaction transaction = (Debit.Transaction) got.await().value;
		print("bank debit: id=" + transaction.getId() + " comment=" + transaction.getComment()
				+ " state=" + transaction.getState());
	}

	private void nativeBridges(MainActivity activity) throws Exception {
		JsonRpc.postPack(activity, Game.serverUrl + "/jsonrpc", "getStage", "{\"stage\":1}");
		print("JSON-RPC 1 reached the game: " + Game.awaitNative("receiveJson", 1));
		JsonRpc.postPack(activity, Game.serverUrl + "/jsonrpc", "getStage", "{\"stage\":2}");
		print("JSON-RPC 2 reached the game: " + Game.awaitNative("receiveJson", 2));

		CDN.getZipCDN(activity, Game.serverUrl + "/cdn/", "master", "master_ver", 3);
		print("CDN master3.zip: " + Game.awaitNative("CDN", 1));
		for (String name : new String[] {"stage.txt", "items.csv"}) {
			print("  file " + name + ": " + read(activity, name));
		}
		print("  master_ver = " + Preference.getLongPreference(activity, "master_ver"));

		activity.startActivityForResult(new Intent(Intent.ACTION_PICK), 7);
		shadowOf(activity).receiveResult(new Intent(Intent.ACTION_PICK), Activity.RESULT_OK, new Intent());
		print("activity result reached the game: " + Game.awaitNative("OnActivityResult", 1));

		// The zip holds the entry save/slot1.txt, while the read below asks for slot1.txt.
		boolean saved = SaveZip.save(activity, "save_ver", 5, Game.zip("save/slot1.txt", "hp=42"));
		print("SaveZip.save: " + saved + ", slot1.txt: " + read(activity, "slot1.txt")
				+ ", save_ver = " + Preference.getLongPreference(activity, "save_ver"));

		Preference.setStrPreference(activity, "player", "hero");
		Preference.setLongPreference(activity, "coins", 120);
		// The key "missing" is never set, so this shows what both getters return for an absent
		// key; the quotes make an empty string visible.
		print("preferences: player=" + Preference.getStrPreference(activity, "player") + " coins="
				+ Preference.getLongPreference(activity, "coins") + " missing=\""
				+ Preference.getStrPreference(activity, "missing") + "\"/"
				+ Preference.getLongPreference(activity, "missing"));
	}

	private static String read(Activity activity, String name) throws Exception {
		return Game.file(activity, name).replace("\n", "\\n");
	}

	private void dialogs(MainActivity activity) throws Exception {
		// The two detail strings hold a literal backslash followed by n, not a line break, and
		// showText marks real breaks as "<line break>", so the output shows whether the dialog
		// turned it into one.
		DialogList.setList(new String[] {"Maintenance", "New stage"}, new long[] {0L, 86400L},
				new String[] {"Servers stop at 3:00.", "Stage 5 is open.\\nPlay now!"}, false);
		new DialogList().show(activity.getFragmentManager(), "dialog");
		ListView list = showList("notices");
		// Clicking row 1 ("New stage") opens its text dialog; OK on that text brings the list
		// back, and OK on the list closes it.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Game.ok(showText());
		showList("after OK on the text");
		Game.ok(Game.shownDialog());
		print("list OK: DialogList.isClosed() = " + DialogList.isClosed());

		DialogList.setList(new String[] {"How to play"}, new long[0], new String[] {"Tap to jump."}, true);
		new DialogList().show(activity.getFragmentManager(), "dialog");
		showList("help");
		Game.ok(Game.shownDialog());

		DialogText.setText("Welcome", "Thanks for playing.", true);
		new DialogText().show(activity.getFragmentManager(), "message");
		Game.ok(showText());
		// findFragmentByTag is checked for null before isAdded, so a list fragment that was
		// removed or never found prints false.
		print("single text OK: DialogText.isClosed() = " + DialogText.isClosed() + ", a list shown: "
				+ (activity.getFragmentManager().findFragmentByTag("dialog") != null
						&& activity.getFragmentManager().findFragmentByTag("dialog").isAdded()));
	}

	private ListView showList(String which) throws Exception {
		AlertDialog dialog = Game.shownDialog();
		ListView list = dialog.getListView();
		// The title comes from the Robolectric shadow, since AlertDialog itself has no getter for
		// it.
		print("list (" + which + "): " + shadowOf(dialog).getTitle());
		for (int i = 0; i < list.getChildCount(); i++) {
			print("  row " + i + ": " + ((TextView) list.getChildAt(i).findViewById(R.id.text_name)).getText()
					+ " | " + ((TextView) list.getChildAt(i).findViewById(R.id.text_detail)).getText());
		}
		return list;
	}

	private AlertDialog showText() throws Exception {
		AlertDialog dialog = Game.shownDialog();
		print("text: " + shadowOf(dialog).getTitle() + " | "
				+ ((TextView) dialog.findViewById(R.id.message_text)).getText().toString().replace("\n", "<line break>"));
		return dialog;
	}

	private void ad(ActivityController<MainActivity> controller) throws Exception {
		RalnevanAdIconListView view = Game.adView(controller.get());
		// This takes the ad's WebView to be the view's first child; the cast fails if it is not.
		WebView webView = (WebView) view.getChildAt(0);
		ShadowWebView web = shadowOf(webView);
		String adUrl = webView.getUrl();
		print("ad URL loaded: " + adUrl + " (height " + view.getLayoutParams().height + " px)");
		view.setAdListener(new RalnevanAdListener() {
			public void onReceiveAd(RalnevanAd ad) {
				print("ad listener: onReceiveAd");
			}

			public void onFailedToReceiveAd(RalnevanAd ad, RalnevanAd.ErrorCode error) {
				print("ad listener: onFailedToReceiveAd " + error);
			}

			public void onDismissScreen(RalnevanAd ad) {
			}

			public void onLeaveApplication(RalnevanAd ad) {
			}

			public void onPresentScreen(RalnevanAd ad) {
			}
		});
		// The renderer's part: the page finishes loading.
		web.pushEntryToHistory(adUrl);
		// Robolectric renders nothing, so the test calls the view's own WebViewClient itself after
		// recording the URL in the shadow history.
		web.getWebViewClient().onPageFinished(webView, adUrl);
		print("isReady() = " + view.isReady());

		view.loadAd();
		// -2 is WebViewClient.ERROR_HOST_LOOKUP.
		web.getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", adUrl);
		// This reads the view's last loadData call back as the error page; if the view made no
		// such call, errorPage is null and the next line throws.
		ShadowWebView.LoadData errorPage = web.getLastLoadData();
		String errorUrl = "data:" + errorPage.mimeType + "," + errorPage.data;
		print("error page: " + errorUrl);
		web.pushEntryToHistory(errorUrl);

		// Pausing and resuming through the same controller, then reading getUrl, shows whether the
		// view keeps the error page or returns to the ad URL.
		controller.pause().resume();
		print("after pause and resume the view shows: " + webView.getUrl());
	}
}
