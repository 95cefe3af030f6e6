// Stand-in for the login SDK (a sign-in service): posted when the account's profile has been fetched.
package com.taptap.sdk.tracker.event;

public class AuthorizationProfileEvent {
}
