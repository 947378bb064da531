/*
 * Lets an app follow an ad. AdController calls onReceiveAd once the ad URL finishes loading and
 * onFailedToReceiveAd when a load error arrives.
 */
package com.ralnevan.android.ad;

/**
 * Callbacks of a RalnevanAd.
 */
public interface RalnevanAdListener {
	void onDismissScreen(RalnevanAd ad);

	void onFailedToReceiveAd(RalnevanAd ad, RalnevanAd.ErrorCode error);

	void onLeaveApplication(RalnevanAd ad);

	void onPresentScreen(RalnevanAd ad);

	void onReceiveAd(RalnevanAd ad);
}
