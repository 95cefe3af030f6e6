/*
 * Gson-mapped text for one prompt: an integer type, a title, a description, and labels for a
 * positive and a negative button.
 */
package com.tapsdk.antiaddiction.entities;

import com.tds.gson.annotations.SerializedName;

/**
 * prompt pojo
 */
public class Prompt {

    @SerializedName("type")
    public int type;

    @SerializedName("title")
    public String title;

    @SerializedName("description")
    public String description;

    @SerializedName("positive_button")
    public String positiveButton;

    @SerializedName("negative_button")
    public String negativeButton;
}
