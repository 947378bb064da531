/*
 * Drives a debit transaction on the game server in three POST requests: create one for an item and
 * quantity, start it by tid, and read its state back. Each request goes through
 * GSCConnecter.sendAsyncRequest with an anonymous handler that runs on the request's background
 * thread. The handler passes the reply through checkAuthenticationResponse and turns the JSON into
 * one callback call. Create and start share RequestBankdebitCallback and both report the body's id
 * field. The get request instead fills a Debit.Transaction from a nested object.
 */
package ElviLor;

import static ElviLor.SupportingFiles.GSCDefine.*;

import ElviLor.SupportingFiles.GSCConnecter;
import ElviLor.SupportingFiles.GSCResponseData;

import Utils.DebugLog;

import com.ralnevan.android.bank.Debit;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class GSCBank {

	/////////////////////////////////
	/// request bankdebit by item id
	/////////////////////////////////
	//リクエスト結果を返送するための interface
	public interface RequestBankdebitCallback {
		 /**
		  * successCB receives the id field of the success body; errorCB receives the status code
		  * and the error field.
		  */
		 void successCB(String id);
		 void errorCB(int code, String errorMsg);
	}
	
	////////////////////////////////////////   bankdebit request
    public static void requestCreateTransactionByItem(String item_id, String quantity, final RequestBankdebitCallback callback) {
		DebugLog.i();
		
		ResponseHandler<Void> responseHandler = new ResponseHandler<Void>() {
		    public Void handleResponse(HttpResponse response) {
		    	DebugLog.i();
		    	GSCResponseData res    = checkAuthenticationResponse(response);
		    	if (res.isSucceed == true) {
		    		try {
		    			// A success body without the id key throws here. The exception is printed
		    			// and no callback runs.
		    			callback.successCB(res.responseDataRoot.getString(GSC_PARSE_KEY_BANK_TRANSACTION_ID));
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
		paramArray.add(new BasicNameValuePair(GSC_PARAMS_ITEM_ID, item_id));
		paramArray.add(new BasicNameValuePair(GSC_PARAMS_ITEM_QUANTITY, quantity));
				
		GSCConnecter.sendAsyncRequest(GSC_URL_CREATE_TRANSACTION, paramArray, responseHandler);	
	}
    
    
    /////////////////////////////////
	/////      strart transaction  //
	/////////////////////////////////
	////////////////////////////////////////   bankdebit request
    public static void requestStartTransaction(String tid, final RequestBankdebitCallback callback) {
		DebugLog.i();
		
		ResponseHandler<Void> responseHandler = new ResponseHandler<Void>() {
		    public Void handleResponse(HttpResponse response) {
		    	DebugLog.i();
		    	GSCResponseData res    = checkAuthenticationResponse(response);
		    	if (res.isSucceed == true) {
		    		try {
		    			callback.successCB(res.responseDataRoot.getString(GSC_PARSE_KEY_BANK_TRANSACTION_ID));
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
		paramArray.add(new BasicNameValuePair(GSC_PARAMS_TRANSACTION_TID, tid));
		GSCConnecter.sendAsyncRequest(GSC_URL_START_TRANSACTION, paramArray, responseHandler);	
	}
    
    
    /////////////////////////////////
	/////      Get transaction  /////
	/////////////////////////////////
	//リクエスト結果を返送するための interface
	public interface RequestGetTransactionCallback {
		 void successCB(Debit.Transaction tr);
		 void errorCB(int code, String errorMsg);
	}
	
	////////////////////////////////////////   bankdebit request
    public static void requestGetTransaction(String tid, final RequestGetTransactionCallback callback) {
		DebugLog.i();
		
		ResponseHandler<Void> responseHandler = new ResponseHandler<Void>() {
		    public Void handleResponse(HttpResponse response) {
		    	DebugLog.i();
		    	GSCResponseData res    = checkAuthenticationResponse(response);
		    	if (res.isSucceed == true) {
		    		try {
		    			// All three fields come from the nested response object, which is looked
		    			// up again for each field. If that object or any field is missing, the
		    			// exception skips successCB, so no partly filled transaction is delivered.
		    			Debit.Transaction tr = new Debit.Transaction();
		    			tr.setId(res.responseDataRoot.getJSONObject(GSC_PARSE_KEY_BANK_TRANSACTION_RESPONSE).getString(GSC_PARSE_KEY_BANK_TRANSACTION_ID));
		    			tr.setComment(res.responseDataRoot.getJSONObject(GSC_PARSE_KEY_BANK_TRANSACTION_RESPONSE).getString(GSC_PARSE_KEY_BANK_TRANSACTION_COMMENT));
		    			tr.setState(res.responseDataRoot.getJSONObject(GSC_PARSE_KEY_BANK_TRANSACTION_RESPONSE).getString(GSC_PARSE_KEY_BANK_TRANSACTION_STATE));

		    			callback.successCB(tr);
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
		paramArray.add(new BasicNameValuePair(GSC_PARAMS_TRANSACTION_TID, tid));
		GSCConnecter.sendAsyncRequest(GSC_URL_GET_TRANSACTION, paramArray, responseHandler);	
	}
    
    

    /////////   response parser
	private static GSCResponseData checkAuthenticationResponse(HttpResponse response) {
		DebugLog.i();
		GSCResponseData res = GSCConnecter.responseParser(response);
		// This set also treats 201 and 202 as success, and adds 404, 409 and 429 to the quiet
		// errors. Any other code ends in errorCB after an unknown log. For example, a 204 has no
		// body, so responseParser keeps 204 and stores the reason phrase as the error text.
		switch (res.code) {
			case GSCResponseData.kGSCStatusCodeUndefined:
			case GSCResponseData.kGSCStatusCodeError:
			case 400:
			case 401:
			case 403:
			case 404:
			case 409:
			case 429:
			case 500:
			case 503:
				break;
				
			case 200:
			case 201:
			case 202:
				res.isSucceed = true;
				break;
				
			default:
				DebugLog.e("Unknown Error");
				break;
		}
		return res;
	}
}
