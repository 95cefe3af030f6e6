/*
 * AntiAddictionKit.login uses this to report whether its first play check succeeded, before any
 * codes are delivered.
 */
package com.tapsdk.antiaddiction;

public interface AntiAddictionLoginCallback {
    void onSuccess();

    void onError(Throwable throwable);
}
