/*
 * Wraps the two payment calls of the anti-addiction API, one checking an amount before payment and
 * one reporting a completed payment. Each method rejects a negative amount with an error
 * Observable before any network work. It then fetches the API service from Skynet, builds the
 * request body from the amount and currency, and returns the API's Observable, passing the token
 * and user identifier through unchanged.
 */
package com.tapsdk.antiaddiction.models;

import com.tapsdk.antiaddiction.entities.request.PayRequestParams;
import com.tapsdk.antiaddiction.entities.response.CheckPayResult;
import com.tapsdk.antiaddiction.entities.response.SubmitPayResult;
import com.tapsdk.antiaddiction.reactor.Observable;
import com.tapsdk.antiaddiction.rest.api.AntiAddictionApi;
import com.tapsdk.antiaddiction.skynet.Skynet;

public class PaymentModel {

    public Observable<CheckPayResult> checkPay(long amount, String currency,
                                                String token, String userIdentifier) {
        // Zero passes this guard, and only values below zero, such as -1, short-circuit.
        if (amount < 0) {
            return Observable.error(new Throwable("The amount cannot be negative"));
        }
        AntiAddictionApi antiAddictionApi = Skynet.getService(Skynet.RETROFIT_FOR_ANTI_ADDICTION,
                AntiAddictionApi.class);
        PayRequestParams payRequestParams = new PayRequestParams(amount, currency);
        return antiAddictionApi.checkPay(payRequestParams, token, userIdentifier);
    }

    public Observable<SubmitPayResult> paySuccess(long amount, String currency,
                                                        String token, String userIdentifier) {
        // This is the same guard as in checkPay, so a negative amount never reaches the submit
        // endpoint.
        if (amount < 0) {
            return Observable.error(new Throwable("The amount cannot be negative"));
        }
        AntiAddictionApi antiAddictionApi = Skynet.getService(Skynet.RETROFIT_FOR_ANTI_ADDICTION,
                AntiAddictionApi.class);
        PayRequestParams payRequestParams = new PayRequestParams(amount, currency);
        return antiAddictionApi.submitPayResult(payRequestParams, token, userIdentifier);
    }
}
