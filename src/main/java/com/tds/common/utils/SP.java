/*
 * Lazily opened private SharedPreferences reached through static methods. initialize must run
 * before getString or putString, because those two read the field without checking it.
 */
package com.tds.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one SharedPreferences file, opened once.
 */
public class SP {
    private static volatile SharedPreferences preferences;

    public static boolean inited() {
        return preferences != null;
    }

    public static synchronized void initialize(Context context) {
        if (preferences == null) {
            // Opening through the application context keeps no Activity reference in the static
            // field.
            preferences = context.getApplicationContext().getSharedPreferences("tds_common_sp", Context.MODE_PRIVATE);
        }
    }

    static String getString(String key) {
        return preferences.getString(key, null);
    }

    static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
