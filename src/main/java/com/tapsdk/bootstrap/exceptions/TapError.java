/*
 * Exception carrying a numeric code next to its message, with constants for the bootstrap's
 * failure kinds. toJSON turns it into a code and message pair.
 */
package com.tapsdk.bootstrap.exceptions;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class TapError extends Exception {
    public static final int UNINITIALIZED = 80000;
    public static final int REINIT = 80001;
    public static final int LOGIN_FAILED = 80002;
    public static final int LOGIN_CANCELLED = 80003;
    /**
     * Public so callers can branch on the kind of failure without parsing the message.
     */
    public final int code;

    public TapError(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * Example: new TapError(LOGIN_FAILED, "x").toJSON() gives a JSON object with code 80002 and
     * message "x".
     */
    public String toJSON() {
        Map<String, Object> json = new HashMap<>();
        json.put("code", code);
        json.put("message", getMessage());
        return new JSONObject(json).toString();
    }
}
