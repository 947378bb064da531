/*
 * Builds an ad view on a bare Activity, where Ralnevan.initialize has never run in this JVM. It
 * checks that loadAd reports INTERNAL_ERROR to the listener instead of throwing.
 */
package com.ralnevan.android.ad;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Apart from AdViewTest, so that no MainActivity has initialized the SDK in this JVM. */
@RunWith(RobolectricTestRunner.class)
public class AdViewBeforeInitializeTest {
	@Test
	public void loadAdBeforeInitializeFailsWithInternalError() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RalnevanAdIconListView view = new RalnevanAdIconListView(activity, RalnevanAd.FrameId.ICON_LIST);
		AdViewTest.Events listener = new AdViewTest.Events();
		view.setAdListener(listener);
		view.loadAd();
		// Exactly one failure arrives, and no receive.
		assertEquals(List.of("failure INTERNAL_ERROR"), listener.events);
	}
}
