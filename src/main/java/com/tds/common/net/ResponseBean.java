/*
 * Envelope parsed by Gson; success stays false when the key is absent.
 */
package com.tds.common.net;

/**
 * A server answer {"success": ..., "data": ...}.
 */
public class ResponseBean<T> {
    public boolean success;
    public T data;
}
