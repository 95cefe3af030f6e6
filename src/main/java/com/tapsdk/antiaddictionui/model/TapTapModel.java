/*
 * Fetches the login account's real-name code through the Retrofit registered under the
 * open-service key. That key must be registered in Skynet first, or the fetch call itself throws
 * IllegalStateException. The static token is shared by the whole process.
 */
package com.tapsdk.antiaddictionui.model;

import com.tapsdk.antiaddiction.reactor.Observable;
import com.tapsdk.antiaddiction.skynet.Skynet;
import com.tapsdk.antiaddiction.skynet.retrofit2.http.GET;
import com.tapsdk.antiaddiction.skynet.retrofit2.http.Query;
import com.tapsdk.antiaddictionui.entities.response.TapTapIdentifyInfoResult;
import com.tds.common.entities.AccessToken;

/**
 * Calls of the open service, signed with the login token kept here.
 */
public class TapTapModel {

    /**
     * The token of the last authorization; its empty placeholder makes the signing
     * interceptor refuse to send.
     */
    public static AccessToken accessToken = new AccessToken("");

    public Observable<TapTapIdentifyInfoResult> fetchTapTapIdentifyInfo(String clientId) {
        return Skynet.getService(Skynet.RETROFIT_FOR_TAPTAP_OPEN_SERVICE, OpenApi.class)
                .fetchIdentifyInfo(clientId);
    }

    /**
     * Package-private; its path resolves against the base of the open-service Retrofit.
     */
    interface OpenApi {

        @GET("account/idcard/v1")
        Observable<TapTapIdentifyInfoResult> fetchIdentifyInfo(@Query("client_id") String clientId);
    }
}
