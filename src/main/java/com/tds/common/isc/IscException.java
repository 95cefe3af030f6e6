/*
 * Failure of an IscServiceManager call: a message for lookup failures, a cause for failures inside
 * the target.
 */
package com.tds.common.isc;

public class IscException extends Exception {
    public IscException(String message) {
        super(message);
    }

    public IscException(Throwable cause) {
        super(cause);
    }
}
