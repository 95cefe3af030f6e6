/*
 * Public fields describing the signed-in user, copied into tracker logs.
 */
package com.tds.common.tracker.model;

public class UserModel {
    public String tdsUserId;
    public String taptapOpenId;
    public String tdsUserName;
}
