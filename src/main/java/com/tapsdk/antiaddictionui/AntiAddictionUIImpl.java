/*
 * Wraps the core anti-addiction kit with Android dialogs and a signed HTTP client for the TapTap
 * open service. Init builds and registers that client, initializes the kit with a callback that
 * turns play-limit events into reminder dialogs, and then marks the instance initialized. Startup
 * fetches common config on a new thread, then on the main thread asks the kit for the user's
 * identify state. Depending on that state it logs in, shows a reminder, or opens the TapTap
 * authorization or real-name dialog. Failures open a retry alert that reruns the failed step, and
 * all dialogs are hosted by the activity in a shared weak reference that every entry point
 * refreshes.
 */
package com.tapsdk.antiaddictionui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.antiaddiction.AntiAddictionCallback;
import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.AntiAddictionLoginCallback;
import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddiction.entities.TwoTuple;
import com.tapsdk.antiaddiction.entities.response.CheckPayResult;
import com.tapsdk.antiaddiction.entities.response.IdentifyState;
import com.tapsdk.antiaddiction.entities.response.SubmitPayResult;
import com.tapsdk.antiaddiction.models.ConfigModel;
import com.tapsdk.antiaddiction.models.IdentifyModel;
import com.tapsdk.antiaddiction.reactor.Subscriber;
import com.tapsdk.antiaddiction.reactor.Subscription;
import com.tapsdk.antiaddiction.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.tapsdk.antiaddiction.reactor.schedulers.Schedulers;
import com.tapsdk.antiaddiction.settings.AntiAddictionSettings;
import com.tapsdk.antiaddiction.skynet.NetServerErrorChecker;
import com.tapsdk.antiaddiction.skynet.Skynet;
import com.tapsdk.antiaddiction.skynet.exceptions.AntiServerException;
import com.tapsdk.antiaddiction.skynet.logging.HttpLoggingInterceptor;
import com.tapsdk.antiaddiction.skynet.okhttp3.HttpUrl;
import com.tapsdk.antiaddiction.skynet.okhttp3.Interceptor;
import com.tapsdk.antiaddiction.skynet.okhttp3.OkHttpClient;
import com.tapsdk.antiaddiction.skynet.okhttp3.Request;
import com.tapsdk.antiaddiction.skynet.okhttp3.Response;
import com.tapsdk.antiaddiction.skynet.retrofit2.Retrofit;
import com.tapsdk.antiaddiction.skynet.retrofit2.adapter.converter.gson.GsonConverterFactory;
import com.tapsdk.antiaddiction.skynet.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.tapsdk.antiaddiction.utils.AntiAddictionLogger;
import com.tapsdk.antiaddiction.utils.FileUtils;
import com.tapsdk.antiaddictionui.model.TapTapModel;
import com.tapsdk.antiaddictionui.utils.ActivityUtils;
import com.tapsdk.antiaddictionui.utils.ToastUtils;
import com.tapsdk.antiaddictionui.widget.AntiAlertDialog;
import com.tapsdk.antiaddictionui.widget.AntiToastManager;
import com.tapsdk.antiaddictionui.widget.DialogGameHealthReminder;
import com.tapsdk.antiaddictionui.widget.DialogGameRealName;
import com.tapsdk.antiaddictionui.widget.DialogTapAuthorization;
import com.tds.common.entities.AccessToken;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;

public class AntiAddictionUIImpl implements IAntiAddictionUI {
    /**
     * Fetches common config during startup; one instance serves the life of this object.
     */
    private final ConfigModel configModel = new ConfigModel();
    /**
     * Stays null after the deprecated init, so startup without a useTapLogin argument then passes
     * false.
     */
    private Config config;

    /**
     * Set only at the end of init. Both init overloads return early once it is true, so a later
     * init cannot change clientId or the stored callback.
     */
    private boolean initialized = false;
    private String clientId = "";
    private boolean useMock = false;
    /**
     * Read only when initSkynet builds the Retrofit base URL, so setRndEnvironment must run before
     * init to change that URL.
     */
    private boolean isRND = false;

