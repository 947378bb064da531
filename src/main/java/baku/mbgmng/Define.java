/*
 * Builds each game-server URL from system properties that are read again on every call. A property
 * changed at run time, as a test does with gsc.host, therefore applies to the next URL built.
 */
package baku.mbgmng;

/**
 * Game server settings, read from Java system properties: gsc.host (host and port) and
 * gsc.sandbox (true or false).
 */
public class Define {
	public static boolean IsSandbox() {
		return Boolean.parseBoolean(System.getProperty("gsc.sandbox", "true"));
	}

	public static String GSC_GAMESERVER_HOST() {
		return System.getProperty("gsc.host", "localhost:8080");
	}

	public static String GSC_URL_TEMPORARY_CREDENTIAL() {
		return "http://" + GSC_GAMESERVER_HOST() + "/PHP/auth/temporary_credential.php";
	}

	public static String GSC_URL_TOKEN_CREDENTIAL() {
		return "http://" + GSC_GAMESERVER_HOST() + "/PHP/auth/token_credential.php";
	}
}
