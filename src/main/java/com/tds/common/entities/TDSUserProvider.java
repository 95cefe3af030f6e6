/*
 * Gives other modules the signed-in user's session token.
 */
package com.tds.common.entities;

public interface TDSUserProvider {
    String getSessionToken();
}
