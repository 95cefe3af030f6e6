/*
 * Builds the headers that open-service calls carry. One is a User-Agent naming the Android release
 * and device model. The other is an Authorization value in MAC form, which proves the caller holds
 * the login token's key without sending the key itself.
 */
package com.tapsdk.antiaddictionui;

import android.os.Build;
import android.util.Base64;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Headers of the open-service calls: the User-Agent and the MAC Authorization of the login token.
 */
public class TapTapSignUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getUA() {
        return "AntiAddictionUI/1.0 (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * MAC id="kid",ts="seconds",nonce="random",mac="base64 HMAC-SHA1 with the mac key" over
     * ts, nonce, method, path with query, host and port, each followed by a new line, and a
     * final empty line.
     */
    public static String getAuthorization(String url, String method, String kid, String macKey) {
        try {
            URL u = new URL(url);
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            // Masking clears the sign bit, so the nonce is a non-negative base-36 number of at
            // most 13 characters.
            String nonce = Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36);
            // An explicit port wins; otherwise the scheme's default is signed, e.g. 443 for an
            // https URL without a port. getFile keeps the query, so a path /p with query a=1 is
            // signed as /p?a=1.
            int port = u.getPort() == -1 ? u.getDefaultPort() : u.getPort();
            String base = ts + "\n" + nonce + "\n" + method.toUpperCase(Locale.ROOT) + "\n" + u.getFile()
                    + "\n" + u.getHost() + "\n" + port + "\n\n";
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(macKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String sign = Base64.encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            return "MAC id=\"" + kid + "\",ts=\"" + ts + "\",nonce=\"" + nonce + "\",mac=\"" + sign + "\"";
        } catch (Exception e) {
            // Any failure, such as a malformed URL or a missing HMAC-SHA1 provider, surfaces as an
            // IllegalArgumentException that wraps the cause.
            throw new IllegalArgumentException(e);
        }
    }
}
