// Stand-in for the TapTap login SDK: posted when the account's profile has been fetched.
package com.taptap.sdk.tracker.event;

public class AuthorizationProfileEvent {
}
