/*
 * Adds TapTap login to the backend's user class. loginWithTapTap runs the login SDK's
 * authorization first. On success it builds auth data from the SDK's access token and current
 * profile and signs in to the backend with it. Each stage's start and outcome is recorded through
 * LoginTrackerHelper, and exactly one of the callback's methods reports the end result. logOut
 * ends both the backend session and the login SDK session, and toJSONInfo serializes the signed-in
 * user.
 */
package com.tapsdk.bootstrap.account;

import android.app.Activity;

import cn.leancloud.LCUser;

import com.tapsdk.bootstrap.Callback;
import com.tapsdk.bootstrap.exceptions.TapError;
import com.tapsdk.bootstrap.tracker.LoginTrackerHelper;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** The game's account: a backend user signed in with the login SDK (or anonymously). */
public class TDSUser extends LCUser {
    /**
     * Platform name passed to loginWithAuthData, under which the TapTap auth data is stored.
     */
    private static final String TAPTAP_PLATFORM = "taptap";

    public static TDSUser currentUser() {
        // A null current user passes through the cast as null; any other current user must be a
        // TDSUser instance.
        return (TDSUser) LCUser.getCurrentUser();
    }

    public static Observable<TDSUser> logInAnonymously() {
        // Each emitted user is cast, so a user of another class would end the stream with a
        // ClassCastException.
        return LCUser.logInAnonymously().cast(TDSUser.class);
    }

    public static void logOut() {
        // Both sessions are ended: the backend user first, then the login SDK's token.
        LCUser.logOut();
        TapLoginHelper.logout();
    }

    /** The login SDK's authorization, then the backend login with its token and profile as auth data. */
    public static void loginWithTapTap(Activity activity, final Callback<TDSUser> callback, String... permissions) {
        // Tracker events bracket the two stages in order: authorization start, then success,
        // cancel or fail; after a success, backend login start, then success or fail.
        LoginTrackerHelper.authorizationStart();
        TapLoginHelper.startTapLogin(activity, new TapLoginHelper.TapLoginResultCallback() {
            @Override
            public void onLoginSuccess(AccessToken token) {
                LoginTrackerHelper.authorizationSuccess();
                LoginTrackerHelper.tdsLoginStart();
                Observable<? extends LCUser> login;
                try {
                    // The backend login only starts after the SDK reports a token, and it uses the
                    // SDK's profile at that moment.
                    login = LCUser.loginWithAuthData(authData(token, TapLoginHelper.getCurrentProfile()), TAPTAP_PLATFORM);
                } catch (JSONException e) {
                    // A token that is not valid JSON becomes an error Observable, so it reaches
                    // the same LOGIN_FAILED path as backend errors.
                    login = Observable.error(e);
                }
                login.subscribe(new Consumer<LCUser>() {
                    @Override
                    public void accept(LCUser user) {
                        LoginTrackerHelper.tdsLoginSuccess(false);
                        // The cast assumes the backend returns TDSUser instances.
                        callback.onSuccess((TDSUser) user);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LoginTrackerHelper.tdsLoginFail(throwable.getMessage());
                        callback.onFail(new TapError(TapError.LOGIN_FAILED, throwable.getMessage()));
                    }
                });
            }

            @Override
            public void onLoginCancel() {
                LoginTrackerHelper.authorizationCancel();
                // Cancel is the only outcome reported as LOGIN_CANCELLED; authorization errors and
                // backend failures both use LOGIN_FAILED.
                callback.onFail(new TapError(TapError.LOGIN_CANCELLED, "login cancelled"));
            }

            @Override
            public void onLoginError(Throwable error) {
                LoginTrackerHelper.authorizationFail(error.getMessage());
                callback.onFail(new TapError(TapError.LOGIN_FAILED, error.getMessage()));
            }
        }, permissions);
    }

    /**
     * Merges two sources into one map. Example: token JSON {"kid":"k","access_token":"a"} plus a
     * profile gives kid, access_token, openid, unionid, name and avatar.
     */
    private static Map<String, Object> authData(AccessToken token, Profile profile) throws JSONException {
        Map<String, Object> authData = new HashMap<>();
        // The token's own fields are copied first, one key per top-level JSON field.
        JSONObject json = new JSONObject(token.toJsonString());
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            authData.put(key, json.get(key));
        }
        // Profile fields go in last, so they overwrite any token field with the same key.
        authData.put("openid", profile.getOpenid());
        authData.put("unionid", profile.getUnionid());
        authData.put("name", profile.getName());
        authData.put("avatar", profile.getAvatar());
        return authData;
    }

    /** objectId, sessionToken and the stored fields as one JSON object. */
    public String toJSONInfo() {
        // The server data is copied into a new map, so the two puts below leave the user's own
        // data unchanged and override any stored keys of the same name.
        Map<String, Object> info = new HashMap<>(getServerData());
        info.put("objectId", getObjectId());
        info.put("sessionToken", getSessionToken());
        return new JSONObject(info).toString();
    }
}
