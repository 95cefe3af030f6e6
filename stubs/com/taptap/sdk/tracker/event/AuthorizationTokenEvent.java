// Stand-in for the TapTap login SDK: posted when the authorization has yielded a token.
package com.taptap.sdk.tracker.event;

public class AuthorizationTokenEvent {
}
