/*
 * Gson fills the single field from the answer's code member by name.
 */
package com.tapsdk.antiaddictionui.entities.response;

import com.tds.gson.annotations.SerializedName;

/**
 * The one-time code the open service gives for the login account's real-name record.
 */
public class TapTapIdentifyInfoResult {

    @SerializedName("code")
    public String code;
}
