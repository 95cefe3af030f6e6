/*
 * Immutable carrier for one authorization result: every field is final and is set once in the
 * constructor. A reader tells the kinds of outcome apart by which fields are filled.
 */
package com.tds.common.oauth.models;

import com.tds.common.entities.AccessToken;

/**
 * One step's outcome of the authorization: a code, a token, an error or a cancel.
 */
public class AuthorizeResponse {
    public final String code;
    public final String state;
    public final String error;
    public final AccessToken token;
    public final boolean cancel;

    public AuthorizeResponse(String code, String state, String error, AccessToken token, boolean cancel) {
        this.code = code;
        this.state = state;
        this.error = error;
        this.token = token;
        this.cancel = cancel;
    }
}
