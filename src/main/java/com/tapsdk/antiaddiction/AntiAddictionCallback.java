/*
 * AntiAddictionKit calls this from deliver on the main thread; extras is null for 500.
 */
package com.tapsdk.antiaddiction;

import java.util.Map;

/**
 * Receives the kit's codes: 500 may play, 1095 time left, 1030 night curfew, 1050 time used up.
 */
public interface AntiAddictionCallback {
    void onCallback(int code, Map<String, Object> extras);
}