    /**
     * Written by startup even when it then rejects an empty value. Reminders opened from kit
     * events and pay checks use it.
     */
    private String currentUserIdentifier = "";
    /**
     * Set when a 500 event arrives while the kit's age limit is not 18. The enterGame action of a
     * later reminder then completes the entry and clears it.
     */
    private boolean noticeGameCanPlay = false;
    /**
     * Becomes true on the 500 path or on that deferred enterGame; nothing in this class sets it
     * back to false.
     */
    private boolean isReady = false;

    /**
     * Kept so real-name dialogs opened later can report a close as 9002.
     */
    private AntiAddictionUICallback mAntiAddictionUICallback;

    @Override
    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Older entry point that works like the Config overload but stores no Config, so
     * startup(activity, userIdentifier) will use useTapLogin false. The HTTP client is registered
     * before the kit is initialized. The wrapping kit callback is only built and passed when the
     * kit is not yet initialized.
     */
    @Override
    @Deprecated
    public void init(Activity activity, String clientId,
                     AntiAddictionFunctionConfig functionConfig,
                     final AntiAddictionUICallback callback) {
        if (initialized) {
            return;
        }

        this.clientId = clientId;

        mAntiAddictionUICallback = callback;

        initSkynet(activity, callback);

        // Refreshes the weak reference only when it is missing or points at another activity; the
        // same check recurs in each public entry point.
        if (this.currentActivityWeakReference == null || this.currentActivityWeakReference.get() != activity) {
            this.currentActivityWeakReference = new WeakReference<>(activity);
        }


        if (!AntiAddictionKit.initialized()) {
            AntiAddictionKit.init(activity, clientId, functionConfig, makeAntiAddictionCallback(callback));
        }

        AntiAddictionLogger.d("init success");
        this.initialized = true;
    }

    /**
     * Requires a non-null config; a null one throws before any field changes. The rest follows the
     * deprecated overload's order: store the callback, register the signed client, remember the
     * activity, initialize the kit once, then mark initialized.
     */
    @Override
    public void init(Activity activity, Config config, final AntiAddictionUICallback callback) {
        if (initialized) return;

        if (config != null) {
            this.clientId = config.clientId;
            this.config = config;
        } else {
            throw new RuntimeException("AntiAddiction init fail(config can't be null)");
        }

        mAntiAddictionUICallback = callback;

        initSkynet(activity, callback);

        if (this.currentActivityWeakReference == null || this.currentActivityWeakReference.get() != activity) {
            this.currentActivityWeakReference = new WeakReference<>(activity);
        }


        if (!AntiAddictionKit.initialized()) {
            AntiAddictionKit.init(activity, config, makeAntiAddictionCallback(callback));
        }

        AntiAddictionLogger.d("init success");
        this.initialized = true;
    }


