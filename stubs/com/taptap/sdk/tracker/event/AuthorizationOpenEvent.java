// Stand-in for the login SDK (a sign-in service): posted when its authorization page opens.
package com.taptap.sdk.tracker.event;

public class AuthorizationOpenEvent {
    private final String authorizationType;

    public AuthorizationOpenEvent(String authorizationType) {
        this.authorizationType = authorizationType;
    }

    public String getAuthorizationType() {
        return authorizationType;
    }
}
