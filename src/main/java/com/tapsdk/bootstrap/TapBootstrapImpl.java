/*
 * Boots the SDK from one Activity and one config: it checks the config and initializes the common,
 * login and LeanCloud layers. It then initializes each optional component whose manifest flag is
 * set, by registering the component's class with IscServiceManager and calling its "init" method
 * by service name, and finishes with localization and event trackers. A component that fails to
 * load is logged and skipped, so the rest still start. The initialized flag guards init against
 * repeats, and loginWithTapTap refuses to run until it is set. An RxBus subscription sends TapTap
 * authorization events to LoginTrackerHelper for tracking.
 */
package com.tapsdk.bootstrap;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.LeanCloud;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.bootstrap.gamesave.TapGameSave;
import com.tapsdk.bootstrap.init.exceptions.ReInitError;
import com.tapsdk.bootstrap.init.exceptions.UnInitializedError;
import com.tapsdk.bootstrap.net.NetUtil;
import com.tapsdk.bootstrap.tracker.LoginTrackerHelper;
import com.tapsdk.bootstrap.utils.BootstrapLogger;
import com.taptap.sdk.LoginSdkConfig;
import com.taptap.sdk.Profile;
import com.taptap.sdk.RegionType;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.sdk.tracker.event.AuthorizationBackEvent;
import com.taptap.sdk.tracker.event.AuthorizationOpenEvent;
import com.taptap.sdk.tracker.event.AuthorizationProfileEvent;
import com.taptap.sdk.tracker.event.AuthorizationTokenEvent;
import com.tds.common.TapCommon;
import com.tds.common.entities.AccessToken;
import com.tds.common.entities.TDSUserProvider;
import com.tds.common.entities.TapAccountProvider;
import com.tds.common.entities.TapConfig;
import com.tds.common.entities.TapDBConfig;
import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.reactor.Observable;
import com.tds.common.reactor.RxBus;
import com.tds.common.reactor.Subscriber;
import com.tds.common.reactor.functions.Action1;
import com.tds.common.tracker.TdsTrackerConfig;
import com.tds.common.tracker.TdsTrackerManager;
import com.tds.common.utils.GUIDHelper;
import com.tds.common.utils.Preconditions;
import com.tds.common.utils.SP;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from constants, its only state is the initialized flag, which a fully successful init sets
 * and nothing clears.
 */
public class TapBootstrapImpl implements ITapBootstrap {
    /**
     * Component keys accepted by isComponentLoaded; each is mapped there to one manifest meta-data
     * flag name.
     */
    private static final String ACHIEVEMENT_COMPONENT = "achievement_model";
    private static final String BILLBOARD_COMPONENT = "billboard_model";
    private static final String FRIENDS_COMPONENT = "friends_model";
    private static final String FRIENDS_UI_COMPONENT = "friends_ui_model";
    private static final String MOMENT_COMPONENT = "moment_model";
    private static final String PAYMENT_COMPONENT = "payment_model";
    public static final String TAG = "TapBootStrapImpl";
    private static final String TAPDB_COMPONENT = "tapdb_model";
    /**
     * Tracker hosts: the domestic one is used only when regionType is 0, and the other serves
     * every other region.
     */
    public static final String TRACKER_ENDPOINT_DOMESTIC = "openlog.taptap.com";
    public static final String TRACKER_ENDPOINT_IO = "openlog.tap.io";
    /**
     * Stays false after any init that throws partway, so a later init call runs the whole sequence
     * again.
     */
    boolean initialized = false;

    // A component counts as present when the app manifest sets its boolean loader meta-data flag.
    private boolean isComponentLoaded(Activity activity, String componentName) {
        String iscLoaderName;
        // Unknown keys return false at the default branch without touching the package manager.
        switch (componentName) {
            case MOMENT_COMPONENT:
                iscLoaderName = "com.tapsdk.moment.loader";
                break;
            case FRIENDS_COMPONENT:
                iscLoaderName = "com.tapsdk.friends.loader";
                break;
            case TAPDB_COMPONENT:
                iscLoaderName = "com.tapsdk.tapdb.loader";
                break;
            case FRIENDS_UI_COMPONENT:
                iscLoaderName = "com.tapsdk.friends.ui.loader";
                break;
            case ACHIEVEMENT_COMPONENT:
                iscLoaderName = "com.tapsdk.achievement.loader";
                break;
            case PAYMENT_COMPONENT:
                iscLoaderName = "com.tapsdk.payment.loader";
                break;
            case BILLBOARD_COMPONENT:
                iscLoaderName = "com.tapsdk.billboard.loader";
                break;
            default:
                return false;
        }
        try {
            // Without GET_META_DATA, metaData is null. An app with no meta-data bundle throws
            // NullPointerException here, caught below as "not loaded". A missing key reads as false.
            return activity.getApplication().getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean(iscLoaderName);
        } catch (Exception e) {
            // Only the exception's class name is logged, not its message.
            BootstrapLogger.e("isComponentLoaded getMetaData error:" + e.getClass().getSimpleName());
            return false;
        }
    }

