/*
 * Writes debug and error messages to the Android log under the single tag AntiAddiction.
 */
package com.tapsdk.antiaddiction.utils;

import android.util.Log;

public class AntiAddictionLogger {
    private static final String TAG = "AntiAddiction";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void printStackTrace(Throwable throwable) {
        // Passing the throwable makes the log entry include its stack trace.
        Log.e(TAG, throwable.toString(), throwable);
    }
}
