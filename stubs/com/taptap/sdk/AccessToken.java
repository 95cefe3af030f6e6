// Stand-in for the login SDK (a sign-in service): the MAC access token a login yields.
package com.taptap.sdk;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AccessToken {
    private final Map<String, Object> fields = new HashMap<>();

    AccessToken(String kid, String accessToken, String macKey) {
        fields.put("kid", kid);
        fields.put("access_token", accessToken);
        fields.put("token_type", "mac");
        fields.put("mac_key", macKey);
        fields.put("mac_algorithm", "hmac-sha-1");
    }

    public String toJsonString() {
        return new JSONObject(fields).toString();
    }
}