    /**
     * Order matters: TapCommon, login and LeanCloud come first, then optional components that may
     * rely on them, then localization and trackers. Every component gets the same tapConfig
     * object, which this method may change (tapDBConfig defaults, blank channel/version).
     */
    private void initOtherComponent(Activity activity, TapConfig tapConfig) {
        // These checks run before any SDK state is touched; anything they throw reaches init's
        // catch and leaves initialized false.
        Preconditions.checkNotNull(tapConfig, "TapConfig cannot be null");
        Preconditions.checkNotNull(activity, "activity cannot be null");
        Preconditions.checkNotNull(activity.getApplicationContext(), "context cannot be null");
        Preconditions.checkStringNotEmpty(tapConfig.clientId, "TapConfig clientId field cannot be empty");
        Preconditions.checkStringNotEmpty(tapConfig.clientToken, "TapConfig clientToken field cannot be empty");
        // An empty channel or game version is only logged, not rejected; a missing tapDBConfig is
        // replaced so later code can dereference it.
        if (tapConfig.tapDBConfig != null) {
            if (TextUtils.isEmpty(tapConfig.tapDBConfig.getChannel())) {
                BootstrapLogger.e("TapConfig channel is empty");
            }
            if (TextUtils.isEmpty(tapConfig.tapDBConfig.getGameVersion())) {
                BootstrapLogger.e("TapConfig gameVersion is emtpy");
            }
        } else {
            tapConfig.tapDBConfig = new TapDBConfig();
        }
        TapCommon.init(tapConfig);
        GUIDHelper.INSTANCE.init(activity.getApplicationContext());
        LoginSdkConfig loginSdkConfig = new LoginSdkConfig();
        // Only regionType 1 sets the login region here; other values keep LoginSdkConfig's own
        // default.
        if (tapConfig.regionType == 1) {
            loginSdkConfig.regionType = RegionType.IO;
        }
        TapLoginHelper.init(activity.getApplicationContext(), tapConfig.clientId, loginSdkConfig);
        LeanCloud.initialize(activity.getApplicationContext(), tapConfig.clientId, tapConfig.clientToken, tapConfig.serverUrl);
        // These registrations follow LeanCloud.initialize so LeanCloud builds TDSUser for users
        // and TapGameSave for game-save objects.
        LCUser.alwaysUseSubUserClass(TDSUser.class);
        LCObject.registerSubclass(TapGameSave.class);
        // Each component uses the same steps: register its service class by name, then call "init"
        // through the service name. ClassNotFoundException covers a manifest flag that is set
        // while the class is absent from the app, and only logging follows.
        if (isComponentLoaded(activity, MOMENT_COMPONENT)) {
            try {
                IscServiceManager.register(Class.forName("com.tapsdk.moment.IscTapMomentService"));
                // The boolean argument is true only when regionType is 0.
                IscServiceManager.service("TapMoment").method("init").call(activity, tapConfig.clientId, tapConfig.regionType == 0);
                BootstrapLogger.i("moment component loaded");
            } catch (ClassNotFoundException | IscException e) {
                BootstrapLogger.e("moment component load fail:" + e.getClass().getSimpleName());
            }
        }
        if (isComponentLoaded(activity, FRIENDS_COMPONENT)) {
            try {
                IscServiceManager.register(Class.forName("com.tapsdk.friends.IscTapFriendsService"));
                IscServiceManager.service("TapFriends").method("init").call(activity, tapConfig);
                BootstrapLogger.i("friends component loaded");
            } catch (ClassNotFoundException | IscException e) {
                BootstrapLogger.i("friends component load fail:" + e.getClass().getSimpleName());
            }
            // The UI component is checked only when the friends flag is set, and is still
            // attempted if friends init just failed.
            if (isComponentLoaded(activity, FRIENDS_UI_COMPONENT)) {
                try {
                    IscServiceManager.register(Class.forName("com.tapsdk.friends.ui.IscTapFriendsUIService"));
                    IscServiceManager.service("TapFriendsUI").method("init").call(new TapAccountProvider() {
                        @Override
                        public AccessToken getAccessToken() {
                            try {
                                // Wraps the current TapTap token's JSON under a "data" key; a
                                // JSONException yields null instead of a token.
                                return new AccessToken(new JSONObject().put("data", new JSONObject(TapLoginHelper.getCurrentAccessToken().toJsonString())), true);
                            } catch (JSONException exception) {
                                BootstrapLogger.w("failed to convert TapAccessToken, cause: " + exception.getMessage());
                                return null;
                            }
                        }

                        @Override
                        public Observable<Map<String, String>> getUserInfo() {
                            // The profile is read when getUserInfo is called, and Observable.just
                            // emits that snapshot; with no profile the emitted map is empty, not
                            // an error.
                            Profile tapProfile = TapLoginHelper.getCurrentProfile();
                            Map<String, String> mapData = new HashMap<>();
                            if (tapProfile != null) {
                                mapData.put("openid", tapProfile.getOpenid());
                                mapData.put("unionid", tapProfile.getUnionid());
                                mapData.put("name", tapProfile.getName());
                                mapData.put("avatar", tapProfile.getAvatar());
                            }
                            return Observable.just(mapData);
                        }
                    });
                    BootstrapLogger.i("friends ui component loaded");
                } catch (ClassNotFoundException | IscException e) {
                    BootstrapLogger.i("friends ui component load fail:" + e.getClass().getSimpleName());
                }
            }
        }
        // Needs both the manifest flag and isEnable(); tapDBConfig cannot be null here because it
        // was defaulted above.
        if (isComponentLoaded(activity, TAPDB_COMPONENT) && tapConfig.tapDBConfig.isEnable()) {
            try {
                IscServiceManager.register(Class.forName("com.tds.tapdb.IscTapDBService"));
                // For example, a config with a null channel is logged as empty above and then sent
                // to TapDB as "".
                if (tapConfig.tapDBConfig.getChannel() == null) {
                    tapConfig.tapDBConfig.setChannel("");
                }
                if (tapConfig.tapDBConfig.getGameVersion() == null) {
                    tapConfig.tapDBConfig.setGameVersion("");
                }
                IscServiceManager.service("TapDB").method("init").call(activity, tapConfig);
                BootstrapLogger.i("tapdb component loaded");
            } catch (ClassNotFoundException | IscException e) {
                BootstrapLogger.i("tapdb component load fail:" + e.getClass().getSimpleName());
            }
        }
        if (isComponentLoaded(activity, ACHIEVEMENT_COMPONENT)) {
            try {
                IscServiceManager.register(Class.forName("com.tds.achievement.IscTapAchievementService"));
                IscServiceManager.service("TapAchievement").method("init").call(activity, tapConfig, new TapAccountProvider() {
                    @Override
                    public AccessToken getAccessToken() {
                        // Returns the current TDSUser's session token, or null when no user is
                        // logged in.
                        if (TDSUser.currentUser() != null) {
                            return new AccessToken(TDSUser.currentUser().getSessionToken());
                        }
                        return null;
                    }

                    @Override
                    public Observable<Map<String, String>> getUserInfo() {
                        // Observable.create defers the user lookup until subscription, so each
                        // subscriber sees the login state at that moment; with no user it signals
                        // the error "user_not_login" rather than emitting a map.
                        return Observable.create(new Observable.OnSubscribe<Map<String, String>>() {
                            @Override
                            public void call(Subscriber<? super Map<String, String>> subscriber) {
                                if (TDSUser.currentUser() != null) {
                                    Map<String, String> hashMap = new HashMap<>();
                                    hashMap.put("user_id", TDSUser.currentUser().getObjectId());
                                    subscriber.onNext(hashMap);
                                    subscriber.onCompleted();
                                    return;
                                }
                                subscriber.onError(new Throwable("user_not_login"));
                            }
                        });
                    }
                });
                BootstrapLogger.i("achievement component loaded");
            } catch (ClassNotFoundException | IscException e) {
                BootstrapLogger.i("achievement component load fail:" + e.getClass().getSimpleName());
            }
        }
        if (isComponentLoaded(activity, PAYMENT_COMPONENT)) {
            try {
                IscServiceManager.register(Class.forName("com.tapsdk.payment.IscTapPaymentService"));
                // Payment gets the Application instead of the Activity, and its provider reads the
                // session token on every call.
                IscServiceManager.service("TapPayment").method("init").call(activity.getApplication(), tapConfig, new TDSUserProvider() {
                    @Override
                    public String getSessionToken() {
                        return TDSUser.currentUser().getSessionToken();
                    }
                });
                BootstrapLogger.i("payment component loaded");
            } catch (ClassNotFoundException | IscException e) {
                BootstrapLogger.i("payment component load fail:" + e.getClass().getSimpleName());
            }
        }
        if (isComponentLoaded(activity, BILLBOARD_COMPONENT)) {
            try {
                IscServiceManager.register(Class.forName("com.tapsdk.billboard.IscTapBillboardService"));
                IscServiceManager.service("TapBillboard").method("init").call(tapConfig);
                BootstrapLogger.i("billboard component loaded");
            } catch (ClassNotFoundException | IscException e) {
                BootstrapLogger.i("billboard component load fail:" + e.getClass().getSimpleName());
            }
        }
        // Localization is set from regionType after all components have started.
        LocalizeManager.configSDKLocalizeWith(tapConfig.regionType);
        initTrackerManager(activity, tapConfig);
    }

