/*
 * Gson-mapped reply to a payment check, holding a boolean status plus a title and a description.
 */
package com.tapsdk.antiaddiction.entities.response;

import com.tds.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckPayResult implements Serializable {

    @SerializedName("status")
    public boolean status;

    @SerializedName("title")
    public String title;

    @SerializedName("description")
    public String description;
}
