/*
 * Gson-mapped reply to a play check, carrying a code, a restriction type, the time spent and the
 * time remaining, plus a title and a description.
 */
package com.tapsdk.antiaddiction.entities;

import com.tds.gson.annotations.SerializedName;

public class CheckPlayResult {

    @SerializedName("code")
    public int code;

    @SerializedName("restrict_type")
    public int restrictType;

    @SerializedName("cost_time")
    public int costTime;

    @SerializedName("remain_time")
    public int remainTime;

    @SerializedName("title")
    public String title;

    @SerializedName("description")
    public String description;
}
