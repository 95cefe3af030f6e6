/*
 * Gives other modules the account's access token and its user info.
 */
package com.tds.common.entities;

import com.tds.common.reactor.Observable;

import java.util.Map;

public interface TapAccountProvider {
    AccessToken getAccessToken();

    Observable<Map<String, String>> getUserInfo();
}
