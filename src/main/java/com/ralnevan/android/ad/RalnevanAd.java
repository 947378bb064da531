/*
 * Declares the frame and error codes an ad uses, plus the calls to load, stop and ask for
 * readiness. Results arrive on the listener given to setAdListener.
 */
package com.ralnevan.android.ad;

/**
 * An ad of the Ralnevan SDK that loads in the background and reports to a RalnevanAdListener.
 */
public interface RalnevanAd {
	/**
	 * The ad frame to show. The ordinal is sent to the ad server as frame_id.
	 */
	enum FrameId {
		INVALID,
		/**
		 * Ordinal 1, which the icon-list ad URL carries as frame_id=1.
		 */
		ICON_LIST
	}

	enum ErrorCode {
		INTERNAL_ERROR,
		NETWORK_ERROR
	}

	boolean isReady();

	void loadAd();

	void setAdListener(RalnevanAdListener adListener);

	void stopLoading();
}
