/*
 * Runs an OAuth authorization for the SDK's client and reports the outcome through
 * AuthorizationCallback. authorize makes a random code verifier and state on the calling thread
 * and fetches the authorize URL on the io scheduler with CLIENT. The redirect is parsed into an
 * AuthorizeResponse and handled on the main thread. A response with a code goes, with the same
 * verifier and state, to AuthorizeFlow.exchangeTokenByCode; any other response, and the exchange's
 * result, go through deliver.
 */
package com.tds.common.oauth;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.tapsdk.antiaddiction.skynet.okhttp3.HttpUrl;
import com.tapsdk.antiaddiction.skynet.okhttp3.OkHttpClient;
import com.tapsdk.antiaddiction.skynet.okhttp3.Request;
import com.tapsdk.antiaddiction.skynet.okhttp3.Response;
import com.tds.common.TapCommon;
import com.tds.common.entities.AccessToken;
import com.tds.common.entities.TapConfig;
import com.tds.common.log.Logger;
import com.tds.common.net.Skynet;
import com.tds.common.oauth.exception.AuthorizeException;
import com.tds.common.oauth.models.AuthorizeFlow;
import com.tds.common.oauth.models.AuthorizeResponse;
import com.tds.common.oauth.utils.RegionUtil;
import com.tds.common.reactor.Observable;
import com.tds.common.reactor.functions.Action1;
import com.tds.common.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.tds.common.reactor.schedulers.Schedulers;
import com.tds.common.utils.Preconditions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.Callable;

public class AuthorizeModel {
    /**
     * Sent as redirect_uri. Nothing ever opens it: CLIENT does not follow the redirect, and call()
     * reads the parameters from its Location header.
     */
    private static final String REDIRECT_URI = "tapoauth://authorize";
    /**
     * URL-safe alphabet with '-' and '_', no line breaks and no '=' padding, so these strings fit
     * into query parameters unchanged.
     */
    private static final int BASE64_URL = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
    private static final SecureRandom RANDOM = new SecureRandom();
    // The code comes back in the redirect's Location, so redirects are not followed.
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .followRedirects(false).followSslRedirects(false).build();

    /**
     * deliver calls exactly one of these per AuthorizeResponse; an exception thrown in the
     * redirect request becomes onError.
     */
    public interface AuthorizationCallback {
        void onSuccess(AccessToken accessToken);

        void onCancel();

        void onError(AuthorizeException e);
    }

    /**
     * OAuth code flow with PKCE (S256) for TapCommon's client: asks the region's authorize
     * endpoint for a code with the permissions as scope, takes it from the redirect to
     * tapoauth://authorize, checks the state, then trades the code for a token. A denied
     * authorization calls onCancel. Callbacks run on the main thread.
     */
    public static void authorize(Activity activity, String name, final AuthorizationCallback callback, String... permissions) {
        // Both lookups are checked here, on the calling thread, before any request is made.
        final TapConfig tapConfig = Preconditions.checkNotNull(TapCommon.getTapConfig(), "TapCommon is not initialized");
        Preconditions.checkNotNull(Skynet.getInstance().getTdsApiClient("tap_common_open_api"), "tap_common_open_api client is not registered");
        Logger.getCommonLogger().i(name + " authorize");
        // Only its SHA-256 digest goes into the authorize URL; the verifier itself is passed later
        // to exchangeTokenByCode.
        final String codeVerifier = randomString();
        // A separate random value, compared with the redirect's state and passed on to the
        // exchange.
        final String state = randomString();
        byte[] digest;
        try {
            // The verifier uses only base64url characters, so its US_ASCII bytes match its
            // characters one for one.
            digest = MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        // For permissions {"a","b"} the scope is "a b"; no permissions give an empty scope.
        final String url = HttpUrl.get(RegionUtil.getRegionType(tapConfig.regionType).authorizeUrl()).newBuilder()
                .addQueryParameter("client_id", tapConfig.clientId)
                .addQueryParameter("response_type", "code")
                .addQueryParameter("redirect_uri", REDIRECT_URI)
                .addQueryParameter("state", state)
                .addQueryParameter("code_challenge", Base64.encodeToString(digest, BASE64_URL))
                .addQueryParameter("code_challenge_method", "S256")
                .addQueryParameter("scope", TextUtils.join(" ", permissions))
                .build().toString();
        // Deferred until the subscribe below, which moves the request onto the io scheduler.
        Observable.fromCallable(new Callable<AuthorizeResponse>() {
            @Override
            public AuthorizeResponse call() throws Exception {
                // Only the status and the Location header are read; the body never is.
                try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                    String location = response.header("Location");
                    // Any status that is not a redirect, e.g. 200, ends as an error such as
                    // "authorize failed: HTTP 200".
                    if (!response.isRedirect() || location == null) {
                        return new AuthorizeResponse(null, state, "authorize failed: HTTP " + response.code(), null, false);
                    }
                    Uri redirect = Uri.parse(location);
                    String error = redirect.getQueryParameter("error");
                    String code = redirect.getQueryParameter("code");
                    // State is checked first, so a redirect with a missing or different state is
                    // an error even if it says access_denied; a missing state gives null, which
                    // never equals the stored one.
                    if (!state.equals(redirect.getQueryParameter("state"))) {
                        error = "state mismatch";
                    } else if ("access_denied".equals(error)) {
                        return new AuthorizeResponse(null, state, null, null, true);
                    } else if (error == null && code == null) {
                        error = "no code in " + location;
                    }
                    // The code is kept only when no error was found, so a state mismatch drops any
                    // code and no exchange starts. E.g. ?code=abc&state=S with state S yields code
                    // abc.
                    return new AuthorizeResponse(error == null ? code : null, state, error, null, false);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AuthorizeResponse>() {
            @Override
            public void call(AuthorizeResponse response) {
                // Without a code there is nothing to exchange, so the redirect's outcome is
                // reported as it is.
                if (response.code == null) {
                    deliver(response, callback);
                    return;
                }
                // The verifier and state from this call must be passed, since the authorize URL
                // just used was built from them.
                AuthorizeFlow.exchangeTokenByCode(tapConfig, response.code, codeVerifier, state, new AuthorizeResultCallBack() {
                    @Override
                    public void onAuthorizeResult(AuthorizeResponse tokenResponse) {
                        deliver(tokenResponse, callback);
                    }
                });
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Reached by exceptions thrown in call(), such as an I/O failure of the authorize
                // request.
                callback.onError(new AuthorizeException(throwable));
            }
        });
    }

    /**
     * Cancel is checked before token, and a response with neither is reported as an error with its
     * error text.
     */
    private static void deliver(AuthorizeResponse response, AuthorizationCallback callback) {
        if (response.cancel) {
            callback.onCancel();
        } else if (response.token != null) {
            callback.onSuccess(response.token);
        } else {
            callback.onError(new AuthorizeException(response.error));
        }
    }

    /**
     * Source of both the verifier and the state.
     */
    private static String randomString() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        // 32 bytes encode to 43 characters with these flags.
        return Base64.encodeToString(bytes, BASE64_URL);
    }
}
