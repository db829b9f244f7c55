package com.selterex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All app settings in one preferences file. A missing key reads as "", and putting a null value
 * removes the key.
 */
public class SharedPHelper {
    private static final String PREFS_NAME = "selterex_prefs";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static void putValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
    }
}