    private void initTrackerManager(Activity activity, TapConfig tapConfig) {
        // SP is initialized only if no earlier code did so.
        if (!SP.inited()) {
            SP.initialize(activity);
        }
        try {
            // endPoint is never reassigned, so it is always the IO host. Trace: regionType 0
            // registers only the user-event tracker, on the domestic host; regionType 1 registers
            // a network tracker and a user-event tracker, both on the IO host; any other value
            // registers only the user-event tracker, on the IO host.
            String endPoint = TRACKER_ENDPOINT_IO;
            if (tapConfig.regionType == 1) {
                BootstrapLogger.i("begin init networkTrackerManager");
                // The network tracker (type 3) exists only for regionType 1.
                TdsTrackerConfig network = new TdsTrackerConfig.Builder().withTrackerType(3).withAccessKeyId(tapConfig.clientId).withAccessKeySecret(tapConfig.clientToken)
                        .withEndPoint(TRACKER_ENDPOINT_IO).withProjectName("tds")
                        .withLogStore("sdk-network").withSdkVersion(31604001).withSdkVersionName("3.16.4")
                        .build(activity.getApplicationContext());
                TdsTrackerManager.registerTracker(network);
            }
            BootstrapLogger.i("begin init userEventTrackerManager");
            TdsTrackerConfig userEvent = new TdsTrackerConfig.Builder().withTrackerType(0).withAccessKeyId(tapConfig.clientId).withAccessKeySecret(tapConfig.clientToken)
                    .withEndPoint(tapConfig.regionType == 0 ? TRACKER_ENDPOINT_DOMESTIC : endPoint).withProjectName("tds")
                    .withLogStore("sdk-user-event").withSdkVersion(31604001).withSdkVersionName("3.16.4")
                    .build(activity.getApplicationContext());
            TdsTrackerManager.registerTracker(userEvent);
            BootstrapLogger.i("initTrackerManager completed");
        } catch (Exception e) {
            BootstrapLogger.e("initTrackerManager:" + e.getMessage());
        }
    }

