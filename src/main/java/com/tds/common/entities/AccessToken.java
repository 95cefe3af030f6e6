/*
 * Access token model, filled either by Gson through the SerializedName keys or by hand from
 * org.json. Its fields mirror the server's JSON names.
 */
package com.tds.common.entities;

import com.tds.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * An OAuth MAC token (kid and mac_key sign requests), or a bare session token.
 */
public class AccessToken {
    @SerializedName("kid")
    public String kid;
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("token_type")
    public String tokenType;
    @SerializedName("mac_key")
    public String macKey;
    @SerializedName("mac_algorithm")
    public String macAlgorithm;

    /**
     * Bare session token: kid, tokenType, macKey and macAlgorithm stay null.
     */
    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Reads the token's fields from json, or from its "data" object when wrapped is true.
     */
    public AccessToken(JSONObject json, boolean wrapped) {
        // A missing "data" object, or a "data" value that is not an object, gives an all-null
        // token rather than an exception.
        JSONObject token = wrapped ? json.optJSONObject("data") : json;
        if (token == null) {
            token = new JSONObject();
        }
        // Missing keys become null, not an empty string. Example:
        // {"data":{"kid":"k","access_token":"a"}} with wrapped true sets kid and accessToken and
        // leaves the other three null.
        kid = token.optString("kid", null);
        accessToken = token.optString("access_token", null);
        tokenType = token.optString("token_type", null);
        macKey = token.optString("mac_key", null);
        macAlgorithm = token.optString("mac_algorithm", null);
    }
}
