/*
 * Maps each of the two regions to an accounts host and an open-API host. authorizeUrl builds the
 * OAuth authorize endpoint on the accounts host, and tokenUrl builds the token endpoint on the
 * open-API host, both over HTTPS.
 */
package com.tds.common.oauth;

public enum RegionType {
    CN("accounts.taptap.com", "openapi.taptap.com"),
    IO("accounts.tap.io", "openapi.tap.io");

    private final String accountsHost;
    private final String openApiHost;

    RegionType(String accountsHost, String openApiHost) {
        this.accountsHost = accountsHost;
        this.openApiHost = openApiHost;
    }

    public String authorizeUrl() {
        return "https://" + accountsHost + "/oauth2/v1/authorize";
    }

    public String tokenUrl() {
        return "https://" + openApiHost + "/oauth2/v1/token";
    }
}
