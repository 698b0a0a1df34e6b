package com.alvevia.bestvideodownloader.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small string settings kept in the app's shared preferences, such as "save_path" and
 * "incoming_txt".
 */
public class AppData {
    private static final String PREFS_NAME = "app_data";

    public static void saveData(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Returns "" for a key that was never stored.
     */
    public static String getData(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
