/*
 * Listener that receives either a result or the failure of an asynchronous call.
 */
package com.tapsdk.antiaddictionui;

public interface Callback<T> {

    void onSuccess(T result);

    void onError(Throwable throwable);
}
