// Stand-in for the account backend's client SDK: users signed in by auth data, no
// network. A third-party account is known by its "openid" (else by the whole auth data), so the same
// auth data always maps to the same objectId; each login gets a fresh session token.
package cn.leancloud;

import io.reactivex.Observable;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Callable;

public class LCUser extends LCObject {
    private static Class<? extends LCUser> userClass = LCUser.class;
    private static LCUser currentUser;
    private String sessionToken;

    public static void alwaysUseSubUserClass(Class<? extends LCUser> clazz) {
        userClass = clazz;
    }

    public static synchronized LCUser getCurrentUser() {
        return currentUser;
    }

    public static synchronized void logOut() {
        currentUser = null;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public static Observable<? extends LCUser> logInAnonymously() {
        Map<String, Object> authData = new HashMap<>();
        authData.put("id", UUID.randomUUID().toString());
        return loginWithAuthData(authData, "anonymous");
    }

    public static Observable<? extends LCUser> loginWithAuthData(final Map<String, Object> authData, final String platform) {
        return Observable.fromCallable(new Callable<LCUser>() {
            @Override
            public LCUser call() throws Exception {
                if (LeanCloud.appId == null) {
                    throw new IllegalStateException("LeanCloud is not initialized");
                }
                Object account = authData.containsKey("openid") ? authData.get("openid") : new TreeMap<>(authData);
                String key = LeanCloud.appId + "/" + platform + "/" + account;
                LCUser user = userClass.getDeclaredConstructor().newInstance();
                user.objectId = UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 24);
                user.sessionToken = UUID.randomUUID().toString().replace("-", "");
                Map<String, Object> stored = new HashMap<>();
                stored.put(platform, authData);
                user.put("authData", stored);
                synchronized (LCUser.class) {
                    currentUser = user;
                }
                return user;
            }
        });
    }
}
