/*
 * Gson-mapped holder for a list of prompts read from the "tips" key.
 */
package com.tapsdk.antiaddiction.entities;

import com.tds.gson.annotations.SerializedName;

import java.util.List;

public class AuthIdentifyPromptGroup {

    @SerializedName("tips")
    public List<Prompt> promptList;
}
