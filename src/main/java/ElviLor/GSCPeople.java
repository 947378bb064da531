/*
 * Fetches the current user's data from the game server. requestGetCurrentUser posts the requested
 * fields through GSCConnecter.sendAsyncRequest. Its handler runs on the request's background
 * thread, classifies the reply with checkAuthenticationResponse, and then calls one of the
 * callbacks.
 */
package ElviLor;

import static ElviLor.SupportingFiles.GSCDefine.*;

import ElviLor.SupportingFiles.GSCConnecter;
import ElviLor.SupportingFiles.GSCResponseData;

import Utils.DebugLog;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GSCPeople {
	
	
	/////////////////////////////////
	/////     get current user    ///
	/////////////////////////////////
	//リクエスト結果を返送するための interface
	public interface RequestGetCurrentUserCallback {
		 /**
		  * successCB receives the userData object nested in the success body, not the whole body.
		  */
		 void successCB(JSONObject userData);
		 void errorCB(int code, String errorMsg);
	}
	
	////////////////////////////////////////   get current user request
    public static void requestGetCurrentUser(String fields, final RequestGetCurrentUserCallback callback) {
		DebugLog.i();
		
		ResponseHandler<Void> responseHandler = new ResponseHandler<Void>() {
		    public Void handleResponse(HttpResponse response) {
		    	DebugLog.i();
		    	GSCResponseData res    = checkAuthenticationResponse(response);
		    	if (res.isSucceed == true) {
		    		try {
		    			// If userData is missing or is not a JSON object, the exception is only
		    			// printed, and the caller gets no callback.
		    			callback.successCB(res.responseDataRoot.getJSONObject(GSC_PARSE_KEY_PEOPLE_USER_DATA));
					} catch (JSONException e) {
						e.printStackTrace();
					}
		    		
		    	} else {
					try {
						callback.errorCB(res.code, res.responseDataRoot.getString(GSC_PARSE_KEY_ERROR));
					} catch (JSONException e) {
						e.printStackTrace();
					}
		    	}
		        return null;
		    }
		};
		ArrayList<NameValuePair> paramArray = new ArrayList<NameValuePair>();
		paramArray.add(new BasicNameValuePair(GSC_PARAMS_USER_FIELDS, fields));
				
		GSCConnecter.sendAsyncRequest(GSC_URL_GET_CURRENT_USER, paramArray, responseHandler);	
	}

    
    /////////   response parser
	private static GSCResponseData checkAuthenticationResponse(HttpResponse response) {
		DebugLog.i();
		GSCResponseData res = GSCConnecter.responseParser(response);
		// Only 200 is success; 404 is a quiet error here. A 201 is logged as unknown and reported
		// through errorCB with code 201.
		switch (res.code) {
			case GSCResponseData.kGSCStatusCodeUndefined:
			case GSCResponseData.kGSCStatusCodeError:
			case 400:
			case 401:
			case 403:
			case 404:
			case 500:
			case 503:
				break;
				
			case 200:
				res.isSucceed = true;
				break;
				
			default:
				DebugLog.e("Unknown Error");
				break;
		}
		return res;
	}
}
