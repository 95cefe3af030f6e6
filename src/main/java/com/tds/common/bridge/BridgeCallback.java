/*
 * Returns a bridged call's result to the engine as one string.
 */
package com.tds.common.bridge;

public interface BridgeCallback {
    void onResult(String result);
}
