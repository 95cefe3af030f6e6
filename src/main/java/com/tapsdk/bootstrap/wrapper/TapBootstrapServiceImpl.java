/*
 * Exposes TapBootstrap initialization, TapTap and anonymous login, current-user lookup, logout and
 * language selection to a bridge that passes plain strings. Every result sent back goes through
 * constructBridgeWrapper, which puts the payload JSON text under "wrapper" and a status code under
 * a key specific to the operation. Login results use LOGIN_CODE_KEY with 0 for success and 2 for
 * error, and user lookup uses USER_INFO_CODE_KEY with 0 or 1. Both init overloads map the CN flag
 * to region type 0 and any other value to 1.
 */
package com.tapsdk.bootstrap.wrapper;

import android.app.Activity;

import com.tapsdk.bootstrap.Callback;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.bootstrap.exceptions.TapError;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.entities.TapConfig;
import com.tds.common.entities.TapDBConfig;
import com.tds.common.log.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

public class TapBootstrapServiceImpl implements TapBootstrapService {
    /**
     * Status codes sent under LOGIN_CODE_KEY.
     */
    private static final int LOGIN_SUCCESS = 0;
    private static final int LOGIN_CANCEL = 1;
    private static final int LOGIN_ERROR = 2;
    private static final String LOGIN_CODE_KEY = "loginCallbackCode";
    /**
     * Status codes sent under USER_INFO_CODE_KEY by getUser.
     */
    private static final int GET_USER_INFO_SUCCESS = 0;
    private static final int GET_USER_INFO_FAILED = 1;
    private static final String USER_INFO_CODE_KEY = "getUserInfoCode";
    private static final int USER_STATE_LOGOUT = 1;
    private static final int USER_STATE_BIND = 2;
    private static final String USER_STATUS_CODE_KEY = "userStatusCallbackCode";
    private static final String USER_DETAIL_INFO_CODE_KEY = "getUserDetailInfoCode";

    @Override
    public void init(Activity activity, String clientId, boolean cn) {
        Logger.getCommonLogger().i("TDS SDK init");
        // region type: 0 for CN, 1 otherwise
        TapConfig config = new TapConfig
                .Builder()
                .withAppContext(activity)
                .withClientId(clientId)
                .withRegionType(cn ? 0 : 1)
                .build();
        TapBootstrap.init(activity, config);
    }

    @Override
    public void init(Activity activity, String config) {
        Logger.getCommonLogger().i(String.format("TDS SDK init config:%s", config));
        try {
            JSONObject obj = new JSONObject(config);
            // dbConfig is optional. When it is missing, channel and game version stay null and
            // tracking stays enabled. When it is present, missing keys become "" through
            // optString, and "enable" defaults to true.
            JSONObject dbConfig = obj.optJSONObject("dbConfig");
            String channel = null;
            String dbGameVersion = null;
            boolean enable = true;
            if (dbConfig != null) {
                channel = dbConfig.optString("channel");
                dbGameVersion = dbConfig.optString("gameVersion");
                enable = dbConfig.optBoolean("enable", true);
            }
            TapDBConfig tapDBConfig = new TapDBConfig();
            tapDBConfig.setEnable(enable);
            tapDBConfig.setChannel(channel);
            tapDBConfig.setGameVersion(dbGameVersion);

            // Top-level keys are read with opt methods, so missing values become "" or false; a
            // missing "isCN" therefore selects region 1.
            TapConfig tapConfig = new TapConfig
                    .Builder()
                    .withAppContext(activity)
                    .withServerUrl(obj.optString("serverUrl"))
                    .withClientId(obj.optString("clientID"))
                    .withClientToken(obj.optString("clientToken"))
                    .withRegionType(obj.optBoolean("isCN") ? 0 : 1)
                    .withTapDBConfig(tapDBConfig)
                    .build();
            TapBootstrap.init(activity, tapConfig);
        } catch (JSONException e) {
            // With malformed JSON, only a stack trace is printed: TapBootstrap.init is never
            // called and nothing is reported back to the bridge.
            e.printStackTrace();
        }
    }

    @Override
    public void login(Activity activity, BridgeCallback callback, @BridgeParam(value = "permissions",
            arrayClz = String.class) String[] permissions) {
        // Success and failure both report under LOGIN_CODE_KEY; the failure case forwards the
        // TapError as JSON with code 2.
        TapBootstrap.loginWithTapTap(activity, new Callback<TDSUser>() {
            @Override
            public void onSuccess(TDSUser tdsUser) {
                callback.onResult(constructBridgeWrapper(tdsUser.toJSONInfo(), LOGIN_SUCCESS,
                        LOGIN_CODE_KEY));
            }

            @Override
            public void onFail(TapError error) {
                callback.onResult(constructBridgeWrapper(error.toJSON(), LOGIN_ERROR, LOGIN_CODE_KEY));
            }
        }, permissions);
    }

    @Override
    public void anonymouslyLogin(BridgeCallback callback) {
        // The Disposable from onSubscribe is not kept, so this call cannot be cancelled from here.
        TDSUser.logInAnonymously().subscribe(new Observer<TDSUser>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(TDSUser user) {
                callback.onResult(constructBridgeWrapper(user.toJSONInfo(), LOGIN_SUCCESS,
                        LOGIN_CODE_KEY));
            }

            @Override
            public void onError(Throwable e) {
                // Error details are dropped; the bridge receives an empty JSON object with code 2.
                callback.onResult(constructBridgeWrapper("{}", LOGIN_ERROR, LOGIN_CODE_KEY));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void getUser(BridgeCallback callback){
        // The lookup runs synchronously and calls back before returning. With no logged-in user
        // the result is {"wrapper":"{}","getUserInfoCode":1}.
        TDSUser currentUser = TDSUser.currentUser();
        if (currentUser == null) {
            callback.onResult(constructBridgeWrapper("{}", GET_USER_INFO_FAILED, USER_INFO_CODE_KEY));
        } else {
            callback.onResult(constructBridgeWrapper(currentUser.toJSONInfo(), GET_USER_INFO_SUCCESS,
                    USER_INFO_CODE_KEY));
        }
    }

    @Override
    public void logout() {
        TDSUser.logOut();
    }

    @Override
    public void setPreferredLanguage(int language) {
        TapBootstrap.setPreferredLanguage(language);
    }

    /**
     * The payload goes in as a string value, not a nested object, so the receiver must parse
     * "wrapper" a second time. A null payload becomes "". If put throws, whatever was already
     * added is still returned.
     */
    private String constructBridgeWrapper(String s, int code, String codeKey) {
        if (s == null) {
            s = "";
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("wrapper", s);
            obj.put(codeKey, code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

}
