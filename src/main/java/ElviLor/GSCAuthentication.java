/*
 * Runs a two-step credential exchange with the game server. requestTemporaryCredential asks for an
 * oauth_token, and requestToken later posts a verifier. Each call builds POST form fields and
 * passes them, with an anonymous handler, to GSCConnecter.sendAsyncRequest, then returns at once.
 * The handler runs on the request's background thread and classifies the reply with
 * checkAuthenticationResponse. It then calls one callback, or none when the expected JSON key is
 * missing.
 */
package ElviLor;

import static ElviLor.SupportingFiles.GSCDefine.*;

import ElviLor.SupportingFiles.GSCConnecter;
import ElviLor.SupportingFiles.GSCResponseData;

import Utils.DebugLog;

import baku.mbgmng.Define;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class GSCAuthentication {

	//リクエスト結果を返送するための interface
	/////////////////////////////////////
	//////  request temporary credential
	/////////////////////////////////////
	public interface RequestTemporaryCredentialCallback {
 		 /**
 		  * successCB gets the oauth_token string from a success body. errorCB gets the HTTP status
 		  * (or -1 when there was no usable answer) and the body's error text.
 		  */
 		 void successCB(String oauth_token);
 		 void errorCB(int code, String errorMsg);
 	}
	
	////////////////////////////////////////   temporary credential request
    public static void requestTemporaryCredential(final RequestTemporaryCredentialCallback callback) {
		DebugLog.i();
		
		ResponseHandler<Void> responseHandler = new ResponseHandler<Void>() {
		    public Void handleResponse(HttpResponse response) {
		    	DebugLog.i();
		    	GSCResponseData res    = checkAuthenticationResponse(response);
		    	if (res.isSucceed == true) {
		    		// If the success body lacks this key, the JSONException is only printed, and
		    		// the caller gets neither callback.
		    		try {
		    			callback.successCB(res.responseDataRoot.getString(GSC_PARSE_KEY_OAUTH_TOKEN));
					} catch (JSONException e) {
						e.printStackTrace();
					}
		    		
		    	} else {
					try {
						// responseParser replaces unparsable bodies with an error entry that holds
						// the reason phrase. This lookup therefore throws only on valid JSON that
						// has no error key.
						callback.errorCB(res.code, res.responseDataRoot.getString(GSC_PARSE_KEY_ERROR));
					} catch (JSONException e) {
						e.printStackTrace();
					}
		    	}
		        return null;
		    }
		};
		ArrayList<NameValuePair> paramArray = new ArrayList<NameValuePair>();
		String isSandbox = Define.IsSandbox() ? "1" : "0";
		paramArray.add(new BasicNameValuePair(GSC_URL_PARAMS_SANDBOX, isSandbox));

		// This URL is fetched from Define on every call, unlike the GSCDefine URLs, which are
		// fixed when that class loads.
		GSCConnecter.sendAsyncRequest(Define.GSC_URL_TEMPORARY_CREDENTIAL(), paramArray, responseHandler);	
	}
    
	//リクエスト結果を返送するための interface
	//////////////////////////////////////
	//////////////   request token
	//////////////////////////////////////
    public interface RequestTokenCallback {
 		 /**
 		  * On success nothing is passed back; the status alone decides the outcome.
 		  */
 		 void successCB();
 		 void errorCB(int code, String errorMsg);
 	}
    
	////////////////////////////////////////   token request
    public static void requestToken(String verifier_token, final RequestTokenCallback callback) {
		DebugLog.i();
		
		ResponseHandler<Void> responseHandler = new ResponseHandler<Void>() {
		    public Void handleResponse(HttpResponse response)  {
		    	DebugLog.i();
		    	GSCResponseData res    = checkAuthenticationResponse(response);
		    	if (res.isSucceed == true) {
		    		callback.successCB();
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
		paramArray.add(new BasicNameValuePair(GSC_URL_PARAMS_VERIFIER, verifier_token));
		String isSandbox = Define.IsSandbox() ? "1" : "0";
		paramArray.add(new BasicNameValuePair(GSC_URL_PARAMS_SANDBOX, isSandbox));

		GSCConnecter.sendAsyncRequest(Define.GSC_URL_TOKEN_CREDENTIAL(), paramArray, responseHandler);	
	}
    
    
    /////////   response parser
	private static GSCResponseData checkAuthenticationResponse(HttpResponse response) {
		DebugLog.i();
		GSCResponseData res = GSCConnecter.responseParser(response);

		// Only 200 counts as success here. For example, a 201 falls to default, is logged as
		// unknown, and reaches errorCB with code 201. The listed codes and the -1/-10 markers
		// leave isSucceed false without logging.
		switch (res.code) {
			case GSCResponseData.kGSCStatusCodeUndefined:
			case GSCResponseData.kGSCStatusCodeError:
			case 400:
			case 401:
			case 403:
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
