/*
 * TapError with code REINIT, raised for a second initialization.
 */
package com.tapsdk.bootstrap.init.exceptions;

import com.tapsdk.bootstrap.exceptions.TapError;

public class ReInitError extends TapError {
    public ReInitError() {
        super(REINIT, "TapSDK is already initialized");
    }
}
