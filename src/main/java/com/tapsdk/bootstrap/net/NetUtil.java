/*
 * Registers the HTTP client that common OAuth code looks up in Skynet by the name
 * "tap_common_open_api".
 */
package com.tapsdk.bootstrap.net;

import android.app.Application;

import com.tds.common.entities.TapConfig;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;

public class NetUtil {
    // The client AuthorizeFlow asks for when it exchanges an authorization code.
    public static void initSkyNet(Application application, TapConfig tapConfig) {
        // A new TdsApiClient each call; registering again replaces the earlier one.
        Skynet.getInstance().registerTdsApiClient("tap_common_open_api", new TdsApiClient());
    }
}
