/*
 * Uses the icon-list ad that MainActivity shows, and plays the renderer's part by calling the
 * view's WebViewClient directly, since pages are not rendered under Robolectric. The tests check
 * the ad URL and height, that receive is reported once, and how errors are shown before and after
 * the ad is ready. They also check how resuming the activity steps back or reloads, and that a
 * view built without a frame throws.
 */
package com.ralnevan.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import jp.mbga.a12018975.Game;
import jp.mbga.a12018975.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
	/** Records what reaches an ad listener. */
	static class Events implements RalnevanAdListener {
		final List<String> events = new ArrayList<String>();

		public void onReceiveAd(RalnevanAd ad) {
			events.add("receive");
		}

		public void onFailedToReceiveAd(RalnevanAd ad, RalnevanAd.ErrorCode error) {
			events.add("failure " + error);
		}

		public void onDismissScreen(RalnevanAd ad) {
		}

		public void onLeaveApplication(RalnevanAd ad) {
		}

		public void onPresentScreen(RalnevanAd ad) {
		}
	}

	private ActivityController<MainActivity> controller;
	private RalnevanAdIconListView view;
	private ShadowWebView web;
	private WebViewClient renderer;
	private final Events listener = new Events();
	private String adUrl;

	@Before
	public void launch() throws Exception {
		controller = Game.launch();
		view = Game.adView(controller.get());
		view.setAdListener(listener);
		web = shadowOf(view.webView);
		renderer = web.getWebViewClient();
		// The URL that MainActivity's loadAd requested, read before any test step runs.
		adUrl = view.webView.getUrl();
	}

	/** The renderer's part: the page at url is shown and has finished loading. */
	private void finish(String url) {
		// Pushed into the shadow's history first, so getUrl and back navigation see the page, as
		// they would after a real load.
		web.pushEntryToHistory(url);
		renderer.onPageFinished(view.webView, url);
	}

	private void resume() {
		controller.pause().resume();
	}

	@Test
	public void iconListLoadsThenReportsOnceAndShowsTheErrorPage() {
		assertEquals(Game.serverUrl + "/_xpromo_show_iconlist?frame_id=1", adUrl);
		assertEquals(RalnevanAdIconListView.getHeightPixels(controller.get()), view.getHeight());

		finish(adUrl);
		// A second finish of the same URL adds no second receive.
		finish(adUrl);
		assertTrue(view.isReady());
		assertEquals(List.of("receive"), listener.events);

		// Loading again clears readiness, so the error below counts as happening before ready and
		// is shown as a page.
		view.loadAd();
		assertFalse(view.isReady());
		renderer.onReceivedError(view.webView, -2, "net::ERR_NAME_NOT_RESOLVED", adUrl);
		assertEquals(List.of("receive", "failure NETWORK_ERROR"), listener.events);
		assertTrue(web.getLastLoadData().data.contains("<h3>ネットワークエラー</h3>"));
		// No dialog appears when the error page is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void errorOnceReadyShowsTheDialogInsteadOfThePage() {
		finish(adUrl);
		renderer.onReceivedError(view.webView, -2, "net::ERR_NAME_NOT_RESOLVED", adUrl);
		assertEquals("ネットワークエラー", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Once the ad is ready, no error page replaces it.
		assertNull(web.getLastLoadData());
	}

	@Test
	public void resumeStepsBackOverDataPagesButReloadsOnlyTheIconList() {
		finish(adUrl);
		finish("data:text/html; charset=utf-8,one");
		finish("data:text/html; charset=utf-8,two");
		// With two data pages above the ad in the history, resume steps back to the ad URL without
		// reloading.
		resume();
		assertEquals(adUrl, view.webView.getUrl());
		assertEquals(0, web.getReloadInvocations());

		// Resumed while on the icon list itself, the view reloads once.
		resume();
		assertEquals(1, web.getReloadInvocations());
		finish("https://example.com/shop");
		// A page other than the icon list is not reloaded on resume.
		resume();
		assertEquals(1, web.getReloadInvocations());
	}

	@Test(expected = IllegalArgumentException.class)
	public void invalidFrameThrows() {
		// The one-argument constructor sets no frame, and loadAd refuses that with
		// IllegalArgumentException.
		new RalnevanAdIconListView(controller.get()).loadAd();
	}
}
