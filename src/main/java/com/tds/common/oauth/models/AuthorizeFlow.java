/*
 * Exchanges an OAuth authorization code and its PKCE verifier for an access token by posting a
 * form to the token URL of the configured region. The request uses the config's client id, fixed
 * grant and redirect values, and a device description. The call runs on the io scheduler, and its
 * result is delivered on the Android main thread. Both errors and server replies are wrapped in an
 * AuthorizeResponse that echoes the caller's state.
 */
package com.tds.common.oauth.models;

import android.os.Build;

import com.tds.common.entities.AccessToken;
import com.tds.common.entities.TapConfig;
import com.tds.common.net.ResponseBean;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.json.TypeRef;
import com.tds.common.oauth.AuthorizeResultCallBack;
import com.tds.common.oauth.RegionType;
import com.tds.common.oauth.utils.RegionUtil;
import com.tds.common.reactor.Subscriber;
import com.tds.common.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.tds.common.reactor.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizeFlow {


    /**
     * Returns at once; the outcome arrives later through the callback, which may be null. state is
     * never sent, only copied into each response so the caller can match it to its request.
     */
    public static void exchangeTokenByCode(TapConfig tapConfig, String code, String codeVerifier,final String state, final AuthorizeResultCallBack loginResultCallBack){
        //token 换取
        TdsApiClient tdsApiClient = Skynet.getInstance().getTdsApiClient("tap_common_open_api");
        HashMap<String, String> bodyMap = new HashMap<>();
        bodyMap.put("client_id", tapConfig.clientId);
        bodyMap.put("grant_type", "authorization_code");
        bodyMap.put("secret_type", "hmac-sha-1");
        bodyMap.put("code",code);
        // Under OAuth this must equal the redirect URI used when the code was issued.
        bodyMap.put("redirect_uri","tapoauth://authorize");
        bodyMap.put("code_verifier",codeVerifier);
        bodyMap.put("version","3.16.4");
        bodyMap.put("platform","android");
        JSONObject jsonObject = new JSONObject();
        // A JSON failure is only logged, leaving info as "{}". Manufacturer "Acme" and model "X1"
        // give "Acme X1".
        try {
            jsonObject.put("device_id", Build.MANUFACTURER + " " + Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bodyMap.put("info", jsonObject.toString());
        RegionType regionType = RegionUtil.getRegionType(tapConfig.regionType);
        Map<String, String> headerMap = new HashMap<>();
        // If http.agent is unset, getProperty returns null and the header ends in "null".
        headerMap.put("User-Agent", "TapTapAndroidSDK/3.16.4" + " " + System.getProperty("http.agent"));
        JSONObject params = new JSONObject();
        tdsApiClient.postAsync(new TypeRef<ResponseBean<AccessToken>>() {}, regionType.tokenUrl(),
                bodyMap, headerMap, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBean<AccessToken>>() {
                    @Override
                    public void onCompleted() {

                    }
                    @Override
                    public void onError(Throwable e) {
                        AuthorizeResponse response = new AuthorizeResponse(null, state, e.getMessage(), null,false);
                        if(loginResultCallBack!=null){
                            loginResultCallBack.onAuthorizeResult(response);
                        }
                    }

                    @Override
                    public void onNext(ResponseBean<AccessToken> responseBean) {
                        // A reply without success is reported with a fixed message, and any server
                        // error detail is dropped.
                        if(responseBean.success){
                            AuthorizeResponse response = new AuthorizeResponse(null, state, null, responseBean.data,false);
                            if(loginResultCallBack!=null){
                                loginResultCallBack.onAuthorizeResult(response);
                            }
                        }else{
                            AuthorizeResponse response = new AuthorizeResponse(null, state, "result is null", null,false);
                            if(loginResultCallBack!=null){
                                loginResultCallBack.onAuthorizeResult(response);
                            }
                        }
                    }
                });

    }
}
