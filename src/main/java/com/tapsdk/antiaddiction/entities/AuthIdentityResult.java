/*
 * Gson-mapped identify state that stays -1 when the "identify_state" key is absent.
 */
package com.tapsdk.antiaddiction.entities;

import com.tds.gson.annotations.SerializedName;

public class AuthIdentityResult {

    @SerializedName("identify_state")
    public int authState = -1;
}
