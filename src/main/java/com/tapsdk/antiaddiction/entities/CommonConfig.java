/*
 * Gson-mapped shared configuration holding the game name, child-protection settings, holidays as a
 * list of strings and UI text settings.
 */
package com.tapsdk.antiaddiction.entities;

import com.tds.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CommonConfig implements Serializable {

    @SerializedName("name")
    public String gameName;

    @SerializedName("child_protected_config")
    public ChildProtectedConfig childProtectedConfig;

    @SerializedName("holiday")
    public List<String> holidayList;

    @SerializedName("ui_config")
    public UIConfig uiConfig;

    /**
     * Defaults to 1 when the "upload_user_action" key is missing from the JSON.
     */
    @SerializedName("upload_user_action")
    public int uploadUserAction = 1;
}
