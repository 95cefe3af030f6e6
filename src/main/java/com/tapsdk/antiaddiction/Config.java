/*
 * Passed to AntiAddictionKit.init; the kit reads clientId for the standalone fetch.
 */
package com.tapsdk.antiaddiction;

public class Config {
    public String clientId;
    public boolean useTapLogin;

    public Config(String clientId, boolean useTapLogin) {
        this.clientId = clientId;
        this.useTapLogin = useTapLogin;
    }
}
