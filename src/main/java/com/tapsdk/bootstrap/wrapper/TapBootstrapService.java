/*
 * The bridge's view of bootstrap: setup either from a client id with a region flag or from one
 * config string. Asynchronous results come back as a single string through BridgeCallback.
 */
package com.tapsdk.bootstrap.wrapper;

import android.app.Activity;

import com.tds.common.bridge.BridgeCallback;

/** The bootstrap service the engine bridge calls. */
public interface TapBootstrapService {
    void init(Activity activity, String clientId, boolean cn);

    void init(Activity activity, String config);

    void login(Activity activity, BridgeCallback callback, String[] permissions);

    void anonymouslyLogin(BridgeCallback callback);

    void getUser(BridgeCallback callback);

    void logout();

    void setPreferredLanguage(int language);
}
