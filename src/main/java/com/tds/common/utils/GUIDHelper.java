/*
 * Enum singleton that keeps the device id in memory. init loads the id from SP, or on first run
 * creates a random UUID and stores it there.
 */
package com.tds.common.utils;

import android.content.Context;

import java.util.UUID;

/**
 * The device id: made once and kept in SP, so it stays the same across launches.
 */
public enum GUIDHelper {
    INSTANCE;

    private static final String KEY_DEVICE_ID = "device_id";
    private volatile String uid;

    public synchronized void init(Context context) {
        // Later calls return here, and the method is synchronized, so the id is set at most once
        // per process.
        if (uid != null) {
            return;
        }
        SP.initialize(context);
        String saved = SP.getString(KEY_DEVICE_ID);
        if (saved == null) {
            saved = UUID.randomUUID().toString();
            SP.putString(KEY_DEVICE_ID, saved);
        }
        uid = saved;
    }

    public String getUID() {
        return uid;
    }
}
