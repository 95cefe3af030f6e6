/*
 * Robolectric tests that drive AntiAddictionKit against the local stub server. Setup starts the
 * stub, builds an activity, initialises the kit with a callback that records every code-and-extras
 * pair in calls, and writes the default stub rules. Each test works on a fresh random user id, so
 * identities cached by other tests don't interfere. The helpers identify, login, codes and call
 * turn the kit's asynchronous API into values to assert on, waiting through await because the kit
 * answers on other threads.
 */
package com.tapsdk.antiaddiction;

import static com.tds.common.MainLooper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tapsdk.antiaddiction.entities.CommonConfig;
import com.tapsdk.antiaddiction.entities.TwoTuple;
import com.tapsdk.antiaddiction.entities.response.CheckPayResult;
import com.tapsdk.antiaddiction.entities.response.IdentifyState;
import com.tapsdk.antiaddiction.entities.response.SubmitPayResult;
import com.tapsdk.antiaddiction.models.ConfigModel;
import com.tapsdk.antiaddiction.models.IdentifyModel;
import com.tapsdk.antiaddiction.models.ServerTimeModel;
import com.tapsdk.antiaddiction.reactor.Observable;
import com.tapsdk.antiaddiction.reactor.schedulers.Schedulers;
import com.tapsdk.antiaddiction.rest.api.AntiAddictionApi;
import com.tapsdk.antiaddiction.settings.AntiAddictionSettings;
import com.tapsdk.antiaddiction.skynet.Skynet;
import com.tapsdk.antiaddiction.skynet.exceptions.AntiServerException;
import com.tapsdk.antiaddiction.skynet.retrofit2.Retrofit;
import com.tapsdk.antiaddiction.skynet.retrofit2.adapter.converter.gson.GsonConverterFactory;
import com.tapsdk.antiaddiction.skynet.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.tapsdk.antiaddiction.utils.UIConfigHelper;

