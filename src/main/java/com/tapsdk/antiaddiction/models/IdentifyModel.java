/*
 * Identifies players with the service, either from a login-app authorization code or by a name and
 * ID number sent RSA-encrypted, and fetches a player's existing state. When the service is
 * unreachable in standalone mode, manual identification falls back to checking the ID number on
 * the device with ageLimitOf. That answer carries STANDALONE_TOKEN, which makes AntiAddictionKit
 * run later play checks on the device. identifyState builds these local answers in the same
 * IdentifyState form the service returns.
 */
package com.tapsdk.antiaddiction.models;

import android.util.Base64;

import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.entities.request.IdentifyManuallyRequestParams;
import com.tapsdk.antiaddiction.entities.response.IdentifyState;
import com.tapsdk.antiaddiction.reactor.Observable;
import com.tapsdk.antiaddiction.reactor.functions.Func1;
import com.tapsdk.antiaddiction.rest.api.AntiAddictionApi;
import com.tapsdk.antiaddiction.skynet.Skynet;
import com.tapsdk.antiaddiction.skynet.exceptions.AntiServerException;
import com.tds.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;

public class IdentifyModel {
    /**
     * Marks a token issued on the device; AntiAddictionKit compares tokens against it to skip the
     * service.
     */
    public static final String STANDALONE_TOKEN = "standalone_anti_addiction_token";

    /** identifyState of a user who did not pass identification. */
    public static final int STATE_NOT_PASSED = 2;

    /** X.509 RSA public key (base64) the service's private key matches. */
    private static volatile String identifyPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAomVZO/BvBZdq2x70rXqZW+ecS2axBu8GNs9TQ7gvQzZA/M/BCXNoBMvYEQ4G1jAOdY09lcByb9d51c5zuO0Y+A8FPACMGet6qXuf0fKSofPxCQmJf4kYaNxSsstn1xIlFA8drE8yqQ9SNO2ufv1tibVORrQ6f9kZy2f/299+XXhqDBhRkZv+tazAVxyIIfjVZc4wW9/f8wEI9dMA6GNaqorv0JBV7EuMKunr5WH+qo5Cvpeaf/nd03CpDh0tPE7OMjEpYxSfVB0lxDQ7poi3+jtLsKKACYbntK5whB1wlAHIG2eTMxqrvEmYfRJa7/sF2Log+UFA7iRWGPDkHIwWjwIDAQAB";

    /**
     * Replaces the key for later identifyManually calls; volatile makes the new value visible to
     * the next call on any thread.
     */
    public static void switchIdentifyPublicKey(String publicKey) {
        identifyPublicKey = publicKey;
    }

    public Observable<IdentifyState> identifyUserFromTapTap(String clientId, String userIdentifier,
                                                           String code, int isAuthorized) {
        return api().identifyFromTapTap(clientId, userIdentifier, code, isAuthorized);
    }

    /**
     * Sends {name, id_card} RSA-encrypted. When the service can't be reached in standalone mode,
     * the ID number is checked on the device instead.
     */
    public Observable<IdentifyState> identifyManually(String clientId, String userIdentifier,
                                                      final String name, final String idCard) {
        IdentifyManuallyRequestParams params = new IdentifyManuallyRequestParams();
        // Any exception while building the key or encrypting is returned as an error Observable
        // instead of being thrown.
        try {
            JsonObject identity = new JsonObject();
            identity.addProperty("name", name);
            identity.addProperty("id_card", idCard);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(identifyPublicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // NO_WRAP keeps the base64 text on one line.
            params.data = Base64.encodeToString(
                    cipher.doFinal(identity.toString().getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return Observable.error(e);
        }
        return api().identifyManually(clientId, userIdentifier, params)
                .onErrorResumeNext(new Func1<Throwable, Observable<IdentifyState>>() {
                    @Override
                    public Observable<IdentifyState> call(Throwable throwable) {
                        // Only an unreachable service in standalone mode falls back; an error
                        // answered by the service is passed on.
                        if (throwable instanceof AntiServerException || !AntiAddictionKit.isStandalone()) {
                            return Observable.error(throwable);
                        }
                        // A blank name fails without checking the number; otherwise the ID number
                        // decides.
                        int ageLimit = name == null || name.trim().isEmpty() ? -1 : ageLimitOf(idCard);
                        // The local answer is state 0 with the derived age limit, or
                        // STATE_NOT_PASSED with -1. Both carry the standalone token and
                        // hasAuthRecord true.
                        return Observable.just(identifyState(ageLimit < 0 ? STATE_NOT_PASSED : 0,
                                STANDALONE_TOKEN, ageLimit, true));
                    }
                });
    }

    public Observable<IdentifyState> fetchIdentifyState(String clientId, String userIdentifier) {
        return api().fetchIdentifyState(clientId, userIdentifier);
    }

    public static IdentifyState identifyState(int state, String token, int ageLimit, boolean hasAuthRecord) {
        IdentifyState identifyState = new IdentifyState();
        identifyState.identifyState = state;
        identifyState.antiAddictionToken = token;
        identifyState.ageLimit = ageLimit;
        identifyState.hasAuthRecord = hasAuthRecord;
        return identifyState;
    }

    /**
     * Age limit of a GB 11643 ID number: 0 under 8, 8 under 16, 16 under 18, else 18; -1 when the
     * number, its check digit or its birth date is invalid.
     */
    static int ageLimitOf(String idCard) {
        // Exactly 18 characters: 17 digits, then a digit or an X/x check character.
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return -1;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The weight for position i is 2^(17-i) mod 11: 7 for the first digit and 2 for the
            // seventeenth.
            sum += (idCard.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        // sum % 11 indexes the check-character table; the comparison ignores the case of X.
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(idCard.charAt(17))) {
            return -1;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient, so a month of 13 or a day of 32 fails to parse instead of rolling over.
        format.setLenient(false);
        String birth = idCard.substring(6, 14);
        try {
            format.parse(birth);
        } catch (Exception e) {
            return -1;
        }
        // Today in the same yyyyMMdd form, as an int.
        int today = Integer.parseInt(format.format(new Date()));
        int born = Integer.parseInt(birth);
        // A birth date later than today is invalid.
        if (born > today) {
            return -1;
        }
        // Integer division of the yyyyMMdd difference counts completed years: 159999 gives 15, and
        // the next day's 160000 gives 16.
        int age = (today - born) / 10000;
        // Brackets: age 7 gives 0, 15 gives 8, 17 gives 16, and 18 or over gives 18.
        return age < 8 ? 0 : age < 16 ? 8 : age < 18 ? 16 : 18;
    }

    private static AntiAddictionApi api() {
        return Skynet.getService(Skynet.RETROFIT_FOR_ANTI_ADDICTION, AntiAddictionApi.class);
    }
}
