/*
 * AntiAddictionKit's subscribe sends each emitted value to onSuccess and an error to onError.
 */
package com.tapsdk.antiaddiction;

/**
 * Result of an asynchronous kit call, delivered on the main thread.
 */
public interface Callback<T> {
    void onSuccess(T result);

    void onError(Throwable throwable);
}
