// Stand-in for the login SDK (a sign-in service): a sign-in that completes at once, with no UI, on the main
// thread. One account per install (its secret kept in SharedPreferences): unionid per account and
// region, openid per account and app; every login issues a fresh random MAC token. A finishing
// activity counts as the user leaving the authorization page (cancel).
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.tracker.event.AuthorizationBackEvent;
import com.taptap.sdk.tracker.event.AuthorizationOpenEvent;
import com.taptap.sdk.tracker.event.AuthorizationProfileEvent;
import com.taptap.sdk.tracker.event.AuthorizationTokenEvent;
import com.tds.common.reactor.RxBus;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class TapLoginHelper {
    private static final String AUTHORIZATION_TYPE = "webview";
    private static Context context;
    private static String clientId;
    private static RegionType regionType;
    private static AccessToken currentToken;
    private static Profile currentProfile;

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(Throwable error);
    }

    public static synchronized void init(Context context, String clientId, LoginSdkConfig config) {
        TapLoginHelper.context = context.getApplicationContext();
        TapLoginHelper.clientId = clientId;
        TapLoginHelper.regionType = config.regionType;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentToken;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public static synchronized void logout() {
        currentToken = null;
        currentProfile = null;
    }

    /**
     * The permissions are ignored here, while the real SDK requests them as scopes during
     * authorization.
     */
    public static void startTapLogin(final Activity activity, final TapLoginResultCallback callback, String... permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                login(activity, callback);
            }
        });
    }

    private static void login(Activity activity, TapLoginResultCallback callback) {
        if (clientId == null || activity == null) {
            callback.onLoginError(new IllegalStateException(clientId == null ? "TapLoginHelper is not initialized" : "no activity to authorize in"));
            return;
        }
        RxBus.getInstance().post(new AuthorizationOpenEvent(AUTHORIZATION_TYPE));
        if (activity.isFinishing()) {
            RxBus.getInstance().post(new AuthorizationBackEvent(AUTHORIZATION_TYPE));
            callback.onLoginCancel();
            return;
        }
        AccessToken token = new AccessToken(random().substring(0, 8), random(), random());
        RxBus.getInstance().post(new AuthorizationTokenEvent());
        SharedPreferences sp = context.getSharedPreferences("tap_login_stand_in", Context.MODE_PRIVATE);
        String account = sp.getString("account", null);
        if (account == null) {
            account = random();
            sp.edit().putString("account", account).apply();
        }
        String unionid = hash(regionType + account);
        String openid = hash(clientId + unionid);
        String host = regionType == RegionType.IO ? "https://accounts.tap.io" : "https://accounts.taptap.com";
        Profile profile = new Profile(openid, unionid, "TapUser-" + openid.substring(0, 6), host + "/avatar/" + unionid + ".png");
        RxBus.getInstance().post(new AuthorizationProfileEvent());
        synchronized (TapLoginHelper.class) {
            currentToken = token;
            currentProfile = profile;
        }
        callback.onLoginSuccess(token);
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String hash(String value) {
        return UUID.nameUUIDFromBytes(value.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
