/*
 * Lists the anti-addiction UI operations a game calls. The game initializes once with an activity,
 * client settings and a result callback, starts up for each user, then checks and reports
 * payments. Two deprecated overloads keep older parameter forms next to the Config-based init and
 * the single-user startup.
 */
package com.tapsdk.antiaddictionui;

import android.app.Activity;

import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddiction.entities.response.CheckPayResult;
import com.tapsdk.antiaddiction.entities.response.SubmitPayResult;

/**
 * What a game calls on the anti-addiction UI.
 */
public interface IAntiAddictionUI {

    boolean isInitialized();

    @Deprecated
    void init(Activity activity, String clientId, AntiAddictionFunctionConfig functionConfig,
              AntiAddictionUICallback callback);

    void init(Activity activity, Config config, AntiAddictionUICallback callback);

    void startup(Activity activity, String userIdentifier);

    @Deprecated
    void startup(Activity activity, boolean useTapLogin, String userIdentifier);

    void checkPayLimit(Activity activity, long price, Callback<CheckPayResult> callback);

    void submitPayResult(long price, com.tapsdk.antiaddiction.Callback<SubmitPayResult> callback);

    boolean isReady();

    void setRndEnvironment(String key);
}
