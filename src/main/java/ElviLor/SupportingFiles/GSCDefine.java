/*
 * Holds the JSON keys, form field names and endpoint URLs that the GSC request classes import
 * statically.
 */
package ElviLor.SupportingFiles;

import baku.mbgmng.Define;

public class GSCDefine {
	//////////////    constant parsing key
	public static final String GSC_PARSE_KEY_OAUTH_TOKEN = "oauth_token";
	/**
	 * responseParser also writes this key when a body cannot be parsed, so every errorCB lookup
	 * reads it.
	 */
	public static final String GSC_PARSE_KEY_ERROR = "error";
	public static final String GSC_URL_PARAMS_SANDBOX = "sandbox";
	public static final String GSC_URL_PARAMS_VERIFIER = "verifier";
	
	//////////////    constant url
	public static final String  GSC_URL_GET_CURRENT_USER = "http://" + Define.GSC_GAMESERVER_HOST() + "/PHP/people/getCurrentUser.php";

	//////////////    Ralnevan Bank  (Bank credit and Bank debit)
	public static final String  GSC_URL_CREATE_TRANSACTION     = "http://" + Define.GSC_GAMESERVER_HOST() + "/PHP/bankdebit/create_transaction.php";
	public static final String  GSC_URL_START_TRANSACTION      = "http://" + Define.GSC_GAMESERVER_HOST() + "/PHP/bankdebit/start_transaction.php";
	public static final String  GSC_URL_GET_TRANSACTION        = "http://" + Define.GSC_GAMESERVER_HOST() + "/PHP/bankdebit/get_transaction.php";

	/**
	 * The id key is read at the top level of create and start bodies and inside the nested
	 * response object of a get body.
	 */
	public static final String  GSC_PARSE_KEY_BANK_TRANSACTION_ID = "id";
	public static final String  GSC_PARSE_KEY_BANK_TRANSACTION_RESPONSE = "response";
	public static final String  GSC_PARSE_KEY_BANK_TRANSACTION_COMMENT = "comment";
	public static final String  GSC_PARSE_KEY_BANK_TRANSACTION_STATE = "state";

	public static final String  GSC_PARAMS_ITEM_ID             = "item_id";
	public static final String  GSC_PARAMS_ITEM_QUANTITY       = "quantity";
	public static final String  GSC_PARAMS_TRANSACTION_TID     = "tid";

	//////////////    Ralnevan People
	public static final String  GSC_PARSE_KEY_PEOPLE_USER_DATA = "userData";
	public static final String  GSC_PARAMS_USER_FIELDS         = "fields";
}
