/*
 * Robolectric tests that drive AntiAddictionUIImpl end to end against the stub server, checking
 * which dialog each kit result opens and which callback codes the user's clicks release. Setup
 * resets the kit's static flags, so every test's init starts from scratch. Tests find dialogs
 * through the activity's fragment manager, click their views and idle the main looper. They wait
 * with until and shown because network answers arrive on other threads.
 */
package com.tapsdk.antiaddictionui;

import static com.tapsdk.antiaddiction.KitTestData.id;
import static com.tapsdk.antiaddiction.KitTestData.rules;
import static com.tds.common.MainLooper.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddiction.KitTestData;
import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddiction.entities.response.*;
import com.tapsdk.antiaddiction.models.IdentifyModel;
import com.tapsdk.antiaddiction.skynet.*;
import com.tapsdk.antiaddiction.skynet.okhttp3.OkHttpClient;
import com.tapsdk.antiaddiction.skynet.retrofit2.*;
import com.tapsdk.antiaddiction.skynet.retrofit2.adapter.converter.gson.GsonConverterFactory;
import com.tapsdk.antiaddiction.skynet.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.tapsdk.antiaddiction.utils.UIConfigHelper;
import com.tapsdk.antiaddictionui.model.TapTapModel;
import com.tapsdk.antiaddictionui.widget.*;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tds.common.entities.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubserver.*;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionUITest {
    private static final String CLIENT = "ui-test";
    /**
     * A CopyOnWriteArrayList, because callbacks add codes from other threads while the test reads
     * them.
     */
    private final List<Integer> codes = new CopyOnWriteArrayList<>();
    private final String user = "u-" + UUID.randomUUID();
    private Activity activity;
    private AntiAddictionUIImpl ui;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Without the reset, a kit initialised by an earlier test would still report initialized,
        // and the first assertFalse below would not hold.
        KitTestData.resetKit();
        rules("00:00", "00:00", 3600);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initRegistersOpenServiceAndKit() {
        try {
            // A null client id makes init throw before the kit is initialised.
            new AntiAddictionUIImpl().init(activity, null, (code, extras) -> codes.add(code));
            fail();
        } catch (RuntimeException expected) {
            assertFalse(AntiAddictionKit.initialized());
        }
        ui = new AntiAddictionUIImpl();
        ui.init(activity, CLIENT, new AntiAddictionFunctionConfig(), (code, extras) -> codes.add(code));
        assertTrue(ui.isInitialized() && AntiAddictionKit.initialized());
        // The open service is signed with TapTapModel's token: without one the call is refused.
        TapTapModel.accessToken = new AccessToken("");
        try {
            new TapTapModel().fetchTapTapIdentifyInfo(CLIENT).toBlocking().single();
            fail();
        } catch (RuntimeException expected) {
            // The refusal reaches the caller as a thrown exception and reaches the UI callback as
            // exactly one code, 1000.
            assertEquals(Collections.singletonList(1000), codes);
        }
    }

    @Test
    public void startupOpensTheDialogTheIdentityStateAsksFor() throws Exception {
        init(false);
        ui.startup(activity, "");
        // until polls because the toast may appear after startup returns.
        until(() -> "userIdentifier is empty".equals(ShadowToast.getTextOfLatestToast()));
        // The stub refuses this fixed number, as the tips below and the real-name test show. Its
        // last digit, 4, also differs from the 2 that id()'s rule gives: the weighted sum is 65,
        // and 65 % 11 = 10.
        identify("r" + user, "110101200001011234");
        ui.startup(activity, "r" + user);
        // The refused identity opens the real-name dialog, with a tips line that reflects that
        // result.
        assertTrue(text(shown(DialogGameRealName.class), R.id.tv_tips).contains("未通过"));
        identify("a" + user, id(30));
        ui.startup(activity, "a" + user);
        until(() -> codes.contains(500));
        assertTrue(ui.isReady());
    }

    @Test
    public void kitCallbacksBecomeRemindersWhoseButtonEntersOrConfirms() throws Exception {
        init(false);
        identify(user, id(10));
        ui.startup(activity, user);
        DialogGameHealthReminder reminder = shown(DialogGameHealthReminder.class);
        assertEquals("您今日还可游戏 60 分钟。", text(reminder, R.id.tv_description));
        // The kit alone sends 500 and then 1095, but the UI passes on 1095 at once and holds 500
        // back until the reminder's button is clicked.
        assertEquals(Collections.singletonList(1095), codes);
        assertFalse(ui.isReady());
        click(reminder, R.id.tv_positive_button);
        assertEquals(Arrays.asList(1095, 500), codes);
        assertTrue(ui.isReady());
        gone(DialogGameHealthReminder.class);
        // Each pair is a curfew end and the code expected with limit 0. An end of 24:00 makes the
        // whole day curfew and gives 1030 even though the time is also used up, while 00:00 leaves
        // only the used-up limit and gives 1050.
        for (String[] rule : new String[][]{{"24:00", "1030"}, {"00:00", "1050"}}) {
            rules("00:00", rule[0], 0);
            codes.clear();
            ui.startup(activity, user);
            reminder = shown(DialogGameHealthReminder.class);
            // Both reminders show the same button text, and clicking it dismisses the dialog and
            // releases only the rule's code.
            assertEquals("退出游戏", text(reminder, R.id.tv_positive_button));
            click(reminder, R.id.tv_positive_button);
            gone(DialogGameHealthReminder.class);
            assertEquals(Collections.singletonList(Integer.valueOf(rule[1])), codes);
        }
    }

    @Test
    public void realNameDialogSubmitsManualIdentity() throws Exception {
        init(false);
        ui.startup(activity, user);
        DialogGameRealName dialog = shown(DialogGameRealName.class);
        click(dialog, R.id.tv_submit_button);
        assertEquals("请输入真实姓名和身份证号", ShadowToast.getTextOfLatestToast());
        ((TextView) view(dialog, R.id.et_name)).setText("张三");
        ((TextView) view(dialog, R.id.et_id_card)).setText("110101200001011234");
        click(dialog, R.id.tv_submit_button);
        until(() -> "认证未通过，请提交真实信息".equals(ShadowToast.getTextOfLatestToast()));
        // A refused identity keeps the dialog open for another try.
        assertTrue(dialog.isAdded());
        ((TextView) view(dialog, R.id.et_id_card)).setText(id(30));
        click(dialog, R.id.tv_submit_button);
        // A valid adult number closes the dialog, and the login then finishes with 500.
        gone(DialogGameRealName.class);
        until(() -> codes.contains(500));
        ui.startup(activity, "c" + user);
        // Closing the dialog for a new user adds code 9002 after the earlier 500.
        click(shown(DialogGameRealName.class), R.id.iv_close);
        assertEquals(Arrays.asList(500, 9002), codes);
    }

    @Test
    public void tapAuthorizationFetchesSignedIdentityOrFallsBack() throws Exception {
        TapBootstrap.init(activity, new TapConfig.Builder().withAppContext(activity.getApplication())
                .withClientId(CLIENT).withClientToken("token").build());
        init(true);
        List<String> log = new CopyOnWriteArrayList<>();
        // Collects every message sent to the root java.util.logging logger, including the request
        // header line checked at the end.
        java.util.logging.Logger.getLogger("").addHandler(new java.util.logging.Handler() {
            @Override
            public void publish(java.util.logging.LogRecord record) {
                log.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        ui.startup(activity, user);
        DialogTapAuthorization dialog = shown(DialogTapAuthorization.class);
        assertEquals(UIConfigHelper.INSTANCE.tapAuthorizationTipsPrompt.title, text(dialog, R.id.tv_title));
        WebView web = dialog.getView().findViewById(R.id.web_content);
        // The #{gameName}# token seen in the kit test's stored tips is replaced with the
        // configured game name in the loaded page.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("《星海冒险》"));
        click(dialog, R.id.tv_disagree_use_button);
        // Declining opens the manual real-name dialog instead.
        shown(DialogGameRealName.class);
        ui.startup(activity, user);
        click(shown(DialogTapAuthorization.class), R.id.iv_close);
        // Declining gave no code; closing the authorization dialog gives only 9002.
        assertEquals(Collections.singletonList(9002), codes);
        ui.startup(activity, user);
        click(shown(DialogTapAuthorization.class), R.id.tv_agree_use_button);
        until(() -> codes.contains(500));
        // The token obtained by agreeing carries a key id that the OAuth stub issued.
        assertTrue(OAuthStub.MAC_KEYS.containsKey(TapTapModel.accessToken.kid));
        assertTrue(log.contains("Authorization: ██")); // the signed request is logged without its MAC
    }

    @Test
    public void payRefusalOpensReminderWithTheServersWords() throws Exception {
        init(false);
        identify(user, id(10));
        ui.startup(activity, user);
        click(shown(DialogGameHealthReminder.class), R.id.tv_positive_button);
        gone(DialogGameHealthReminder.class);
        Results results = new Results();
        ui.checkPayLimit(activity, 5001, results);
        DialogGameHealthReminder reminder = shown(DialogGameHealthReminder.class);
        assertEquals("健康消费提示", text(reminder, R.id.tv_title));
        // 5001 is over the single-payment cap of 5000, which the text shows as 50.
        assertTrue(text(reminder, R.id.tv_description).contains("50 元"));
        assertEquals("返回游戏", text(reminder, R.id.tv_positive_button));
        // No result is delivered while the reminder is open; the callback gets the refused
        // CheckPayResult only after the button is clicked.
        assertEquals(0, results.size());
        click(reminder, R.id.tv_positive_button);
        assertEquals(1, results.size());
        assertFalse(results.get(0).status);
    }

    @Test
    public void macHeaderSignsTimestampNoncePathHostAndPort() throws Exception {
        // The method is passed in lower case; the expected base string below uses GET.
        String header = TapTapSignUtil.getAuthorization("https://openapi.taptap.com/account/idcard/v1?client_id=c", "get", "k1", "secret");
        Matcher m = Pattern.compile("MAC id=\"k1\",ts=\"(\\d+)\",nonce=\"(\\w+)\",mac=\"([^\"]+)\"").matcher(header);
        assertTrue(m.matches());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // The expected base string is the timestamp, the nonce, the upper-case method, the path
        // with its query, the host, port 443 filled in for https, and an empty extension, each
        // followed by a newline.
        String base = m.group(1) + "\n" + m.group(2) + "\nGET\n/account/idcard/v1?client_id=c\nopenapi.taptap.com\n443\n\n";
        // Recomputing HMAC-SHA1 over that string with the same key must reproduce the mac value
        // exactly.
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))), m.group(3));
    }

    @Test
    public void unreachableServiceOffersRetryThatTriesAgain() throws Exception {
        init(true);
        AtomicInteger offline = new AtomicInteger(2); // 2: every call fails, 1: all but the config
        Skynet.getInstance().registerRetrofit(Skynet.RETROFIT_FOR_ANTI_ADDICTION, new Retrofit.Builder()
                .baseUrl("https://tds-antiaddiction.taptap.com/")
                .client(new OkHttpClient.Builder().addInterceptor(chain -> {
                    // With offline at 1, a path ending in /config passes because 1 > 1 is false,
                    // and any other path fails because 1 > 0. With offline at 0, everything
                    // passes.
                    if (offline.get() > (chain.request().url().encodedPath().endsWith("/config") ? 1 : 0)) {
                        throw new IOException("offline");
                    }
                    return chain.proceed(chain.request());
                }).build())
                .addConverterFactory(GsonConverterFactory.create(Collections.singletonList(new NetServerErrorChecker())))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build());
        ui.startup(activity, user);
        // While every call fails, startup stops at an alert whose positive button retries.
        AntiAlertDialog configAlert = shown(AntiAlertDialog.class);
        offline.set(1);
        click(configAlert, R.id.tv_positive_button);
        // The retry gets the config but the next call still fails, so a second alert must appear.
        // Comparing against configAlert avoids matching the first alert before it goes away.
        AntiAlertDialog alert = await(() -> find(AntiAlertDialog.class) != configAlert ? find(AntiAlertDialog.class) : null);
        assertEquals(activity.getString(R.string.antiaddictionui_network_error), text(alert, R.id.tv_content));
        offline.set(0);
        click(alert, R.id.tv_positive_button);
        gone(AntiAlertDialog.class);
        // Once every call succeeds, the retry continues to the tap-authorization dialog, because
        // this test enables tap login.
        shown(DialogTapAuthorization.class);
    }

    /**
     * Collects pay results; an error callback fails the test by throwing.
     */
    private static class Results extends CopyOnWriteArrayList<CheckPayResult> implements Callback<CheckPayResult> {
        @Override
        public void onSuccess(CheckPayResult result) {
            add(result);
        }

        @Override
        public void onError(Throwable throwable) {
            throw new AssertionError(throwable);
        }
    }

    private void init(boolean tapLogin) {
        ui = new AntiAddictionUIImpl();
        // tapLogin decides whether an unidentified user is first offered tap authorization (true)
        // or the real-name dialog (false), as the tests show.
        ui.init(activity, new Config(CLIENT, tapLogin), (code, extras) -> codes.add(code));
    }

    private static IdentifyState identify(String user, String idCard) {
        // Blocks on the manual identification, so the stub holds the user's identity before
        // startup asks for it.
        return new IdentifyModel().identifyManually(CLIENT, user, "张三", idCard).toBlocking().single();
    }

    private <T extends DialogFragment> T find(Class<T> type) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            // Only a resumed fragment counts, so a dismissed dialog no longer matches.
            if (type.isInstance(fragment) && fragment.isResumed()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private <T extends DialogFragment> T shown(Class<T> type) throws Exception {
        // find returns null until the dialog is resumed, so await keeps waiting.
        return await(() -> find(type));
    }

    private void gone(Class<? extends DialogFragment> type) throws Exception {
        until(() -> find(type) == null);
    }

    private static View view(DialogFragment dialog, int id) {
        return dialog.getView().findViewById(id);
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private static void click(DialogFragment dialog, int id) {
        view(dialog, id).performClick();
        // Running the main looper's queued work lets the click's effects, such as dismissals and
        // new dialogs, happen before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void until(Callable<Boolean> condition) throws Exception {
        // Maps false to null, so await keeps polling until the condition holds.
        await(() -> condition.call() ? true : null);
    }

}
