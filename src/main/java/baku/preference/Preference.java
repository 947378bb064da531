/*
 * Static wrappers over the private "master" SharedPreferences file that read and write long and
 * string values by key, logging each access for debugging.
 */
package baku.preference;

import Utils.DebugLog;

import android.content.Context;

public class Preference {
    private static final String PREF_NAME = "master";
    public static long getLongPreference(Context context, String key) { 
        long res;
        // A missing key reads as 0, so callers cannot tell an unset value from a stored zero.
        res = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getLong(key, 0);
        DebugLog.d("getLongPreference: key:" + key + " res:" + res);        
        return res;
    }
    
    public static String getStrPreference(Context context, String key) { 
        String res;
        // A missing key reads as the empty string.
        res = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
        DebugLog.d("getStrPreference: key:" + key + " res:" + res);        
        return res;
    }
    
    public static void setLongPreference(Context context, String key, long value) { 
        DebugLog.d("setLongPreference: key:" + key + " value:" + value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }   
    
    public static void setStrPreference(Context context, String key, String value) { 
        DebugLog.d("setLongPreference: key:" + key + " value:" + value);
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
