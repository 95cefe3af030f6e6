/*
 * Declares the anti-addiction service's HTTP calls as a Retrofit-style interface. Each method's
 * annotations give the verb, the path and where every argument goes: query string, form field,
 * body object or header. Calls that act for a player pass the token in the Authorization header;
 * config and identity calls go by client and user ids only. All but one return an Observable from
 * the bundled reactive library, and the server-time call returns a Call instead.
 */
package com.tapsdk.antiaddiction.rest.api;

import com.tapsdk.antiaddiction.entities.CheckPlayResult;
import com.tapsdk.antiaddiction.entities.CommonConfig;
import com.tapsdk.antiaddiction.entities.StandAloneConfig;
import com.tapsdk.antiaddiction.entities.request.IdentifyManuallyRequestParams;
import com.tapsdk.antiaddiction.entities.request.PayRequestParams;
import com.tapsdk.antiaddiction.entities.response.CheckPayResult;
import com.tapsdk.antiaddiction.entities.response.IdentifyState;
import com.tapsdk.antiaddiction.entities.response.ServerTime;
import com.tapsdk.antiaddiction.entities.response.SubmitPayResult;
import com.tapsdk.antiaddiction.reactor.Observable;
import com.tapsdk.antiaddiction.skynet.retrofit2.Call;
import com.tapsdk.antiaddiction.skynet.retrofit2.http.Body;
import com.tapsdk.antiaddiction.skynet.retrofit2.http.Field;
import com.tapsdk.antiaddiction.skynet.retrofit2.http.FormUrlEncoded;
import com.tapsdk.antiaddiction.skynet.retrofit2.http.GET;
import com.tapsdk.antiaddiction.skynet.retrofit2.http.Header;
import com.tapsdk.antiaddiction.skynet.retrofit2.http.POST;
import com.tapsdk.antiaddiction.skynet.retrofit2.http.Query;

/**
 * The anti-addiction service (base https://tds-antiaddiction.taptap.com/); the standalone switch
 * is served apart, on its own host. Tokens travel in the Authorization header.
 */
public interface AntiAddictionApi {

    /**
     * Relative paths like this one resolve against the base URL of the Retrofit instance the
     * service is created from.
     */
    @GET("anti-addiction/v1/config")
    Observable<CommonConfig> fetchCommonConfig(@Query("client_id") String clientId);

    /**
     * The absolute URL overrides that base, so this call reaches its own host whatever base the
     * Retrofit has.
     */
    @GET("https://antiaddiction-config.taptap.com/anti-addiction/v1/standalone-switch")
    Observable<StandAloneConfig> fetchStandAloneConfig(@Query("client_id") String clientId);

    @GET("anti-addiction/v1/identify/state")
    Observable<IdentifyState> fetchIdentifyState(@Query("client_id") String clientId,
                                                 @Query("user_id") String userIdentifier);

    /**
     * Client and user ids travel in the query string, while the identity details travel as the
     * request body.
     */
    @POST("anti-addiction/v1/identify/manual")
    Observable<IdentifyState> identifyManually(@Query("client_id") String clientId,
                                               @Query("user_id") String userIdentifier,
                                               @Body IdentifyManuallyRequestParams params);

    /**
     * Form-encoded, so every argument becomes a body field, and isAuthorized goes out as a number.
     */
    @FormUrlEncoded
    @POST("anti-addiction/v1/identify/tap")
    Observable<IdentifyState> identifyFromTapTap(@Field("client_id") String clientId,
                                                 @Field("user_id") String userIdentifier,
                                                 @Field("code") String code,
                                                 @Field("is_authorized") int isAuthorized);

    /**
     * playDuration: seconds played since the previous check.
     */
    @FormUrlEncoded
    @POST("anti-addiction/v1/play/check")
    Observable<CheckPlayResult> checkPlay(@Header("Authorization") String token,
                                          @Field("user_id") String userIdentifier,
                                          @Field("play_duration") long playDuration);

    /**
     * Unlike checkPlay, the payment calls send their parameters as a body object and the user id
     * in the query.
     */
    @POST("anti-addiction/v1/pay/check")
    Observable<CheckPayResult> checkPay(@Body PayRequestParams params, @Header("Authorization") String token,
                                        @Query("user_id") String userIdentifier);

    /**
     * Takes the same PayRequestParams type, header and query as checkPay.
     */
    @POST("anti-addiction/v1/pay/submit")
    Observable<SubmitPayResult> submitPayResult(@Body PayRequestParams params,
                                                @Header("Authorization") String token,
                                                @Query("user_id") String userIdentifier);

    /**
     * Returns a Call rather than an Observable, so a caller can execute it on its own thread and
     * block for the answer.
     */
    @GET("anti-addiction/v1/server-time")
    Call<ServerTime> fetchServerTimeSync();
}
