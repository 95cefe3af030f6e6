/*
 * Holds one player's anti-addiction session in static state. init stores the context, config and
 * callback and registers the service client; login records the user, token and age limit and runs
 * a play check; deliver turns that check into callback codes; enterGame arms a timer that checks
 * again when a minor's time runs out. A play check goes to the service, or, in standalone mode or
 * with the standalone token, is computed on the device from cached rules and today's accumulated
 * play time. Every asynchronous call goes through subscribe, which does the work on an io thread
 * and reports on the main thread; init must come before every other call.
 */
package com.tapsdk.antiaddiction;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddiction.entities.CheckPlayResult;
import com.tapsdk.antiaddiction.entities.ChildProtectedConfig;
import com.tapsdk.antiaddiction.entities.CommonConfig;
import com.tapsdk.antiaddiction.entities.HealthPromptGroup;
import com.tapsdk.antiaddiction.entities.StandAloneConfig;
import com.tapsdk.antiaddiction.entities.TwoTuple;
import com.tapsdk.antiaddiction.entities.response.CheckPayResult;
import com.tapsdk.antiaddiction.entities.response.IdentifyState;
import com.tapsdk.antiaddiction.entities.response.SubmitPayResult;
import com.tapsdk.antiaddiction.models.IdentifyModel;
import com.tapsdk.antiaddiction.models.PaymentModel;
import com.tapsdk.antiaddiction.models.PromptType;
import com.tapsdk.antiaddiction.models.StrictType;
import com.tapsdk.antiaddiction.reactor.Observable;
import com.tapsdk.antiaddiction.reactor.Subscriber;
import com.tapsdk.antiaddiction.reactor.functions.Func1;
import com.tapsdk.antiaddiction.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.tapsdk.antiaddiction.reactor.schedulers.Schedulers;
import com.tapsdk.antiaddiction.rest.api.AntiAddictionApi;
import com.tapsdk.antiaddiction.settings.AntiAddictionSettings;
import com.tapsdk.antiaddiction.skynet.NetServerErrorChecker;
import com.tapsdk.antiaddiction.skynet.Skynet;
import com.tapsdk.antiaddiction.skynet.exceptions.AntiServerException;
import com.tapsdk.antiaddiction.skynet.okhttp3.OkHttpClient;
import com.tapsdk.antiaddiction.skynet.retrofit2.Retrofit;
import com.tapsdk.antiaddiction.skynet.retrofit2.adapter.converter.gson.GsonConverterFactory;
import com.tapsdk.antiaddiction.skynet.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.tapsdk.antiaddiction.utils.AntiAddictionLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Static entry of the kit. Callbacks run on the main thread. After a play check it sends 500 (may
 * play; a minor then also gets 1095 with the time left), 1030 (night curfew) or 1050 (time used
 * up), the last three with "title" and "description".
 */
public class AntiAddictionKit {
    private static final String SERVICE_URL = "https://tds-antiaddiction.taptap.com/";

    private static Context context;
    private static Config config;
    private static AntiAddictionCallback callback;
    /**
     * Set last in init, after the Retrofit has been registered.
     */
    private static volatile boolean initialized;
    /**
     * Written inside the map of checkIfStartStandAloneMode on the io thread and read on other
     * threads, which is why it is volatile.
     */
    private static volatile boolean standalone;
    private static String currentUser;
    private static String currentToken;
    /**
     * -1 until login. 18 marks an adult, for whom deliver and enterGame skip every limit.
     */
    private static int currentAgeLimit = -1;
    /**
     * Seconds of play left, as set by the last deliver; enterGame arms the timer only when this is
     * positive.
     */
    private static int remainTime;
    /**
     * elapsedRealtime at enterGame, so a recheck measures how long the session ran regardless of
     * wall-clock changes.
     */
    private static long enterTime;
    /**
     * Non-null only while a recheck is pending; stopTimer clears it.
     */
    private static Handler timerHandler;
    /**
     * Posted by enterGame for the moment the minor's time runs out. It reports the seconds since
     * enterGame as play duration, then delivers the result as a non-login check, which arms the
     * timer again if time remains. A failure is only logged, so no code is sent and no timer is
     * armed.
     */
    private static final Runnable RECHECK = new Runnable() {
        @Override
        public void run() {
            // Example: entering with 1800 s left and firing on time gives a duration of 1800.
            long duration = (SystemClock.elapsedRealtime() - enterTime) / 1000;
            subscribe(checkPlay(duration), new Callback<CheckPlayResult>() {
                @Override
                public void onSuccess(CheckPlayResult result) {
                    deliver(result, false);
                }

                @Override
                public void onError(Throwable throwable) {
                    AntiAddictionLogger.printStackTrace(throwable);
                }
            });
        }
    };