    /**
     * Translates kit events into UI-callback codes and dialogs. Codes 1000, 1001 and 9002 are
     * forwarded with null extras. Code 500 enters the game at once only when the kit's age limit
     * is 18 and is deferred otherwise. Codes 1030, 1050 and 1095 open a health reminder and then
     * forward the original code and extras. Any other code is only logged.
     */
    private AntiAddictionCallback makeAntiAddictionCallback(AntiAddictionUICallback callback) {
        return new AntiAddictionCallback() {

            @Override
            public void onCallback(int what, Map<String, Object> extras) {
                AntiAddictionLogger.d("AntiAddiction result:" + what + "," + (extras != null ? extras.toString()
                        : ""));
                switch (what) {
                    case 1000:
                        callback.onCallback(1000, null);
                        break;
                    case 1001:
                        callback.onCallback(1001, null);
                        break;
                    case 9002:
                        callback.onCallback(9002, null);
                        break;
                    case 500:
                        // Example: with an age limit of 18 the callback gets 500, isReady becomes
                        // true and AntiAddictionKit.enterGame() runs right away. With any other
                        // limit only noticeGameCanPlay is set, and the game waits for a reminder's
                        // enterGame action.
                        if (AntiAddictionKit.currentUserAgeLimit() == 18) {
                            callback.onCallback(500, null);
                            isReady = true;
                            AntiAddictionKit.enterGame();
                        } else {
                            noticeGameCanPlay = true;
                        }
                        break;
                    case 1030:
                    case 1050:
                    case 1095:
                        boolean leaveGame = false;
                        boolean isStrict = false;
                        // Traced: 1030 sets both flags, 1050 sets only leaveGame, and 1095 sets
                        // neither.
                        switch (what) {
                            case 1030:
                                leaveGame = true;
                                isStrict = true;
                                break;
                            case 1050:
                                leaveGame = true;
                                break;
                        }

                        int errCode;
                        String negativeBtnStr;
                        String positiveBtnStr;
                        // Resulting reminder types: 1030 gives 1003 and 1050 gives 1001, and both
                        // use the same exit-style button label. 1095 gives 1004 with the
                        // enter-style label. The negative button text is empty in all three cases.
                        if (isStrict) {
                            errCode = 1003;
                            negativeBtnStr = "";
                            positiveBtnStr = "退出游戏";
                        } else if (leaveGame) {
                            errCode = 1001;
                            negativeBtnStr = "";
                            positiveBtnStr = "退出游戏";
                        } else {
                            errCode = 1004;
                            negativeBtnStr = "";
                            positiveBtnStr = "进入游戏";
                        }

                        String description = "";
                        String title = "";
                        // Title and description come from extras when present and are cast to
                        // String. Missing keys or null extras leave them empty.
                        if (extras != null) {
                            if (extras.containsKey("title")) {
                                title = (String) extras.get("title");
                            }

                            if (extras.containsKey("description")) {
                                description = (String) extras.get("description");
                            }
                        }

                        // Returning here also skips the forward at the end of this case, so the
                        // caller hears nothing of this event.
                        if (AntiAddictionUIImpl.this.currentActivityWeakReference == null) {
                            return;
                        }

                        AntiAddictionUIImpl.this.openReminderDialog(
                                AntiAddictionUIImpl.this.currentActivityWeakReference.get(),
                                currentUserIdentifier,
                                errCode,
                                title,
                                description,
                                negativeBtnStr,
                                positiveBtnStr,
                                new DialogGameHealthReminder.Callback() {
                                    @Override
                                    public void navigateToRealName() {

                                    }

                                    @Override
                                    public void enterGame() {
                                        // 点击 “进入游戏” 回调用
                                        if (noticeGameCanPlay) {
                                            // Repeats the three steps of the immediate 500 path,
                                            // then clears the flag so a second press cannot enter
                                            // the game twice.
                                            isReady = true;
                                            callback.onCallback(500, null);
                                            AntiAddictionKit.enterGame();
                                            noticeGameCanPlay = false;
                                        }
                                    }

                                    @Override
                                    public void confirmNotice() {

                                    }
                                });
                        // Runs right after the dialog is requested, not when the player responds
                        // to it.
                        callback.onCallback(what, extras);
                        break;
                }
            }
        };
    }

    /**
     * Returns the bundled identify-info JSON from assets for requests whose URL contains the
     * idcard path, and an empty string for any other URL.
     */
    private static String getMockResponse(Context context, Interceptor.Chain chain) {
        HttpUrl httpUrl = chain.request().url();
        String fullUrl = httpUrl.url().toString();
        AntiAddictionLogger.d("getMockResponse " + fullUrl);

        if (fullUrl.contains("/account/idcard/v1")) {
            return FileUtils.getJsonFromAssetsFile(context, "mock_taptap_identify_info.json");
        }

        return "";
    }


