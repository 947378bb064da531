/*
 * Downloads a zip archive, unpacks it into the app's private files and records the downloaded
 * version in shared preferences. Volley calls parseNetworkResponse off the main thread to do this
 * work, then deliverResponse hands the result to the listener given by the caller.
 */
package baku.cdn;

import Utils.DebugLog;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

public class CDNRequest extends Request<JSONObject> {
	static {
		System.loadLibrary("native-activity");
	}

	private final Response.Listener<JSONObject> mListener;
	private String verkey_;
	private Long ver_;
	private static final String PREF_NAME = "master";
	private Context context_;

	public CDNRequest(String cdnurl, String url, String verkey, long ver,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Context context) {
		// The URL is the base, the path and the version joined, then .zip: "cdn/", "pack_" and 12
		// give cdn/pack_12.zip.
		super(Method.GET, cdnurl + url + ver + ".zip", errorListener);

		mListener = listener;
		verkey_ = verkey;
		ver_ = ver;
		context_ = context;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

		JSONObject res = null;

		try {

			// Decode Base64
			final byte[] outdata = Base64.decodeBase64(response.data);

			ZipInputStream zis = new ZipInputStream(
					new BufferedInputStream(new ByteArrayInputStream(outdata)));

			File outDir = new File(".");
			ZipEntry zipEntry;
			while ((zipEntry = zis.getNextEntry()) != null) {

				DebugLog.d(zipEntry.getName());

				if (!zipEntry.isDirectory()) {
					// Only the entry's base name is kept, so sub/a.dat and a.dat are written to
					// the same private file, and MODE_PRIVATE replaces any earlier file of that
					// name.
					File newfile = new File(outDir, zipEntry.getName());

					FileOutputStream fileOutputStream = context_
							.openFileOutput(newfile.getName(),
									Context.MODE_PRIVATE);
					final BufferedOutputStream out = new BufferedOutputStream(
							fileOutputStream);

					try {
						final byte[] buffer = new byte[1024];
						int len;
						// Reads until the end of the current entry, not the whole archive.
						while ((len = zis.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}

						zis.closeEntry();
					} finally {
						out.close();
					}
				}
			}
			// Saved only after every entry was written, so an IOException leaves the old version
			// number in place and reports a ParseError instead.
			context_.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
					.edit().putLong(verkey_, ver_).apply();

		} catch (IOException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		}

		return Response.success(res, HttpHeaderParser.parseCacheHeaders(response));
	}
}
