/*
 * Wrapper writing to Android's log under a fixed tag.
 */
package com.tds.common.log;

import android.util.Log;

public class Logger {
    private static final Logger COMMON = new Logger("TapCommon");
    private final String tag;

    /**
     * Private, so the shared "TapCommon" logger is the only instance.
     */
    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getCommonLogger() {
        return COMMON;
    }

    public void i(String msg) {
        Log.i(tag, msg);
    }

    public void d(String msg) {
        Log.d(tag, msg);
    }

    public void w(String msg) {
        Log.w(tag, msg);
    }

    public void e(String msg) {
        Log.e(tag, msg);
    }
}