    /**
     * Builds the OkHttp client and Retrofit instance for the TapTap open service and registers
     * them with Skynet under their fixed key. The base URL is chosen from isRND at this moment.
     * Responses are parsed by Gson with a NetServerErrorChecker and exposed as RxJava calls.
     */
    private void initSkynet(final Activity activity, final AntiAddictionUICallback callback) {

        // 拦截器, 为openServiceRetrofit动态添加header
        OkHttpClient.Builder taptapOpenServiceOkHttpBuilder = new OkHttpClient.Builder();
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        // BODY level logs headers and bodies. Redacting Authorization keeps the signed MAC value
        // out of the log.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        logInterceptor.redactHeader("Authorization");
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                AccessToken accessToken = TapTapModel.accessToken;

                // With no access token the request is never sent: the UI callback gets 1000, and a
                // RuntimeException aborts the call.
                if(TextUtils.isEmpty(accessToken.accessToken)) {
                    callback.onCallback(1000, null);
                    throw new RuntimeException("taptap accessToken invalid");
                }

                Request rawRequest = chain.request();
                // Signs each request from its own URL and method with the token's kid and macKey.
                // header() replaces any existing value instead of adding a second one.
                Request request = rawRequest.newBuilder()
                        .header("User-Agent", TapTapSignUtil.getUA())
                        .header("Authorization", TapTapSignUtil.getAuthorization(rawRequest.url().toString(), rawRequest.method(), accessToken.kid, accessToken.macKey))
                        .build();


                return chain.proceed(request);
            }
        };

        // OkHttp runs application interceptors in the order they are added. The logger therefore
        // sees the request after the signing headers are set, with the Authorization value redacted.
        taptapOpenServiceOkHttpBuilder.addInterceptor(interceptor);
        taptapOpenServiceOkHttpBuilder.addInterceptor(logInterceptor);


        Retrofit taptapOpenServiceRetrofit = new Retrofit.Builder()
                .baseUrl(isRND ? "https://openapi-test.example" : "https://openapi.taptap.com")
                .client(taptapOpenServiceOkHttpBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(Collections.singletonList(new NetServerErrorChecker())))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        Skynet.getInstance().registerRetrofit(Skynet.RETROFIT_FOR_TAPTAP_OPEN_SERVICE, taptapOpenServiceRetrofit);
    }

    /**
     * Takes useTapLogin from the stored Config, or uses false when init received no Config.
     */
    @Override
    public void startup(Activity activity, String userIdentifier) {
        if (this.config != null) {
            this.startup(activity, this.config.useTapLogin, userIdentifier);
        }else {
            this.startup(activity, false, userIdentifier);
        }
    }

    /**
     * Tracks the running config fetch so that a new startup can cancel the previous one.
     */
    private Subscription startUpSubscription;
    /**
     * Records the user and rejects an empty identifier with a toast. It then cancels any earlier
     * fetch and loads common config off the main thread. When the result is true, it checks the
     * user's identify state on the main thread.
     */
    @Override
    @Deprecated
    public void startup(Activity activity, boolean useTapLogin, String userIdentifier) {
        this.currentUserIdentifier = userIdentifier;

        // Both null and "" count as empty here, because TextUtils.isEmpty treats them alike.
        if (TextUtils.isEmpty(userIdentifier)) {
            ToastUtils.safeToast(activity, "userIdentifier is empty");
            return;
        }

        if (this.currentActivityWeakReference == null || this.currentActivityWeakReference.get() != activity) {
            this.currentActivityWeakReference = new WeakReference<>(activity);
        }
        // fetch config on background then checkUserAuth on ui thread
        if (this.startUpSubscription != null && !this.startUpSubscription.isUnsubscribed()) {
            this.startUpSubscription.unsubscribe();
        }

        // subscribeOn runs the fetch on a fresh thread. observeOn moves the subscriber's toast and
        // dialog work onto the main thread.
        this.startUpSubscription = this.configModel.fetchAndSetupCommonConfigAsync(activity, this.clientId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading toast uses the reference refreshed just above. Both onError
                        // and onNext dismiss it.
                        AntiToastManager.instance().showLoading(currentActivityWeakReference.get());
                        AntiAddictionLogger.d("AntiAddiction startUp onStart");
                    }

                    @Override
                    public void onCompleted() {
                        AntiAddictionLogger.d("AntiAddiction startUp onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        AntiToastManager.instance().dismissLoading();
                        String errMsg = "";
                        // Falls back to the exception's class name when the message is null or
                        // empty, so the log line is never blank.
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            errMsg = e.getMessage();
                        } else errMsg = e.getClass().getSimpleName();
                        AntiAddictionLogger.e("AntiAddiction startUp " + errMsg);
                        // The config fetch failed: the retry alert starts up again with the same arguments.
                        showLoginFailAndTryAgain(e, userIdentifier, new Callback0() {
                            @Override
                            public void onResult() {
                                startup(currentActivityWeakReference.get(), useTapLogin, userIdentifier);
                            }
                        });
                    }

                    @Override
                    public void onNext(Boolean success) {
                        AntiAddictionLogger.d("AntiAddiction startUp onNext");
                        AntiToastManager.instance().dismissLoading();
                        // A false result only logs; no dialog, retry or callback follows.
                        if (success) {
                            // after startUp success, start checkLoginState
                            if (AntiAddictionUIImpl.this.currentActivityWeakReference == null) {
                                return;
                            }

                            // Passes the activity from the weak reference, which
                            // checkUserAuthIdentify checks for liveness before doing anything.
                            AntiAddictionUIImpl.this.checkUserAuthIdentify(
                                    AntiAddictionUIImpl.this.currentActivityWeakReference.get(),
                                    userIdentifier,
                                    useTapLogin);
                        } else {
                            AntiAddictionLogger.e("AntiAddiction startUp shouldn't appear here");
                        }
                    }
                });
    }

    /**
     * Weak, so this object does not keep a finished activity alive. Callbacks read it later and
     * return early when it is null, though get() can still yield null.
     */
    WeakReference<Activity> currentActivityWeakReference = null;

    /**
     * Asks the kit whether a payment of price is allowed. An allowed result goes straight to the
     * caller, and a refused one opens reminder 1005. Kit errors are passed through unchanged.
     */
    @Override
    public void checkPayLimit(Activity activity, long price , final Callback<CheckPayResult> callback) {

        if (this.currentActivityWeakReference == null || this.currentActivityWeakReference.get() != activity) {
            this.currentActivityWeakReference = new WeakReference<>(activity);
        }

        AntiAddictionKit.checkPayLimit(price, new com.tapsdk.antiaddiction.Callback<CheckPayResult>() {
            @Override
            public void onSuccess(CheckPayResult checkPayResult) {
                if (checkPayResult.status) {
                    callback.onSuccess(checkPayResult);
                } else {
                    // A refusal opens reminder 1005 with the server's title and description;
                    // the caller hears the result once, when the player confirms it.
                    // launch fail dialog

                    if (AntiAddictionUIImpl.this.currentActivityWeakReference == null) {
                        // Returning here drops the result, so the caller's callback is never
                        // invoked for this refusal.
                        return;
                    }


                    AntiAddictionUIImpl.this.openReminderDialog(
                            AntiAddictionUIImpl.this.currentActivityWeakReference.get(),
                            currentUserIdentifier,
                            1005,
                            checkPayResult.title,
                            checkPayResult.description,
                            "",
                            activity.getString(R.string.antiaddictionui_return_game),
                            new DialogGameHealthReminder.Callback() {
                                @Override
                                public void navigateToRealName() {

                                }

                                @Override
                                public void enterGame() {

                                }

                                @Override
                                public void confirmNotice() {
                                    // Hands over the same refused result, so the caller still sees
                                    // status false.
                                    callback.onSuccess(checkPayResult);
                                }
                            });
                }
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        });

    }

    /**
     * Delegates to the kit without touching any state here.
     */
    @Override
    public void submitPayResult(long price, com.tapsdk.antiaddiction.Callback<SubmitPayResult> callback) {
        AntiAddictionKit.submitPayResult(price, callback);
    }


    /**
     * Logs the user into the kit with a token and age limit. Success needs no action here. On
     * failure, a retry alert reruns this method with the same three arguments, as many times as
     * the player retries.
     */
    private void tryLoginAntiAddiction(final String userIdentifier, final String antiAddictionToken, final int ageLimit) {
        AntiAddictionKit.login(userIdentifier, antiAddictionToken, ageLimit, new AntiAddictionLoginCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Throwable t) {
                Callback0 callback0 = new Callback0() {
                    @Override
                    public void onResult() {
                        tryLoginAntiAddiction(userIdentifier, antiAddictionToken, ageLimit);
                    }
                };
                AntiAddictionUIImpl.this.showLoginFailAndTryAgain(t, userIdentifier, callback0);
            }
        });
    }

    /**
     * Does nothing for a dead activity. Otherwise it asks the kit for the identify state, using
     * its standalone cache, and routes on the result. State 0 logs in with the returned token and
     * age limit, and state 1 shows reminder 1002. A missing auth record opens TapTap fast
     * certification or the real-name dialog; otherwise the real-name dialog opens with
     * hasAuthRecord true.
     */
    private void checkUserAuthIdentify(final Activity activity, final String userIdentifier, final boolean
            useTapLogin) {
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        if (this.currentActivityWeakReference == null || this.currentActivityWeakReference.get() != activity) {
            this.currentActivityWeakReference = new WeakReference<>(activity);
        }

        AntiAddictionKit.checkStandaloneCacheAndFetchUserIdentifyState(this.clientId, userIdentifier, new com.tapsdk.antiaddiction.Callback<IdentifyState>() {
            @Override
            public void onSuccess(IdentifyState identifyState) {
                if (identifyState.identifyState == 0) {
                    tryLoginAntiAddiction(userIdentifier, identifyState.antiAddictionToken, identifyState.ageLimit);
                } else if (identifyState.identifyState == 1) {//健康游戏忠告
                    if (AntiAddictionUIImpl.this.currentActivityWeakReference == null) {
                        return;
                    }

                    // Reminder 1002 has empty texts and no-op actions, so it neither logs in nor
                    // reports to the UI callback.
                    AntiAddictionUIImpl.this.openReminderDialog(
                            AntiAddictionUIImpl.this.currentActivityWeakReference.get(),
                            userIdentifier,
                            1002,
                            "",
                            "",
                            "",
                            "",
                            new DialogGameHealthReminder.Callback() {
                                @Override
                                public void navigateToRealName() {

                                }

                                @Override
                                public void enterGame() {

                                }

                                @Override
                                public void confirmNotice() {

                                }
                            });
                } else if (!identifyState.hasAuthRecord) {
                    if (AntiAddictionUIImpl.this.currentActivityWeakReference == null) {
                        return;
                    }

                    // When useTapLogin is false or the kit returned the standalone token, the
                    // local real-name dialog opens instead, with hasAuthRecord false.
                    if (useTapLogin && !identifyState.antiAddictionToken.equals("standalone_anti_addiction_token")) {
                        AntiAddictionUIImpl.this.navigateToTapTapFastCertification(AntiAddictionUIImpl.this.currentActivityWeakReference.get(),
                                userIdentifier);
                    } else {
                        AntiAddictionUIImpl.this.navigateToAuthIdentifier(AntiAddictionUIImpl.this.currentActivityWeakReference.get(),
                                userIdentifier,
                                false);
                    }

                } else {
                    AntiAddictionUIImpl.this.navigateToAuthIdentifier(AntiAddictionUIImpl.this.currentActivityWeakReference.get(),
                            userIdentifier,
                            true);
                }
            }

            @Override
            public void onError(final Throwable throwable) {
                AntiAddictionLogger.e("checkUserAuthIdentify: onError:" + throwable.getMessage());

                if (AntiAddictionUIImpl.this.currentActivityWeakReference == null) {
                    return;
                }

                if (ActivityUtils.isActivityNotAlive(AntiAddictionUIImpl.this.currentActivityWeakReference.get())) {
                    return;
                }

                // On failure, the kit's standalone-mode query decides the next step. If that query
                // succeeds, the cached login is tried with the original error. If it fails, a
                // retry alert reruns this whole check.
                AntiAddictionKit.checkIfStartStandAloneMode(new com.tapsdk.antiaddiction.Callback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean enableStandaloneMode) {
                        // The Boolean is not read here; checkCacheAndLogin checks standalone state
                        // itself through AntiAddictionKit.isStandalone().
                        checkCacheAndLogin(throwable, activity, userIdentifier, useTapLogin);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Callback0 callback0 = new Callback0() {
                            @Override
                            public void onResult() {
                                checkUserAuthIdentify(currentActivityWeakReference.get(), userIdentifier, useTapLogin);
                            }
                        };
                        showLoginFailAndTryAgain(throwable, userIdentifier, callback0);
                    }
                });
            }
        });
    }

    /**
     * Decides whether this user's cached token can be used to log in. Example: no entry, a null
     * token or an empty token gives false. The standalone token gives whatever
     * AntiAddictionKit.isStandalone() returns, and any other non-empty token gives true.
     */
    private boolean preCheckUserCache(Activity activity, String userIdentifier) {
        AntiAddictionSettings settings = AntiAddictionSettings.getInstance();

        TwoTuple<String, Integer> cachedUserInfo = settings.getCachedUserInfo(activity, userIdentifier);
        if (cachedUserInfo == null || cachedUserInfo.firstParam == null || cachedUserInfo.firstParam.isEmpty()) {
            // no previous cache, this is first time login via this method
            return false;
        }

        boolean cacheValid = true;
        if ("standalone_anti_addiction_token".equals(cachedUserInfo.firstParam)) {
            cacheValid = AntiAddictionKit.isStandalone();
        } // else, should just login directly
        return cacheValid;
    }

    /**
     * Logs in with the cached token and age limit when the cache is valid. Otherwise it shows the
     * original error in a retry alert that reruns checkUserAuthIdentify.
     */
    private void checkCacheAndLogin(Throwable throwable, final Activity activity, final String userIdentifier, final boolean useTapLogin) {
        boolean cacheValid = preCheckUserCache(activity, userIdentifier);

        if (cacheValid) {
            // Reads the cache a second time to get the age limit together with the token that
            // preCheckUserCache validated.
            TwoTuple<String, Integer> cachedUserInfo = AntiAddictionSettings.getInstance().getCachedUserInfo(activity, userIdentifier);
            tryLoginAntiAddiction(userIdentifier, cachedUserInfo.firstParam, cachedUserInfo.secondParam);
        } else {
            Callback0 callback0 = new Callback0() {
                @Override
                public void onResult() {
                    checkUserAuthIdentify(currentActivityWeakReference.get(), userIdentifier, useTapLogin);
                }
            };
            AntiAddictionUIImpl.this.showLoginFailAndTryAgain(throwable, userIdentifier, callback0);
        }
    }


    /**
     * Shows an alert whose single retry button runs retryCallback. Nothing is shown when the
     * stored activity is missing or no longer alive.
     */
    private void showLoginFailAndTryAgain(Throwable throwable, String userIdentifier, Callback0 retryCallback) {
        if (this.currentActivityWeakReference == null) {
            return;
        }

        if (ActivityUtils.isActivityNotAlive(this.currentActivityWeakReference.get())) {
            return;
        }

        Activity activity = this.currentActivityWeakReference.get();
        String content = activity.getString(R.string.antiaddictionui_fetch_realname_fail);
        // Traced: an AntiServerException with statusCode -1 gives the network-error text, and one
        // with any other status keeps the fetch-real-name-fail text. Any other throwable gives the
        // network-error text.
        if (throwable instanceof AntiServerException) {
            if (((AntiServerException) throwable).statusCode == -1) {
                content = activity.getString(R.string.antiaddictionui_network_error);
            }
        } else {
            content = activity.getString(R.string.antiaddictionui_network_error);
        }
        String positiveButtonText = activity.getString(R.string.antiaddictionui_retry);

        AntiAlertDialog.openAlert(
                currentActivityWeakReference.get(),
                "",
                content,
                positiveButtonText,
                retryCallback,
                false);
    }

    /**
     * Opens the real-name dialog for the user. Success logs into the kit with the returned token
     * and age limit. Closing the dialog reports 9002 to the UI callback when one is stored.
     */
    private void navigateToAuthIdentifier(Activity activity, String userIdentifier, boolean hasAuthRecord) {
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        DialogGameRealName dialogGameRealName = DialogGameRealName.getInstance(this.clientId, userIdentifier, hasAuthRecord, new DialogGameRealName.RealNameResultCallback() {
            @Override
            public void onRealNameSuccess(IdentifyState identifyState) {
                tryLoginAntiAddiction(userIdentifier, identifyState.antiAddictionToken, identifyState.ageLimit);
            }

            @Override
            public void onCloseRealName() {
                if (mAntiAddictionUICallback != null) {
                    mAntiAddictionUICallback.onCallback(9002, null);
                }
            }
        });

        // show() is skipped when this fragment is already added, so a repeated call does not
        // attach it twice.
        if (!dialogGameRealName.isAdded()) {
            dialogGameRealName.show(activity.getFragmentManager(), "DialogGameRealName");
        }
    }

    /**
     * Opens the TapTap authorization dialog, passing the game name from the cached common config.
     * Its callbacks can switch to the real-name dialog, log in on identify state 0, show the
     * under-review reminder, or report 9002 on close.
     */
    private void navigateToTapTapFastCertification(final Activity activity, final String userIdentifier) {
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        DialogTapAuthorization dialogTapAuthorization = DialogTapAuthorization.getInstance(
                this.clientId,
                AntiAddictionSettings.getInstance().getCommonConfig().gameName,
                userIdentifier,
                new DialogTapAuthorization.AuthorizationCallback() {
                    @Override
                    public void navigateToRealName() {
                        // Wired like navigateToAuthIdentifier with hasAuthRecord false, and shown
                        // on the activity captured when this authorization dialog was opened.
                        DialogGameRealName dialogGameRealName = DialogGameRealName.getInstance(clientId, userIdentifier, false, new DialogGameRealName.RealNameResultCallback() {
                            @Override
                            public void onRealNameSuccess(IdentifyState identifyState) {
                                tryLoginAntiAddiction(userIdentifier, identifyState.antiAddictionToken, identifyState.ageLimit);
                            }

                            @Override
                            public void onCloseRealName() {
                                if (mAntiAddictionUICallback != null) {
                                    mAntiAddictionUICallback.onCallback(9002, null);
                                }
                            }
                        });

                        if (!dialogGameRealName.isAdded()) {
                            dialogGameRealName.show(activity.getFragmentManager(), "DialogGameRealName");
                        }
                    }

                    @Override
                    public void onRealNameSuccess(IdentifyState identifyState) {
                        // Any identify state other than 0 is ignored here.
                        if (identifyState.identifyState == 0) {
                            tryLoginAntiAddiction(userIdentifier, identifyState.antiAddictionToken, identifyState.ageLimit);
                        }
                    }

                    @Override
                    public void navigateToUnderReview() {
                        if (ActivityUtils.isActivityNotAlive(activity)) {
                            return;
                        }

                        // Confirming this under-review reminder ends the whole process with
                        // System.exit(0).
                        DialogGameHealthReminder dialogGameHealthReminder = DialogGameHealthReminder.getInstance(
                                clientId,
                                userIdentifier,
                                1002,
                                "",
                                "",
                                "",
                                "",
                                new DialogGameHealthReminder.Callback() {
                                    @Override
                                    public void navigateToRealName() {

                                    }

                                    @Override
                                    public void enterGame() {

                                    }

                                    @Override
                                    public void confirmNotice() {
                                        System.exit(0);
                                    }
                                });

                        if (!dialogGameHealthReminder.isAdded()) {
                            dialogGameHealthReminder.show(activity.getFragmentManager(), "DialogGameRealName");
                        }
                    }

                    @Override
                    public void onCloseRealName() {
                        if (mAntiAddictionUICallback != null) {
                            mAntiAddictionUICallback.onCallback(9002, null);
                        }
                    }
                });

        if (!dialogTapAuthorization.isAdded()) {
            dialogTapAuthorization.show(activity.getFragmentManager(), "DialogTapAuthorization");
        }
    }


    /**
     * Shared by every reminder path. It builds a health reminder from the type, texts and button
     * labels, and shows it unless the activity is dead or the fragment is already added.
     */
    private void openReminderDialog(Activity activity, String userIdentifier, int type, String title, String
            description, String negativeButtonStr, String confirmButtonStr, DialogGameHealthReminder.Callback
                                            callback) {
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        DialogGameHealthReminder dialogGameHealthReminder = DialogGameHealthReminder.getInstance(
                this.clientId,
                userIdentifier,
                type,
                title,
                description,
                negativeButtonStr,
                confirmButtonStr,
                callback);

        if (!dialogGameHealthReminder.isAdded()) {
            dialogGameHealthReminder.show(activity.getFragmentManager(), "DialogGameRealName");
        }
    }

    /**
     * Reflects isReady, which the kit callback's 500 handling sets, either directly or after a
     * reminder's enterGame action.
     */
    @Override
    public boolean isReady() {
        return isReady;
    }

    /**
     * Switches the identify public key to the given key and selects the test base URL. The URL
     * change only applies if init runs afterwards, because initSkynet reads isRND.
     */
    @Override
    public void setRndEnvironment(String key) {
        isRND = true;
        IdentifyModel.switchIdentifyPublicKey(key);
    }
}
