/*
 * Unchecked, so it can pass through converters and reactive chains without declared throws.
 */
package com.tapsdk.antiaddiction.skynet.exceptions;

/**
 * A failed service answer: statusCode and message are the code and msg of its data.
 */
public class AntiServerException extends RuntimeException {
    public int statusCode;

    public AntiServerException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }
}
