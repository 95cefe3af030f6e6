/*
 * Single-method listener through which the UI reports numeric result codes with optional extras.
 */
package com.tapsdk.antiaddictionui;

import java.util.Map;

/**
 * Receives the result codes the UI passes on to the game, with their extras or null.
 */
public interface AntiAddictionUICallback {

    void onCallback(int code, Map<String, Object> extras);
}
