/*
 * Carries every game-server request. sendAsyncRequest queues a POST as an AsyncTask. On its
 * background thread the task copies the WebView cookies for the game host into a fresh HttpClient,
 * runs the request with the caller's handler, and writes the client's cookies back to the WebView
 * store. Cookies set on either side are therefore seen by the other. Handlers call responseParser
 * to turn a reply into a GSCResponseData, and stringToCookie converts each stored cookie string.
 */
package ElviLor.SupportingFiles;

import Utils.DebugLog;

import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import baku.mbgmng.Define;
import baku.preference.PrefCookie;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;

public class GSCConnecter {
	/**
	 * sendAsyncRequest always uses POST; GET is only the httpRequest default.
	 */
	public static final int GET   = 0;
	public static final int POST  = 1;
	
	public static void sendAsyncRequest(String url, ArrayList<NameValuePair> paramArray, ResponseHandler<Void> responseHandler) {
		DebugLog.i();
		
		httpRequest request = new httpRequest();
		request.url     = url;
		request.params  = paramArray;
		request.handler = responseHandler;
		request.type    = POST;
		// execute returns at once. The handler, and with it the caller's callback, runs later on
		// the task's background thread, not the calling thread.
		request.execute();
	}
	
	public static GSCResponseData responseParser(HttpResponse response) {
		DebugLog.i();
		GSCResponseData res = new GSCResponseData();
		
		try {
			// The status is read before the body, so a body that fails to parse below still leaves
			// the real code in res.
			res.code = response.getStatusLine().getStatusCode();
			ByteArrayOutputStream  outStream      = new ByteArrayOutputStream ();
			response.getEntity().writeTo(outStream);
			String responseText  = outStream.toString();
			DebugLog.i("response"+responseText);
			res.responseDataRoot = new JSONObject(responseText);

		} catch (Exception e) {
			e.printStackTrace();
			// A body that is no JSON keeps its status; a 200 without one, or no answer (0), is an error.
			if (res.code == HttpStatus.SC_OK || res.code == 0) {
				res.code = GSCResponseData.kGSCStatusCodeError;
			}
			// On any failure, including the null entity of the status-0 response built after an
			// IOException, the body becomes a single error entry holding the reason phrase.
			res.responseDataRoot = new JSONObject(Collections.singletonMap(GSCDefine.GSC_PARSE_KEY_ERROR, response.getStatusLine().getReasonPhrase()));
		}
		return res;
	}
	
	// Parses a cookie string of the form "[name: x][value: y][domain: z]..." or "name=value"
	private static Cookie stringToCookie(String cstring) {
		DebugLog.i();
		// Example: [name: sid][value: abc][domain: h] loses its [ signs and splits on ] into name:
		// sid, value: abc and domain: h. Each ': ' pair then goes into the map.
		cstring = cstring.replaceAll(Pattern.quote("["), "");
		String[] array = cstring.split(Pattern.quote("]"));
		
		Map<String,String> parameters = new HashMap<String,String>();
		for (int i = 0; i < array.length; ++i) {
			String[] pair = array[i].split(": ");
			if (pair.length == 2) {
				parameters.put(pair[0], pair[1]);
			}
		}
		// A plain sid=abc yields no pairs. It is split once on =, so any later = stays in the
		// value, and it gets the game host as domain with a :port part cut off, e.g. host:8080
		// gives host.
		if (!parameters.containsKey("name")) {
			String[] pair = cstring.split("=", 2);
			parameters.put("name", pair[0]);
			parameters.put("value", pair.length == 2 ? pair[1] : "");
			parameters.put("domain", Define.GSC_GAMESERVER_HOST().split(":")[0]);
		}
		
		BasicClientCookie cookie = new BasicClientCookie(parameters.get("name"), parameters.get("value"));
		cookie.setDomain(parameters.get("domain"));
		// A path missing from the string stays null. Every cookie is version 0 with no expiry.
		cookie.setPath(parameters.get("path"));
		cookie.setVersion(0);
		cookie.setExpiryDate(null);
		return cookie;
	}
	
	
	/////////////////////     Async Send Request
	private static class httpRequest extends AsyncTask<Void, Void, Void> {
		private String url                          = null;
		private ArrayList<NameValuePair> params     = null;
		private ResponseHandler<Void> handler       = null;
		private int type                            = GET;
		
		@Override
		protected Void doInBackground(Void... contents) {
			DebugLog.i("url : " + url);
			DebugLog.i("params : " + params);

			HttpUriRequest request = null;
			if (type == POST) {
				HttpPost httppost = new HttpPost(url);
				if (params != null) {
					try {
						httppost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				request = httppost;
			} else {
				request = new HttpGet(url);
			}

			DefaultHttpClient httpClient = new DefaultHttpClient();
			
			// WebView cookies are loaded before the request, and the raw string is saved to
			// PrefCookie whenever one is present.
			String cookieString = CookieManager.getInstance().getCookie(Define.GSC_GAMESERVER_HOST());
			DebugLog.i("cookieString : " + (cookieString != null ? "present" : "null"));
			if (cookieString != null && cookieString.length() > 0) {
				for (String each : cookieString.split("; ")) {
					Cookie cookie = stringToCookie(each);
					httpClient.getCookieStore().addCookie(cookie);
				}
				PrefCookie.saveCookie(cookieString);
			}
			
			try {
				// The inner catch covers transport failures, including ClientProtocolException. It
				// feeds the handler a status-0 response whose reason is the exception text, which
				// responseParser turns into code -1. The outer catches only take exceptions thrown
				// by that fallback handler call.
				try {
					httpClient.execute(request, handler);
				} catch (IOException e) {
					e.printStackTrace();
					// No answer: the handler still tells the caller, with the failure as reason.
					handler.handleResponse(new BasicHttpResponse(HttpVersion.HTTP_1_1, 0, e.toString()));
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// The client's cookies, including any the server just set, are copied back for the
			// host even after a failed request, and then synced.
			List<Cookie> cookies = httpClient.getCookieStore().getCookies();
			for (int i = 0; i < cookies.size(); i++) {
				CookieManager.getInstance().setCookie(Define.GSC_GAMESERVER_HOST(), cookies.get(i).toString());
			}
			
			CookieSyncManager.getInstance().sync();

			return null;
		}
	}
}
