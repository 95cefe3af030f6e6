/*
 * Robolectric tests for the bootstrap entry points, reached both through the static TapBootstrap
 * methods and through TapBootstrapServiceImpl, whose bridge calls answer with JSON strings. Init
 * state is shared across the class, so each test builds on the last: a leaves the SDK
 * uninitialized, b initializes it, c and d log in and read the tracker events, and f relies on
 * that login state. Asynchronous results land in AtomicReferences and are polled with
 * MainLooper.await. Tracker events are read from TrackerStub.LOGS while holding its lock.
 */
package com.tapsdk.bootstrap;

import static com.tds.common.MainLooper.await;
import static org.junit.Assert.*;

import android.app.Activity;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.bootstrap.exceptions.TapError;
import com.tapsdk.bootstrap.init.exceptions.ReInitError;
import com.tapsdk.bootstrap.tracker.LoginTrackerHelper;
import com.tapsdk.bootstrap.utils.BootstrapLogger;
import com.tapsdk.bootstrap.wrapper.TapBootstrapServiceImpl;
import com.taptap.sdk.TapLoginHelper;
import com.tds.common.TapCommon;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.entities.TapConfig;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.net.Skynet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stubserver.StubServer;
import stubserver.TrackerStub;

/** TapBootstrap keeps one static impl for the whole JVM, so the tests run in name order. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TapBootstrapTest {
    /**
     * A new impl per test instance, yet test b shows that it acts on the same init state as
     * TapBootstrap.
     */
    private final TapBootstrapServiceImpl service = new TapBootstrapServiceImpl();
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        // Rebuilt before every test because d finishes its activity, and f must log in with one
        // that is live.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void a_badConfigLeavesItUninitialized() throws Exception {
        // Five invalid inits: malformed JSON, no clientToken, null activity, null config and empty
        // clientId. None may initialize, so the login below must fail with UNINITIALIZED.
        service.init(activity, "{not json");
        service.init(activity, "client", true); // no clientToken
        TapBootstrap.init(null, config("client", "token"));
        TapBootstrap.init(activity, null);
        TapBootstrap.init(activity, config("", "token"));
        AtomicReference<Object> result = new AtomicReference<>();
        TapBootstrap.loginWithTapTap(activity, callback(result));
        // Read without await, so the UNINITIALIZED failure must be delivered before
        // loginWithTapTap returns.
        assertEquals(TapError.UNINITIALIZED, ((TapError) result.get()).code);
        JSONObject bridged = bridge(cb -> service.login(activity, cb, new String[0]));
        // The bridge reports a failed login as loginCallbackCode 2, with the TapError serialized
        // as a JSON string under wrapper.
        assertEquals(2, bridged.getInt("loginCallbackCode"));
        assertEquals(TapError.UNINITIALIZED, new JSONObject(bridged.getString("wrapper")).getInt("code"));
    }

    @Test
    public void b_initOnceThenReInitChangesNothing() throws Exception {
        service.init(activity, "{\"clientID\":\"boot-client\",\"clientToken\":\"boot-token\",\"isCN\":true}");
        TapConfig first = TapCommon.getTapConfig();
        assertEquals("boot-client", first.clientId);
        assertNotNull(Skynet.getInstance().getTdsApiClient("tap_common_open_api"));
        // A second init with another clientId must keep the first TapConfig instance and only log
        // a ReInitError under BootstrapLogger.TAG.
        TapBootstrap.init(activity, config("other", "token"));
        assertSame(first, TapCommon.getTapConfig());
        assertTrue(ShadowLog.getLogsForTag(BootstrapLogger.TAG).stream().anyMatch(item -> item.throwable instanceof ReInitError));
    }

    @Test
    public void c_loginWithTapTapTracksOneSession() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        TapBootstrap.loginWithTapTap(activity, callback(result), "public_profile");
        TDSUser user = (TDSUser) await(result::get);
        assertSame(user, TDSUser.currentUser());
        // The session is found through the event that carries this user's objectId as tds_user_id.
        String session = await(() -> session("tds_user_id", user.getObjectId()));
        // sized returns null until seven distinct actions share the session, which keeps await
        // polling while events are still arriving.
        assertEquals(Set.of("taptap_authorization_start", "taptap_authorization_open", "taptap_authorization_token",
                "taptap_authorization_profile", "taptap_authorization_success", "tds_login_start", "tds_login_success"),
                await(() -> sized(values("login_action", "login_session_id", session), 7)));
        synchronized (TrackerStub.LOGS) { // each event once, though test a's inits failed
            assertEquals(7, TrackerStub.LOGS.stream().filter(log -> session.equals(log.get("login_session_id"))).count());
        }
    }

    @Test
    public void d_failAndCancelEndTheSession() throws Exception {
        AtomicReference<Object> failed = new AtomicReference<>();
        TapBootstrap.loginWithTapTap(null, callback(failed));
        assertEquals(TapError.LOGIN_FAILED, ((TapError) await(failed::get)).code);
        // The failed login has already ended its session, so this token event must be logged with
        // no login_session_id; the token assertion at the end checks that.
        LoginTrackerHelper.authorizationToken(); // after the session
        // A finishing activity makes the login stub post its open and back events and then report
        // cancel.
        activity.finish();
        AtomicReference<Object> cancelled = new AtomicReference<>();
        TapBootstrap.loginWithTapTap(activity, callback(cancelled));
        assertEquals(TapError.LOGIN_CANCELLED, ((TapError) await(cancelled::get)).code);
        LoginTrackerHelper.authorizationProfile(); // after the session
        String failSession = await(() -> session("login_action", "taptap_authorization_fail"));
        String cancelSession = await(() -> session("login_action", "taptap_authorization_cancel"));
        assertNotEquals(failSession, cancelSession);
        // The fail session has no open event, because the stub rejects a null activity before
        // posting it.
        assertEquals(Set.of("taptap_authorization_start", "taptap_authorization_fail"),
                await(() -> sized(values("login_action", "login_session_id", failSession), 2)));
        assertEquals(Set.of("taptap_authorization_start", "taptap_authorization_open", "taptap_authorization_back",
                "taptap_authorization_cancel"), await(() -> sized(values("login_action", "login_session_id", cancelSession), 4)));
        // Token events come from c's session and from the stray call above, so the set is {c's
        // session id, ""}, where the empty string is the default that values gives for the missing
        // key.
        assertTrue(await(() -> sized(values("login_session_id", "login_action", "taptap_authorization_token"), 2)).contains(""));
        assertTrue(await(() -> sized(values("login_session_id", "login_action", "taptap_authorization_profile"), 2)).contains(""));
    }

    @Test
    public void e_setPreferredLanguage() throws Exception {
        // The later call wins whichever entry point sets it: 2 through TapBootstrap, then 1
        // through the service.
        TapBootstrap.setPreferredLanguage(2);
        assertEquals(2, LocalizeManager.getGameSelectedLanguage());
        service.setPreferredLanguage(1);
        assertEquals(1, LocalizeManager.getGameSelectedLanguage());
    }

    @Test
    public void f_serviceResults() throws Exception {
        // Logs in again through the bridge. Code 0 means success, and wrapper holds the user JSON
        // with its session token and TapTap openid.
        JSONObject login = bridge(cb -> service.login(activity, cb, new String[]{"public_profile"}));
        assertEquals(0, login.getInt("loginCallbackCode"));
        JSONObject user = new JSONObject(login.getString("wrapper"));
        assertEquals(TDSUser.currentUser().getSessionToken(), user.getString("sessionToken"));
        assertEquals(TapLoginHelper.getCurrentProfile().getOpenid(), user.getJSONObject("authData").getJSONObject("taptap").getString("openid"));
        JSONObject got = bridge(service::getUser);
        assertEquals(0, got.getInt("getUserInfoCode"));
        assertEquals(user.getString("objectId"), new JSONObject(got.getString("wrapper")).getString("objectId"));
        JSONObject anonymous = bridge(service::anonymouslyLogin);
        assertEquals(0, anonymous.getInt("loginCallbackCode"));
        // Anonymous login yields a new objectId, because the anonymous auth data carries a random
        // id.
        assertNotEquals(user.getString("objectId"), new JSONObject(anonymous.getString("wrapper")).getString("objectId"));
        service.logout();
        JSONObject none = bridge(service::getUser);
        // After logout, getUser answers code 1 with an empty JSON object.
        assertEquals(1, none.getInt("getUserInfoCode"));
        assertEquals("{}", none.getString("wrapper"));
    }

    private static TapConfig config(String clientId, String clientToken) {
        return new TapConfig.Builder().withClientId(clientId).withClientToken(clientToken).build();
    }

    /**
     * Stores either the user or the error in one reference, so a test casts it to the outcome it
     * expects, and an unexpected outcome fails with ClassCastException.
     */
    private static Callback<TDSUser> callback(final AtomicReference<Object> result) {
        return new Callback<TDSUser>() {
            @Override
            public void onSuccess(TDSUser user) {
                result.set(user);
            }

            @Override
            public void onFail(TapError error) {
                result.set(error);
            }
        };
    }

    /**
     * Passes result::set as the BridgeCallback, then waits for the string the call answers with
     * and parses it as JSON.
     */
    private static JSONObject bridge(Consumer<BridgeCallback> call) throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        call.accept(result::set);
        return new JSONObject(await(result::get));
    }

    /** The key's values ("" if absent) in the logs where whereKey has whereValue. */
    private static Set<String> values(String key, String whereKey, String whereValue) {
        Set<String> values = new HashSet<>();
        synchronized (TrackerStub.LOGS) {
            for (Map<String, String> log : TrackerStub.LOGS) {
                if (whereValue.equals(log.get(whereKey))) {
                    values.add(log.getOrDefault(key, ""));
                }
            }
        }
        return values;
    }

    /**
     * Returns any one matching session id, or null while none has arrived, so await keeps polling.
     */
    private static String session(String whereKey, String whereValue) {
        Set<String> sessions = values("login_session_id", whereKey, whereValue);
        return sessions.isEmpty() ? null : sessions.iterator().next();
    }

    /**
     * Returns null until the set holds at least size values. If it holds more, the wait ends and
     * the exact assertEquals that follows fails.
     */
    private static Set<String> sized(Set<String> values, int size) {
        return values.size() >= size ? values : null;
    }

}
