/*
 * Gson-mapped UI text made of groups of health reminder prompts and a flat list of
 * identity-verification prompts.
 */
package com.tapsdk.antiaddiction.entities;

import com.tds.gson.annotations.SerializedName;

import java.util.List;

public class UIConfig {

    @SerializedName("health_reminder_words")
    public List<HealthPromptGroup> healthPromptGroups;

    @SerializedName("auth_identify_words")
    public List<Prompt> authIdentifyPromptList;

}