import static com.tapsdk.antiaddiction.KitTestData.id;
import static com.tapsdk.antiaddiction.KitTestData.rules;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stubserver.AntiAddictionStub;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionKitTest {
    /**
     * Filled by the kit callback. login clears it first, so codes() sees only the callbacks of
     * that login.
     */
    private final List<Object[]> calls = new ArrayList<>();
    private final String user = "u-" + UUID.randomUUID();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AntiAddictionKit.init(activity, new Config("kit-test", false), (code, extras) -> calls.add(new Object[]{code, extras}));
        // With both curfew bounds at 00:00 the tests' logins fall in no curfew, and 3600 seconds
        // is the daily limit that the time-left text later reports as 60.
        rules("00:00", "00:00", 3600);
    }

    @Test
    public void initRegistersServiceWhoseFailedAnswersBecomeAntiServerException() {
        assertTrue(AntiAddictionKit.initialized());
        // Server time, in seconds, must lie within a minute of the local clock.
        assertTrue(Math.abs(ServerTimeModel.getServerTimeSync() - System.currentTimeMillis() / 1000) < 60);
        try {
            Skynet.getService(Skynet.RETROFIT_FOR_ANTI_ADDICTION, AntiAddictionApi.class).checkPlay("bad", user, 0)
                    .toBlocking().single();
            // An AssertionError is not an AntiServerException, so it escapes the catch and fails
            // the test if the call is not refused.
            throw new AssertionError("no refusal");
        } catch (AntiServerException e) {
            assertEquals(401, e.statusCode);
            assertEquals("invalid anti-addiction token", e.getMessage());
        }
    }

    @Test
    public void commonConfigIsKeptWithAuthorizationTips() {
        assertTrue(blocking(new ConfigModel().fetchAndSetupCommonConfigAsync(activity, "kit-test")));
        CommonConfig config = AntiAddictionSettings.getInstance().getCommonConfig();
        assertEquals("星海冒险", config.gameName);
        assertEquals(3600, config.childProtectedConfig.childCommonTimeLimit);
        // The stored tips text still holds the #{gameName}# token; the UI test checks that it is
        // replaced when the dialog shows.
        assertTrue(UIConfigHelper.INSTANCE.tapAuthorizationTipsPrompt.description.contains("#{gameName}#"));
    }

    @Test
    public void identityManuallyFromTapTapAndFetched() throws Exception {
        IdentifyState minor = identify(user, id(10));
        // A ten-year-old gets age limit 8.
        assertEquals(8, minor.ageLimit);
        IdentifyState fetched = (IdentifyState) call(cb -> AntiAddictionKit.checkStandaloneCacheAndFetchUserIdentifyState("kit-test", user, cb));
        assertEquals(minor.antiAddictionToken, fetched.antiAddictionToken);
        assertTrue(fetched.hasAuthRecord);
        String adult = id(30);
        // Index 17 is the check character. Changing it to 1, or to 2 when it already is 1, always
        // makes it differ from the correct one, and such a number gives identifyState 2.
        assertEquals(2, identify(user, adult.substring(0, 17) + (adult.charAt(17) == '1' ? '2' : '1')).identifyState);
        // The stub now answers this user's code with an adult identity, so the first exchange
        // gives age limit 18.
        AntiAddictionStub.TAP_CODES.put(user, new String[]{"李四", adult});
        assertEquals(18, blocking(new IdentifyModel().identifyUserFromTapTap("kit-test", "t" + user, user, 1)).ageLimit);
        try {
            // The stub accepts a code once; a second exchange of the same code is refused with
            // 400.
            blocking(new IdentifyModel().identifyUserFromTapTap("kit-test", "t" + user, user, 1));
            throw new AssertionError("code used twice");
        } catch (AntiServerException e) {
            assertEquals(400, e.statusCode);
        }
    }

    @Test
    public void loginCallbacksForAdultTimeLeftCurfewAndUsedUp() throws Exception {
        assertEquals(true, login("a" + user, identify("a" + user, id(30)).antiAddictionToken, 18));
        // An adult gets code 500 alone, with no time-left callback.
        assertEquals(Collections.singletonList(500), codes(1));
        assertEquals(18, AntiAddictionKit.currentUserAgeLimit());
        String token = identify(user, id(10)).antiAddictionToken;
        assertEquals(true, login(user, token, 8));
        // A minor gets 500 followed by 1095, and the extras of 1095 carry the time-left
        // description.
        assertEquals(Arrays.asList(500, 1095), codes(2));
        assertEquals("您今日还可游戏 60 分钟。", ((Map<?, ?>) calls.get(1)[1]).get("description"));
        TwoTuple<String, Integer> cached = AntiAddictionSettings.getInstance().getCachedUserInfo(activity, user);
        assertEquals(token, cached.firstParam);
        assertEquals(8, (int) cached.secondParam);
        // A window from 00:00 to 24:00 covers the whole day, so this login falls in curfew and
        // only 1030 arrives.
        rules("00:00", "24:00", 3600);
        login(user, token, 8);
        assertEquals(Collections.singletonList(1030), codes(1));
        // With no curfew but a limit of 0, the time is already used up and only 1050 arrives.
        rules("00:00", "00:00", 0);
        login(user, token, 8);
        assertEquals(Collections.singletonList(1050), codes(1));
        // A token the stub rejects makes login call onError with the server's exception.
        assertTrue(login(user, "bad", 8) instanceof AntiServerException);
    }

    @Test
    public void enterGameRechecksWhenTimeRunsOut() throws Exception {
        // A 600-second limit lets the test move the looper clock forward by exactly that span.
        rules("00:00", "00:00", 600);
        login(user, identify(user, id(12)).antiAddictionToken, 8);
        assertEquals(Arrays.asList(500, 1095), codes(2));
        calls.clear();
        AntiAddictionKit.enterGame();
        // Advances Robolectric's main-looper clock by 600 seconds, so the kit's timed work due in
        // that span runs and reports the time used up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        assertEquals(Collections.singletonList(1050), codes(1));
    }

    @Test
    public void payLimitsByPaymentAndMonth() throws Exception {
        login(user, identify(user, id(10)).antiAddictionToken, 8);
        assertFalse(((CheckPayResult) call(cb -> AntiAddictionKit.checkPayLimit(5001, cb))).status);
        // Four accepted payments of 5000 add up to 20000, which reaches the month's cap, so even
        // 100 more is refused. The refusal text shows that cap as 200.
        for (int i = 0; i < 4; i++) {
            assertTrue(((CheckPayResult) call(cb -> AntiAddictionKit.checkPayLimit(5000, cb))).status);
            assertTrue(call(cb -> AntiAddictionKit.submitPayResult(5000, cb)) instanceof SubmitPayResult);
        }
        CheckPayResult refused = (CheckPayResult) call(cb -> AntiAddictionKit.checkPayLimit(100, cb));
        assertFalse(refused.status);
        assertTrue(refused.description.contains("200 元"));
    }

    @Test
    public void standaloneChecksOnDeviceAndFromCache() throws Exception {
        blocking(new ConfigModel().fetchAndSetupCommonConfigAsync(activity, "kit-test"));
        assertEquals(true, call(cb -> AntiAddictionKit.checkIfStartStandAloneMode(cb)));
        String online = "o" + user;
        assertEquals(true, login(online, identify(online, id(30)).antiAddictionToken, 18));
        // Nothing listens on port 1, so from here on every service call fails, and the lookups
        // below show how the kit answers without the server.
        Skynet.getInstance().registerRetrofit(Skynet.RETROFIT_FOR_ANTI_ADDICTION, new Retrofit.Builder()
                .baseUrl("https://tds-antiaddiction.taptap.com:1/")
                .addConverterFactory(GsonConverterFactory.create(Collections.emptyList()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build());
        IdentifyState unknown = (IdentifyState) call(cb -> AntiAddictionKit.checkStandaloneCacheAndFetchUserIdentifyState("kit-test", user, cb));
        assertFalse(unknown.hasAuthRecord);
        assertEquals(IdentifyModel.STANDALONE_TOKEN, unknown.antiAddictionToken);
        // A user who logged in online before the cut gets an error rather than a standalone state.
        assertTrue(call(cb -> AntiAddictionKit.checkStandaloneCacheAndFetchUserIdentifyState("kit-test", online, cb)) instanceof Throwable);
        // Turning every 1 into 2 also changes the region code (110101 becomes 220202), and the
        // on-device check refuses the number with state 2.
        assertEquals(2, identify(user, id(16).replace('1', '2')).identifyState);
        IdentifyState local = identify(user, id(16));
        assertEquals(16, local.ageLimit);
        assertEquals(true, login(user, local.antiAddictionToken, local.ageLimit));
        assertEquals(Arrays.asList(500, 1095), codes(2));
        IdentifyState cached = (IdentifyState) call(cb -> AntiAddictionKit.checkStandaloneCacheAndFetchUserIdentifyState("kit-test", user, cb));
        // After the standalone login, the cached lookup answers with identifyState 0 and the
        // stored age limit.
        assertEquals(0, cached.identifyState);
        assertEquals(16, cached.ageLimit);
    }

    private static IdentifyState identify(String user, String idCard) {
        return blocking(new IdentifyModel().identifyManually("kit-test", user, "张三", idCard));
    }

    private static <T> T blocking(Observable<T> observable) {
        // Subscribes on the io scheduler and blocks the test thread until the single item arrives;
        // an error is rethrown here instead.
        return observable.subscribeOn(Schedulers.io()).toBlocking().single();
    }

    /**
     * Returns true on success or the Throwable passed to onError, whichever the kit calls.
     */
    private Object login(String user, String token, int ageLimit) throws Exception {
        calls.clear();
        AtomicReference<Object> result = new AtomicReference<>();
        AntiAddictionKit.login(user, token, ageLimit, new AntiAddictionLoginCallback() {
            @Override
            public void onSuccess() {
                result.set(true);
            }

            @Override
            public void onError(Throwable throwable) {
                result.set(throwable);
            }
        });
        return await(result::get);
    }

    private List<Integer> codes(int count) throws Exception {
        // Returns null until count callbacks have arrived, so await keeps polling. The list then
        // holds every code received so far, so an exact comparison also rejects extra codes that
        // were already delivered.
        await(() -> calls.size() >= count ? true : null);
        List<Integer> codes = new ArrayList<>();
        for (Object[] call : calls) {
            codes.add((Integer) call[0]);
        }
        return codes;
    }

    /**
     * Adapts any kit call that takes a Callback: the result is the success value or the Throwable,
     * held in an AtomicReference because the callback may run on another thread.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object call(Consumer<Callback> call) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new Callback() {
            @Override
            public void onSuccess(Object value) {
                result.set(value);
            }

            @Override
            public void onError(Throwable throwable) {
                result.set(throwable);
            }
        });
        return await(result::get);
    }

}
