/*
 * Gson-mapped stand-alone mode flag, which defaults to 1 when the key is missing.
 */
package com.tapsdk.antiaddiction.entities;

import com.tds.gson.annotations.SerializedName;

public class StandAloneConfig {

    @SerializedName("stand_alone_mode")
    public int standAloneMode = 1;
}
