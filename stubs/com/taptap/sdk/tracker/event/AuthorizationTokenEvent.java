// Stand-in for the login SDK (a sign-in service): posted when the authorization has yielded a token.
package com.taptap.sdk.tracker.event;

public class AuthorizationTokenEvent {
}
