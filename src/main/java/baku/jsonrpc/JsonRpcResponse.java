/*
 * Parses a JSON-RPC reply string into its id, error and result members.
 */
package baku.jsonrpc;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRpcResponse {

	private static final String JSONRPC_PARAM_ID = "id";
	private static final String JSONRPC_PARAM_RESULT = "result";
	private static final String JSONRPC_PARAM_ERROR = "error";

	private String mId;
	private JSONObject mError;
	private JSONObject mResult;

	public JsonRpcResponse(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		// The id must be present, and the result is read only when there is no error object, so
		// exactly one of getError and getResult is non-null; a missing id, or a missing result
		// without an error, throws JSONException.
		mId = jsonObject.getString(JSONRPC_PARAM_ID);
		mError = jsonObject.optJSONObject(JSONRPC_PARAM_ERROR);
		if (mError == null) {
			// Success
			mResult = jsonObject.getJSONObject(JSONRPC_PARAM_RESULT);
		}
	}

	public String getId() {
		return mId;
	}

	public JSONObject getError() {
		return mError;
	}

	public JSONObject getResult() {
		return mResult;
	}
}
