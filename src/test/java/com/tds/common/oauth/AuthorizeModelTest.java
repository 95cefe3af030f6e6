/*
 * Runs the OAuth authorize flow against the stub server. One test drives AuthorizeModel.authorize
 * end to end and expects a MAC token, delivered on the main thread, whose mac key matches the one
 * OAuthStub.MAC_KEYS holds for its kid. The other test calls AuthorizeFlow.exchangeTokenByCode
 * with an unknown code and expects the server's refusal in the response.
 */
package com.tds.common.oauth;

import static com.tds.common.MainLooper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.tds.common.TapCommon;
import com.tds.common.entities.AccessToken;
import com.tds.common.entities.TapConfig;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.oauth.exception.AuthorizeException;
import com.tds.common.oauth.models.AuthorizeFlow;
import com.tds.common.oauth.models.AuthorizeResponse;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.OAuthStub;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AuthorizeModelTest {
    private Activity activity;
    private TapConfig config;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        config = new TapConfig.Builder().withAppContext(activity).withClientId("client-1")
                .withClientToken("token-1").withRegionType(0).build();
        // Initialized by hand with region 0. The "tap_common_open_api" client is then registered
        // here directly, which TapBootstrapTest shows bootstrap init doing.
        TapCommon.init(config);
        Skynet.getInstance().registerTdsApiClient("tap_common_open_api", new TdsApiClient());
    }

    @Test
    public void authorizeReturnsTokenOnMainThread() throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        AuthorizeModel.authorize(activity, "test", new AuthorizeModel.AuthorizationCallback() {
            @Override
            public void onSuccess(AccessToken accessToken) {
                // Off the main thread a string is stored instead, so the cast to AccessToken below
                // fails. Cancel and error outcomes fail that cast the same way.
                result.set(Looper.myLooper() == Looper.getMainLooper() ? accessToken : "off main thread");
            }

            @Override
            public void onCancel() {
                result.set("cancel");
            }

            @Override
            public void onError(AuthorizeException e) {
                result.set(e);
            }
        }, "compliance");
        AccessToken token = (AccessToken) await(result::get);
        assertEquals("mac", token.tokenType);
        assertEquals(OAuthStub.MAC_KEYS.get(token.kid), token.macKey);
    }

    @Test
    public void refusedCodeReachesCallbackAsError() throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        // The state passed in must come back in the response even when the code is refused.
        AuthorizeFlow.exchangeTokenByCode(config, "no-such-code", "verifier", "state-1", new AuthorizeResultCallBack() {
            @Override
            public void onAuthorizeResult(AuthorizeResponse response) {
                result.set(response);
            }
        });
        AuthorizeResponse response = (AuthorizeResponse) await(result::get);
        assertNull(response.token);
        assertEquals("state-1", response.state);
        // The error text doubles as the failure message.
        assertTrue(response.error, response.error.contains("unknown or used code"));
    }

}
