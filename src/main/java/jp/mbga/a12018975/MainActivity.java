/*
 * On create, hands the application context to PrefCookie, creates the CookieSyncManager and
 * initializes the SDK. It then shows the icon-list ad at full width and at the height
 * RalnevanAdIconListView computes, and starts loading it. Activity results go on to CDN after the
 * framework has handled them.
 */
package jp.mbga.a12018975;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;

import baku.cdn.CDN;
import baku.preference.PrefCookie;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.ad.RalnevanAd;
import com.ralnevan.android.ad.RalnevanAdIconListView;

/**
 * The launcher: sets up what the game's Java bridges need and shows the icon-list ad.
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PrefCookie.setContext(getApplicationContext());
		CookieSyncManager.createInstance(this);
		// Must run before the ad view is built and loaded, because loading an ad before
		// initialization fails with INTERNAL_ERROR, as AdViewBeforeInitializeTest checks.
		Ralnevan.initialize(this);

		RalnevanAdIconListView adView = new RalnevanAdIconListView(this, RalnevanAd.FrameId.ICON_LIST);
		setContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				RalnevanAdIconListView.getHeightPixels(this)));
		adView.loadAd();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CDN.activityResult(this, requestCode, resultCode, data);
	}
}
