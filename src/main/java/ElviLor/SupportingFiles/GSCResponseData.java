/*
 * Holds one parsed reply: its status code, a success flag set by each caller's classifier, and the
 * JSON body.
 */
package ElviLor.SupportingFiles;

import org.json.JSONObject;

public class GSCResponseData {
	public static final int kGSCStatusCodeError     = -1;
	public static final int kGSCStatusCodeUndefined = -10;
	
	public int code                      = kGSCStatusCodeUndefined;
	public Boolean isSucceed             = false;
	public JSONObject responseDataRoot   = null;
}
