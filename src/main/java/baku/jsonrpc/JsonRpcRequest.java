/*
 * Builds a JSON-RPC 2.0 POST whose params carry one string, attaches the session cookie to its
 * headers and parses the reply into a JsonRpcResponse. Replies that hold an error member, or that
 * are not valid JSON-RPC, become Volley errors, so only results reach the success listener.
 */
package baku.jsonrpc;

import Utils.DebugLog;

import android.content.Context;

import baku.preference.PrefCookie;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRpcRequest extends JsonRequest<JsonRpcResponse> {

	private static final String JSONRPC_PARAM_JSONRPC = "jsonrpc";
	private static final String JSONRPC_PARAM_ID = "id";
	private static final String JSONRPC_PARAM_METHOD = "method";
	private static final String JSONRPC_PARAM_PARAMETERS = "params";

	private static final String PREF_NAME = "BakuCookie";
	private static final String SESSIONID = "sessionid";

	private Context context_;

	public JsonRpcRequest(String url, final String method,
			final String jsonRequest, Response.Listener<JsonRpcResponse> listener,
			Response.ErrorListener errorListener, Context context)
			throws JSONException {
		// For method m and pack abc the body is
		// {"id":"0","jsonrpc":"2.0","params":{"data":"abc"},"method":"m"}, with key order left to
		// JSONObject; putOpt drops a key whose value is null.
		super(Method.POST, url, new JSONObject() {
			{

				JSONObject params = new JSONObject() {
					{
						putOpt("data", jsonRequest);
					}
				};

				// The id is always "0", and nothing here compares it with the reply's id.
				putOpt(JSONRPC_PARAM_ID, "0");
				putOpt(JSONRPC_PARAM_JSONRPC, "2.0");
				putOpt(JSONRPC_PARAM_PARAMETERS, params);
				putOpt(JSONRPC_PARAM_METHOD, method);
				DebugLog.d("method" + method);
			}
		}.toString(), listener, errorListener);

		context_ = context;
	}

	@Override
	protected Response<JsonRpcResponse> parseNetworkResponse(
			NetworkResponse response) {
		JsonRpcResponse res = null;
		try {
			String data = new String(response.data, "UTF-8");
			// Response headers go to PrefCookie before the body is parsed, so this runs even when
			// the reply turns out to be an error.
			PrefCookie.checkSessionCookie(response.headers);

			res = new JsonRpcResponse(data);
			if (res.getError() != null) {
				return Response.error(new VolleyError(res.getError().toString()));
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		}
		return Response.success(res, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> customHeaders = super.getHeaders();
		// A new map is filled so the cookie can be added without changing the map the superclass
		// returned.
		Map<String, String> newHeaders = new HashMap<String, String>();

		newHeaders.putAll(customHeaders);

		PrefCookie.addSessionCookie(newHeaders);

		return newHeaders;
	}
}
