/*
 * Gson-mapped response holding one long timestamp under the "timestamp" key.
 */
package com.tapsdk.antiaddiction.entities.response;

import com.tds.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServerTime implements Serializable {
    /**
     * timestamp
     */
    @SerializedName("timestamp")
    public long timestamp;
}
