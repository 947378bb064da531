/*
 * Sends JSON-RPC calls through one shared Volley queue and returns the outcomes to native code.
 * postPack builds a JsonRpcRequest, creating and starting the queue on first use; success passes
 * the result's data string to native_receiveJson, and any failure calls native_receiveError.
 */
package baku.jsonrpc;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;

public class JsonRpc {

	static {
		System.loadLibrary("native-activity");
	}

	// One queue serves every call
	private static RequestQueue mQueue;

	// Native interface
	protected static native void native_receiveOK();

	protected static native void native_receiveError();

	protected static native void native_receiveJson(final String json);

	private static JsonRpcRequest newRequest(Context context, String url,
			String method, String sendbfpack) {
		JsonRpcRequest request = null;

		Response.Listener<JsonRpcResponse> listener = new Response.Listener<JsonRpcResponse>() {
			@Override
			public void onResponse(JsonRpcResponse response) {

				String res = "";
				try {
					// Throws when the result has no data member, which is reported as an error
					// instead of passing an empty string.
					res = response.getResult().getString("data");
				} catch (JSONException e) {
					e.printStackTrace();
					native_receiveError();
					return;
				}

				native_receiveJson(res);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Also reached for JSON-RPC error replies and unparsable bodies, which
				// JsonRpcRequest turns into Volley errors.
				native_receiveError();

			}
		};

		try {
			request = new JsonRpcRequest(url, method, sendbfpack, listener,
					errorListener, context);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null when building the request threw.
		return request;
	}

	public static void postPack(Context context, String url, String method,
			String sendbfpack) {
		Log.d("postPack", "postPack");

		JsonRpcRequest myReq = newRequest(context, url, method, sendbfpack);
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context);
			mQueue.start();
		}
		mQueue.add(myReq);
	}
}
