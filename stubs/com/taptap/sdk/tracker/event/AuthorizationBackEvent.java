// Stand-in for the login SDK (a sign-in service): posted when the user leaves its authorization page.
package com.taptap.sdk.tracker.event;

public class AuthorizationBackEvent {
    private final String authorizationType;

    public AuthorizationBackEvent(String authorizationType) {
        this.authorizationType = authorizationType;
    }

    public String getAuthorizationType() {
        return authorizationType;
    }
}
