/*
 * Argument guards that return the checked value, so a check and an assignment fit in one
 * expression. A null reference throws NullPointerException, and null or zero-length text throws
 * IllegalArgumentException.
 */
package com.tds.common.utils;

import android.text.TextUtils;

public class Preconditions {
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static String checkStringNotEmpty(String value, String message) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }
}
