/*
 * Keeps one session id in the private "BakuCookie" preferences under "sessionid", and moves it
 * between HTTP headers and storage. saveCookie and checkSessionCookie store the id, either from a
 * cookie dump string or from a response's "Set-Cookie" header. addSessionCookie reads the id back
 * into a request's "Cookie" header. All three use the static context set by setContext, so that
 * call must come first.
 */
package baku.preference;

import Utils.DebugLog;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PrefCookie {
    private static final String PREF_NAME = "BakuCookie";
    private static final String COOKIE_KEY = "Cookie";
    private static final String SET_COOKIE_KEY = "Set-Cookie";
    private static final String SESSION_COOKIE = "sessionid";
    
    /**
     * Shared by every method below; null until setContext is called.
     */
    private static Context context_;
    
    public static void setContext(Context context) {
        context_ = context;
    }
    
    public static void saveCookie(String cookieString) {
        String[] elements = null;
        
        DebugLog.d("saveCookie cookieString length:" + (cookieString == null ? 0 : cookieString.length()));
        // Only a non-empty string is parsed; an empty one leaves the stored id untouched.
        if(cookieString.length() > 0) {
            // Input is bracketed groups: "[name: sessionid][value: abc]" becomes "name: sessionid"
            // and "value: abc", or ordinary cookies: "lang=ja; sessionid=abc" gives value "abc".
            // Other pieces that do not split into exactly two parts on ": " are dropped, and a
            // later duplicate key replaces an earlier one.
            cookieString = cookieString.replaceAll(Pattern.quote("["), "");
            elements = cookieString.split(Pattern.quote("]") + "|; ");
            Map<String, String> cookieMap = new HashMap<String, String>();
            for(int i = 0; i < elements.length; i++) {
                String[] keyValue = elements[i].split(": ");
                if(keyValue.length == 2) {
                    cookieMap.put(keyValue[0], keyValue[1]);
                } else if(elements[i].startsWith(SESSION_COOKIE + "=")) {
                    cookieMap.put("value", elements[i].substring(SESSION_COOKIE.length() + 1));
                }
            }
            
            // With no "value" piece nor session cookie, null is passed, which removes the stored id.
            context_.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(SESSION_COOKIE, cookieMap.get("value")).commit();
            
            DebugLog.d("saveCookie map.get(value) present:" + (cookieMap.get("value") != null));            
        }   
    }

    /**
     * Reads the id only when the Set-Cookie value starts with "sessionid", and the map key must
     * match "Set-Cookie" exactly. Example: "sessionid=abc; Path=/" gives tokens[0]
     * "sessionid=abc", and "abc" is stored.
     */
    public static void checkSessionCookie(Map<String, String> responseHeaders) {
        if(responseHeaders.containsKey(SET_COOKIE_KEY)) {
            String setCookie = responseHeaders.get(SET_COOKIE_KEY);
            if(setCookie.startsWith(SESSION_COOKIE)) {
                if(setCookie.length() > 0) {
                    String[] tokens = setCookie.split(";");
                    // The limit of 2 keeps any "=" inside the value, so "sessionid=a=b" stores
                    // "a=b".
                    setCookie = tokens[0].split("=", 2)[1];
                    // commit writes synchronously, so the id is on disk before the method returns.
                    context_.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                        .putString(SESSION_COOKIE, setCookie).commit();
                }
            }
        }
    }

    /**
     * Puts the stored id first and keeps any existing cookies after it: a stored "abc" with Cookie
     * "lang=ja" becomes "sessionid=abc; lang=ja". With no stored id the headers are left
     * unchanged.
     */
    public static void addSessionCookie(Map<String, String> requestHeaders) {
        String sessionString = context_.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(SESSION_COOKIE, "");
        if(sessionString.length() > 0) {
            StringBuilder value = new StringBuilder();
            value.append(SESSION_COOKIE);
            value.append("=");
            value.append(sessionString);
            if(requestHeaders.containsKey(COOKIE_KEY)) {
                value.append("; ");
                value.append(requestHeaders.get(COOKIE_KEY));
            }
            requestHeaders.put(COOKIE_KEY, value.toString());
        }
    }
}
