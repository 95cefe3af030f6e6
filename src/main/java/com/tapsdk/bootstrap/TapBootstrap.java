/*
 * Static entry points for games: each call forwards to one shared ITapBootstrap implementation.
 * setPreferredLanguage forwards to setPreferLang.
 */
package com.tapsdk.bootstrap;

import android.app.Activity;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tds.common.entities.TapConfig;

public class TapBootstrap {
    /**
     * Created when the class loads and shared by every static method, so all calls reach the same
     * implementation state.
     */
    private static final ITapBootstrap impl = new TapBootstrapImpl();

    public static void init(Activity activity, TapConfig tapConfig) {
        impl.init(activity, tapConfig);
    }

    public static void loginWithTapTap(Activity activity, Callback<TDSUser> callback, String... permissions) {
        impl.loginWithTapTap(activity, callback, permissions);
    }

    public static void setPreferredLanguage(int lang) {
        impl.setPreferLang(lang);
    }
}
