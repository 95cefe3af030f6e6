/*
 * Process-wide holder of the SDK's TapConfig, set once by init and read by later modules such as
 * AuthorizeModel.
 */
package com.tds.common;

import com.tds.common.entities.TapConfig;

/**
 * Keeps the TapConfig the SDK was started with, for the modules that read it later.
 */
public class TapCommon {
    /**
     * Volatile, so a config set on one thread is seen by others; null until init, and a second
     * init replaces it.
     */
    private static volatile TapConfig tapConfig;

    public static void init(TapConfig config) {
        tapConfig = config;
    }

    public static TapConfig getTapConfig() {
        return tapConfig;
    }
}
