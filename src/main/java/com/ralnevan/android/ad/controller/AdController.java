/*
 * Acts as the WebView's client, so the view's page events call back into this class, which passes
 * them to the ad through Callbacks. A finished page counts only when isAdUrl accepts its URL; the
 * ad then becomes ready and the listener hears onReceiveAd. Any load error marks the load failed,
 * reports NETWORK_ERROR, and then shows either a dialog or an error page, chosen by whether the ad
 * was already ready.
 */
package com.ralnevan.android.ad.controller;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnevan.android.ad.RalnevanAd;
import com.ralnevan.android.ad.RalnevanAdListener;

/**
 * Drives an ad's web view and reports its page loads back to the ad through Callbacks.
 */
public class AdController extends WebViewClient {
	public interface Callbacks {
		void onLoadingStarted();

		void setReady(boolean ready);

		boolean isReady();

		void onLoadFailed();

		RalnevanAdListener getAdListener();

		RalnevanAd getAd();

		boolean isAdUrl(String url);

		void showErrorPage(WebView view);

		void showErrorDialog(WebView view);
	}

	private final WebView webView;
	private final Callbacks callbacks;

	public AdController(WebView webView, Callbacks callbacks) {
		this.webView = webView;
		this.callbacks = callbacks;
	}

	public void loadAdUrl(String url) {
		// Called before loadUrl so the ad can reset its state before any page event arrives; the
		// tests see isReady turn false right after loadAd.
		callbacks.onLoadingStarted();
		webView.loadUrl(url);
	}

	public void stop() {
		webView.stopLoading();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// When any other URL finishes, nothing happens: readiness is left alone and the listener
		// hears nothing.
		if (callbacks.isAdUrl(url)) {
			callbacks.setReady(true);
			RalnevanAdListener listener = callbacks.getAdListener();
			if (listener != null) {
				listener.onReceiveAd(callbacks.getAd());
			}
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		callbacks.onLoadFailed();
		RalnevanAdListener listener = callbacks.getAdListener();
		// With no listener set, the failure is only shown, not reported.
		if (listener != null) {
			listener.onFailedToReceiveAd(callbacks.getAd(), RalnevanAd.ErrorCode.NETWORK_ERROR);
		}
		// An ad already shown stays, with a dialog over it; otherwise the page says what failed.
		if (callbacks.isReady()) {
			callbacks.showErrorDialog(view);
		} else {
			callbacks.showErrorPage(view);
		}
	}
}