    /**
     * clientId becomes a Config with useTapLogin false; functionConfig is not read.
     */
    @Deprecated
    public static void init(Activity activity, String clientId, AntiAddictionFunctionConfig functionConfig,
                            AntiAddictionCallback callback) {
        init(activity, new Config(clientId, false), callback);
    }

    /**
     * Keeps the context, config and callback and registers the service's Retrofit; a later call
     * replaces them.
     */
    public static void init(Activity activity, Config config, AntiAddictionCallback callback) {
        // Keeps the application context, so the static field does not hold on to the activity.
        AntiAddictionKit.context = activity.getApplicationContext();
        AntiAddictionKit.config = config;
        AntiAddictionKit.callback = callback;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SERVICE_URL)
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(Collections.singletonList(new NetServerErrorChecker())))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        // api() in this class and in the models looks the service up by this key, so every request
        // needs this registration first.
        Skynet.getInstance().registerRetrofit(Skynet.RETROFIT_FOR_ANTI_ADDICTION, retrofit);
        initialized = true;
    }

    public static boolean initialized() {
        return initialized;
    }

    public static int currentUserAgeLimit() {
        return currentAgeLimit;
    }

    public static boolean isStandalone() {
        return standalone;
    }

    /**
     * Reads the standalone switch from its own host; standalone mode is on when it is 1.
     */
    public static void checkIfStartStandAloneMode(Callback<Boolean> cb) {
        // map runs on the io thread and stores the result in standalone before cb sees it; a
        // failed fetch leaves standalone unchanged.
        subscribe(api().fetchStandAloneConfig(config.clientId).map(new Func1<StandAloneConfig, Boolean>() {
            @Override
            public Boolean call(StandAloneConfig standAloneConfig) {
                standalone = standAloneConfig.standAloneMode == 1;
                return standalone;
            }
        }), cb);
    }

    /**
     * In standalone mode a user cached with the standalone token passes from the cache. Otherwise
     * the service answers; when it can't be reached in standalone mode, a user with no cached
     * token is sent to manual identification (standalone token, no auth record), and a user
     * cached with a server token gets the error, so that the caller logs them in from the cache.
     */
    public static void checkStandaloneCacheAndFetchUserIdentifyState(String clientId, String user,
                                                                     Callback<IdentifyState> cb) {
        // Read first because both the cache path and the fallback depend on the cached token.
        final TwoTuple<String, Integer> cached = AntiAddictionSettings.getInstance().getCachedUserInfo(context, user);
        // In standalone mode, a user cached with the standalone token skips the network entirely
        // and is reported with state 0 and the cached age limit.
        if (standalone && IdentifyModel.STANDALONE_TOKEN.equals(cached.firstParam)) {
            subscribe(Observable.just(IdentifyModel.identifyState(0, cached.firstParam, cached.secondParam, true)), cb);
            return;
        }
        subscribe(new IdentifyModel().fetchIdentifyState(clientId, user)
                .onErrorResumeNext(new Func1<Throwable, Observable<IdentifyState>>() {
                    @Override
                    public Observable<IdentifyState> call(Throwable throwable) {
                        // A service error (AntiServerException) is always passed on. Only an
                        // unreachable service, in standalone mode, for a user with no cached
                        // token, falls back.
                        if (throwable instanceof AntiServerException || !standalone || !cached.firstParam.isEmpty()) {
                            return Observable.error(throwable);
                        }
                        // hasAuthRecord is false. Once login is called with this token, checkPlay
                        // computes on the device.
                        return Observable.just(IdentifyModel.identifyState(IdentifyModel.STATE_NOT_PASSED,
                                IdentifyModel.STANDALONE_TOKEN, -1, false));
                    }
                }), cb);
    }

    /**
     * Keeps the user's token and age limit, checks play, then reports through the callbacks.
     */
    public static void login(String user, String token, int ageLimit, final AntiAddictionLoginCallback loginCallback) {
        // Cancels any pending recheck from the previous session before the state is replaced.
        stopTimer();
        currentUser = user;
        currentToken = token;
        currentAgeLimit = ageLimit;
        // Cached before the check, so a later standalone start can pass this user from the cache.
        AntiAddictionSettings.getInstance().saveUserInfo(context, user, token, ageLimit);
        // A duration of 0 adds no play time at login but still returns today's remaining time.
        subscribe(checkPlay(0), new Callback<CheckPlayResult>() {
            @Override
            public void onSuccess(CheckPlayResult result) {
                // loginCallback learns of success before the codes, so its handler runs before
                // 500/1095 or 1030/1050 arrive.
                loginCallback.onSuccess();
                deliver(result, true);
            }

            @Override
            public void onError(Throwable throwable) {
                loginCallback.onError(throwable);
            }
        });
    }

    /**
     * For a minor with time left: checks play again when that time has run out.
     */
    public static void enterGame() {
        // Stops any earlier timer, so at most one RECHECK is ever pending.
        stopTimer();
        // Adults, and minors with no time left, get no timer; remainTime comes from the last
        // deliver.
        if (currentAgeLimit == 18 || remainTime <= 0) {
            return;
        }
        timerHandler = new Handler(Looper.getMainLooper());
        enterTime = SystemClock.elapsedRealtime();
        // remainTime * 1000L multiplies in long; for example, 5400 s posts after 5,400,000 ms.
        timerHandler.postDelayed(RECHECK, remainTime * 1000L);
    }

    public static void checkPayLimit(long amount, Callback<CheckPayResult> cb) {
        // Both pay calls pass CNY, so the amount is in fen; they use the token and user stored by
        // login.
        subscribe(new PaymentModel().checkPay(amount, "CNY", currentToken, currentUser), cb);
    }

    public static void submitPayResult(long amount, Callback<SubmitPayResult> cb) {
        // Reports a completed payment with the same token, user and currency as checkPayLimit.
        subscribe(new PaymentModel().paySuccess(amount, "CNY", currentToken, currentUser), cb);
    }

    private static void stopTimer() {
        if (timerHandler != null) {
            timerHandler.removeCallbacks(RECHECK);
            timerHandler = null;
        }
    }

    /**
     * login decides whether 500 is sent and whether arming the timer is left to enterGame.
     */
    private static void deliver(CheckPlayResult result, boolean login) {
        // An adult gets 500 on login and nothing on a recheck; setting remainTime to 0 keeps
        // enterGame from arming a timer.
        if (currentAgeLimit == 18) {
            remainTime = 0;
            if (login) {
                callback.onCallback(500, null);
            }
            return;
        }
        remainTime = result.remainTime;
        Map<String, Object> extras = new HashMap<>();
        extras.put("title", result.title);
        extras.put("description", result.description);
        // With time left, a login sends 500 and then 1095 and leaves the timer to enterGame, while
        // a recheck arms it again directly. In both cases 1095 carries the prompt.
        if (remainTime > 0) {
            if (login) {
                callback.onCallback(500, null);
            } else {
                enterGame();
            }
            callback.onCallback(1095, extras);
        } else {
            // With no time left, NIGHT gives 1030 and any other restriction gives 1050; no 500 is
            // sent, even on login.
            callback.onCallback(result.restrictType == StrictType.NIGHT ? 1030 : 1050, extras);
        }
    }

    /**
     * The service's check; in standalone mode (standalone token, or the service out of reach) the
     * device's check from the cached rules and the time played today.
     */
    private static Observable<CheckPlayResult> checkPlay(final long duration) {
        // The user and age limit are captured here, so a deferred device check uses the values
        // that were current when the check was built.
        final String user = currentUser;
        final int ageLimit = currentAgeLimit;
        final Observable<CheckPlayResult> onDevice = Observable.fromCallable(new Callable<CheckPlayResult>() {
            @Override
            public CheckPlayResult call() {
                return checkPlayOnDevice(user, ageLimit, duration);
            }
        });
        // A standalone token never reaches the service.
        if (IdentifyModel.STANDALONE_TOKEN.equals(currentToken)) {
            return onDevice;
        }
        return api().checkPlay(currentToken, user, duration)
                .onErrorResumeNext(new Func1<Throwable, Observable<CheckPlayResult>>() {
                    @Override
                    public Observable<CheckPlayResult> call(Throwable throwable) {
                        // Service errors pass through; other failures fall back to the device only
                        // in standalone mode.
                        return throwable instanceof AntiServerException || !standalone
                                ? Observable.<CheckPlayResult>error(throwable) : onDevice;
                    }
                });
    }

    private static CheckPlayResult checkPlayOnDevice(String user, int ageLimit, long duration) {
        CheckPlayResult result = new CheckPlayResult();
        // played, the total returned after adding duration, is reported as costTime and subtracted
        // from the daily limit.
        long played = AntiAddictionSettings.getInstance().addTodayPlayTime(context, user, duration);
        result.costTime = (int) played;
        // An adult gets only costTime; restrictType and remainTime keep their defaults.
        if (ageLimit == 18) {
            return result;
        }
        CommonConfig commonConfig = AntiAddictionSettings.getInstance().getCommonConfig();
        if (commonConfig == null || commonConfig.childProtectedConfig == null) {
            // Without cached rules the device cannot decide; fromCallable passes this exception to
            // the callback's onError.
            throw new IllegalStateException("no cached play rules");
        }
        ChildProtectedConfig rules = commonConfig.childProtectedConfig;
        Calendar now = Calendar.getInstance();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now.getTime());
        // Today's local date, as yyyy-MM-dd, is looked up in holidayList to choose the holiday
        // limit.
        boolean holiday = commonConfig.holidayList != null && commonConfig.holidayList.contains(today);
        // Example: a 5400 s limit with 3600 s played leaves 1800. The value is negative when the
        // limit is already exceeded.
        long left = (holiday ? rules.childHolidayTimeLimit : rules.childCommonTimeLimit) - played;
        // Local seconds since midnight, 0 to 86399.
        int time = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        int start = seconds(rules.nightStrictStart);
        int end = seconds(rules.nightStrictEnd);
        // start < end is a window within one day. start > end wraps past midnight, so 22:00 to
        // 08:00 covers times from 79200 on and times before 28800. Equal ends never match.
        boolean night = start < end ? time >= start && time < end : start > end && (time >= start || time < end);
        // Seconds until the window opens, wrapped into 0 to 86399. For example, 21:00 with a 22:00
        // start gives (79200 - 75600 + 86400) % 86400 = 3600. Equal ends give MAX_VALUE, so the
        // time limit always wins below.
        long untilNight = start == end ? Long.MAX_VALUE : (start - time + 86400) % 86400;
        int promptType;
        // Already inside the window or out of time: the player is blocked, and remainTime stays at
        // 0.
        if (night || left <= 0) {
            result.restrictType = night ? StrictType.NIGHT : StrictType.TIME_LIMIT;
            promptType = night ? PromptType.IN_NIGHT_STRICT : PromptType.TIME_EXHAUSTED;
        } else if (untilNight < left) {
            result.restrictType = StrictType.NIGHT;
            result.remainTime = (int) untilNight;
            promptType = PromptType.NIGHT_REMAINING_TIME;
        } else {
            result.restrictType = StrictType.TIME_LIMIT;
            result.remainTime = (int) left;
            promptType = PromptType.TIME_LIMIT_REMAINING_TIME;
        }
        if (commonConfig.uiConfig != null && commonConfig.uiConfig.healthPromptGroups != null) {
            for (HealthPromptGroup group : commonConfig.uiConfig.healthPromptGroups) {
                // The first prompt of a matching group is used. If several groups match, the last
                // one wins, because the loop does not stop.
                if (group.type == promptType && group.promptList != null && !group.promptList.isEmpty()) {
                    result.title = group.promptList.get(0).title;
                    // Minutes are rounded up: 61 s gives (61 + 59) / 60 = 2, and a blocked result
                    // shows 0.
                    result.description = group.promptList.get(0).description
                            .replace("#{minutes}#", String.valueOf((result.remainTime + 59) / 60));
                }
            }
        }
        return result;
    }

    /**
     * Turns "HH:mm" into seconds since midnight; for example, "22:00" gives 79200. Any seconds
     * after the minutes are ignored, null or a value without ':' gives 0, and a non-number throws
     * NumberFormatException.
     */
    private static int seconds(String clock) {
        String[] parts = clock == null ? new String[0] : clock.split(":");
        return parts.length < 2 ? 0 : Integer.parseInt(parts[0].trim()) * 3600 + Integer.parseInt(parts[1].trim()) * 60;
    }

    /**
     * Looked up on every call from the Retrofit that init registered.
     */
    private static AntiAddictionApi api() {
        return Skynet.getService(Skynet.RETROFIT_FOR_ANTI_ADDICTION, AntiAddictionApi.class);
    }

    /**
     * Every kit call ends here: the work is subscribed on the io scheduler, and each emitted value
     * goes to cb.onSuccess and an error to cb.onError, both on the main thread. Completion is
     * ignored.
     */
    private static <T> void subscribe(Observable<T> observable, final Callback<T> cb) {
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        cb.onError(throwable);
                    }

                    @Override
                    public void onNext(T result) {
                        cb.onSuccess(result);
                    }
                });
    }
}