    @Override
    public void init(Activity activity, TapConfig tapConfig) {
        try {
            // A second call after success throws here; the catch below logs it, so the call
            // changes nothing.
            if (this.initialized) {
                throw new ReInitError();
            }
            initOtherComponent(activity, tapConfig);
            // Runs after components and trackers and takes the Application, not the Activity.
            NetUtil.initSkyNet(activity.getApplication(), tapConfig);
            // The login-event listener is subscribed once, by the init that succeeds, so a retried
            // init does not track each authorization event twice.
            initTrackerListener();
            // Set only after every step before it has returned without throwing.
            this.initialized = true;
        } catch (Exception e) {
            // Every failure ends here as a log entry; init never passes an exception to its
            // caller.
            BootstrapLogger.e(e);
        }
    }

    /**
     * The subscription is not kept, so each call adds another listener to the bus for the process
     * lifetime.
     */
    private void initTrackerListener() {
        RxBus.getInstance().toObservable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object event) {
                // Events of other types pass through unused; the open and back events are
                // forwarded, while the token and profile events pass only their arrival.
                if (event instanceof AuthorizationOpenEvent) {
                    LoginTrackerHelper.authorizationOpen((AuthorizationOpenEvent) event);
                } else if (event instanceof AuthorizationBackEvent) {
                    LoginTrackerHelper.authorizationBack((AuthorizationBackEvent) event);
                } else if (event instanceof AuthorizationTokenEvent) {
                    LoginTrackerHelper.authorizationToken();
                } else if (event instanceof AuthorizationProfileEvent) {
                    LoginTrackerHelper.authorizationProfile();
                }
            }
        }, new Action1<Throwable>() {
            // Errors from the bus are swallowed here rather than raised.
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    @Override
    public boolean isInitialized() {
        return this.initialized;
    }

    @Override
    public void loginWithTapTap(Activity activity, Callback<TDSUser> callback, String... permissions) {
        // Before init succeeds, login fails through the callback with UnInitializedError; a null
        // callback means the call just returns after logging.
        if (!this.initialized) {
            BootstrapLogger.e("TapSDK is not initialized.");
            if (callback != null) {
                callback.onFail(new UnInitializedError());
            }
            return;
        }
        // After init, login and its result handling belong entirely to TDSUser.
        TDSUser.loginWithTapTap(activity, callback, permissions);
    }

    @Override
    public void setPreferLang(int lang) {
        // Does not check initialized; the language choice goes straight to LocalizeManager.
        LocalizeManager.changeGameSelectedLanguage(lang);
    }
}
