/*
 * Serializable request body carrying one string under the "data" key, which starts as an empty
 * string rather than null.
 */
package com.tapsdk.antiaddiction.entities.request;

import com.tds.gson.annotations.SerializedName;

import java.io.Serializable;

public class IdentifyManuallyRequestParams implements Serializable {

    @SerializedName("data")
    public String data = "";

    @Override
    public String toString() {
        return "IdentifyManuallyRequestParams{" +
                "data='" + data + '\'' +
                '}';
    }
}
