/*
 * Bootstrap operations that TapBootstrap forwards to: SDK setup from a TapConfig, TapTap login
 * delivering a TDSUser, and language preference.
 */
package com.tapsdk.bootstrap;

import android.app.Activity;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tds.common.entities.TapConfig;

public interface ITapBootstrap {
    void init(Activity activity, TapConfig tapConfig);

    boolean isInitialized();

    void loginWithTapTap(Activity activity, Callback<TDSUser> callback, String... permissions);

    void setPreferLang(int lang);
}
