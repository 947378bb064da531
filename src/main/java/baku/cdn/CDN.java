/*
 * Starts archive downloads through a shared Volley queue and reports how each one ends to native
 * code. getZipCDN builds a CDNRequest whose listeners call native_CDNOK or native_CDNError,
 * creating and starting the queue on the first call; activityResult passes activity results
 * straight to the native side.
 */
package baku.cdn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class CDN {
	static {
		System.loadLibrary("native-activity");
	}

	// One queue serves every download
	private static RequestQueue mQueue;

	// Native interface 
	protected static native void native_CDNOK();

	protected static native void native_CDNError();

	protected static native void native_OnActivityResult(Activity activity,
			int requestCode, int resultCode, Intent data);

	private static CDNRequest newRequest(Context context, String cdnurl,
			String url, String verkey, long ver) {
		// The response body is ignored; reaching this listener only signals that the archive was
		// unpacked.
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				native_CDNOK();
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				native_CDNError();
			}
		};

		return new CDNRequest(cdnurl, url, verkey, ver, listener,
				errorListener, context);
	}

	public static void getZipCDN(Context context, String CDNURL, String url,
			String verkey, long ver) {
		final CDNRequest myReq = newRequest(context, CDNURL, url, verkey, ver);
		// Created lazily, so the queue is built with the context given on the first call, and
		// later calls reuse it.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context);
			mQueue.start();
		}
		mQueue.add(myReq);
	}

	public static void activityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		native_OnActivityResult(activity, requestCode, resultCode, data);
		return;
	}

}
