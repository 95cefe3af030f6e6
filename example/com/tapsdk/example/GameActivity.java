/*
 * Plays the game side of the integration. onCreate initializes the bootstrap SDK and starts
 * sign-in; a successful sign-in starts anti-addiction with the user's object id, and buy runs the
 * pay check and then the pay report. Every step writes one line under TAG. ExampleLauncher reads
 * those lines to decide when to buy and when to stop, so it depends on their wording
 * ("anti-addiction: <code>", "pay submitted", "refused", "failed").
 */
package com.tapsdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddiction.entities.response.CheckPayResult;
import com.tapsdk.antiaddiction.entities.response.SubmitPayResult;
import com.tapsdk.antiaddictionui.AntiAddictionUICallback;
import com.tapsdk.antiaddictionui.AntiAddictionUIImpl;
import com.tapsdk.antiaddictionui.Callback;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.bootstrap.exceptions.TapError;
import com.tds.common.entities.TapConfig;

import java.util.Map;

/**
 * A game's Activity: signs the player in, starts anti-addiction for that player, and checks and
 * reports a purchase from its shop. Every callback and result is logged under the tag "Game".
 */
public class GameActivity extends Activity {
    /**
     * ExampleLauncher filters Robolectric's log by this tag.
     */
    public static final String TAG = "Game";
    /**
     * Intent extra passed on as Config.useTapLogin; when it is absent, the value is false.
     */
    public static final String EXTRA_USE_TAP_LOGIN = "use_tap_login";
    private static final String CLIENT_ID = "example-client-id";
    private static final String CLIENT_TOKEN = "example-client-token";

    private final AntiAddictionUIImpl antiAddiction = new AntiAddictionUIImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TapConfig tapConfig = new TapConfig.Builder()
                .withAppContext(this)
                .withClientId(CLIENT_ID)
                .withClientToken(CLIENT_TOKEN)
                .withRegionType(0)
                .build();
        TapBootstrap.init(this, tapConfig);
        TapBootstrap.loginWithTapTap(this, new com.tapsdk.bootstrap.Callback<TDSUser>() {
            @Override
            public void onSuccess(TDSUser user) {
                Log.i(TAG, "login: " + user.toJSONInfo());
                // Anti-addiction starts only after sign-in succeeds, keyed by the user's object
                // id.
                startAntiAddiction(user.getObjectId());
            }

            @Override
            public void onFail(TapError error) {
                // The word "failed" in this line ends ExampleLauncher's run.
                Log.i(TAG, "login failed: " + error.toJSON());
            }
        }, "public_profile");
    }

    private void startAntiAddiction(String userId) {
        // The Config is built again on each start from the launching intent.
        Config config = new Config(CLIENT_ID, getIntent().getBooleanExtra(EXTRA_USE_TAP_LOGIN, false));
        antiAddiction.init(this, config, new AntiAddictionUICallback() {
            @Override
            public void onCallback(int code, Map<String, Object> extras) {
                Log.i(TAG, "anti-addiction: " + code + (extras == null ? "" : " " + extras));
            }
        });
        // init runs before startup so the callback is registered before any code can be delivered.
        antiAddiction.startup(this, userId);
    }

    /** The shop's buy button: asks whether the player may pay, then reports the payment. */
    public void buy(final long amount) {
        antiAddiction.checkPayLimit(this, amount, new Callback<CheckPayResult>() {
            @Override
            public void onSuccess(CheckPayResult result) {
                Log.i(TAG, "pay check " + amount + ": " + (result.status ? "allowed" : "refused: " + result.description));
                // The payment is reported only after the check allows it. A refusal logs the
                // service's description and stops there.
                if (result.status) {
                    // The same amount in fen is used for both the check and the report.
                    antiAddiction.submitPayResult(amount, new com.tapsdk.antiaddiction.Callback<SubmitPayResult>() {
                        @Override
                        public void onSuccess(SubmitPayResult submitPayResult) {
                            Log.i(TAG, "pay submitted: " + amount);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            Log.i(TAG, "pay submit failed: " + throwable.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Log.i(TAG, "pay check failed: " + throwable.getMessage());
            }
        });
    }
}
