/*
 * Gson-mapped identify state, whose defaults mark missing values with an empty token and an age
 * limit of -1.
 */
package com.tapsdk.antiaddiction.entities.response;

import com.tds.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Identify State
 */
public class IdentifyState implements Serializable {

    /**
     * Maps the "status" key, not "identify_state".
     */
    @SerializedName("status")
    public int identifyState;

    /**
     * anti addiction token
     */
    @SerializedName("anti_addiction_token")
    public String antiAddictionToken = "";

    /**
     * Whether there is an auth record
     */
    @SerializedName("has_auth_record")
    public boolean hasAuthRecord;

    /**
     * age limit
     */
    @SerializedName("age_limit")
    public int ageLimit = -1;

    @Override
    public String toString() {
        // The printed form leaves out ageLimit.
        return "IdentifyState{" +
                "identifyState=" + identifyState +
                ", antiAddictionToken='" + antiAddictionToken + '\'' +
                ", hasAuthRecord='" + hasAuthRecord + '\'' +
                '}';
    }
}
