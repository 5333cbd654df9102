package com.teldavo.apicall.utils;

import android.content.Context;

/**
 * String preferences of the library and the plug-in, all in one preferences file.
 */
public class SharedPrefrenceUtil {
    private static final String PREF_FILE = "apicall_preferences";

    public static void setPrefrence(Context context, String key, String value) {
        context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getPrefrence(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
