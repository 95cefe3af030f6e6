/*
 * The device-side play check picks the group whose type equals its PromptType and uses the first
 * entry of promptList.
 */
package com.tapsdk.antiaddiction.entities;

import com.tds.gson.annotations.SerializedName;

import java.util.List;

/**
 * Prompts for one PromptType; "#{minutes}#" in a description stands for the minutes left.
 */
public class HealthPromptGroup {

    @SerializedName("type")
    public int type;

    @SerializedName("tips")
    public List<Prompt> promptList;
}
