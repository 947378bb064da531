/*
 * A plain WebView subclass that adds no behaviour and is built from a Context alone.
 */
package com.ralnevan.android.jp.widget;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view in which the SDK shows its ads.
 */
public class AdWebView extends WebView {
	public AdWebView(Context context) {
		super(context);
	}
}
