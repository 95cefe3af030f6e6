/*
 * Receives the AuthorizeResponse of a token exchange, as AuthorizeModel uses it with
 * exchangeTokenByCode.
 */
package com.tds.common.oauth;

import com.tds.common.oauth.models.AuthorizeResponse;

public interface AuthorizeResultCallBack {
    void onAuthorizeResult(AuthorizeResponse response);
}
