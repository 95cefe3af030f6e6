/*
 * Reads the login SDK's current access token and serializes it to a JSON string.
 */
package com.tapsdk.antiaddictionui.utils;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.TapLoginHelper;

public class TapSDKHelper {

    /**
     * The login SDK's current token as JSON, "" when no one is logged in.
     */
    public static String getTapTokenJSONStr() {
        AccessToken accessToken = TapLoginHelper.getCurrentAccessToken();
        return accessToken == null ? "" : accessToken.toJsonString();
    }
}
