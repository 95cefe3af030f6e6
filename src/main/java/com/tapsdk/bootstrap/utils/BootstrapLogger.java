/*
 * Static wrappers that write all bootstrap messages to Android's log under one TAG, at debug,
 * info, warning or error level.
 */
package com.tapsdk.bootstrap.utils;

import android.util.Log;

public class BootstrapLogger {
    public static final String TAG = "TapBootstrap";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable throwable) {
        // The throwable's text becomes the message and the throwable adds the stack trace; a null
        // throwable logs "null".
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
