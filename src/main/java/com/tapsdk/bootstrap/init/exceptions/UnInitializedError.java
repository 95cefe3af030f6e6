/*
 * TapError with code UNINITIALIZED, for calls made before initialization.
 */
package com.tapsdk.bootstrap.init.exceptions;

import com.tapsdk.bootstrap.exceptions.TapError;

public class UnInitializedError extends TapError {
    public UnInitializedError() {
        super(UNINITIALIZED, "TapSDK is not initialized");
    }
}
