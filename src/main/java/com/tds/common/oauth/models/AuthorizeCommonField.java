package com.tds.common.oauth.models;

/**
 * Flags are strings "0" and "1", so compare them with equals, not as numbers.
 */
public class AuthorizeCommonField {

    // LOGIN VERSION
    //token 返还 0 返还code 1
    public static final String LOGIN_VERSION_RETURN_TOKEN_0 ="0";

    public static final String LOGIN_VERSION_RETURN_CODE_1 ="1";

}
