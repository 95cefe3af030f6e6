// Stand-in for the OAuth server: the authorize endpoint approves at once (no consent page) for the
// stand-in account and redirects with a code; the token endpoint trades the code and its PKCE
// verifier for a MAC token.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;
import com.tds.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OAuthStub {
    /** kid → mac_key of every token issued. */
    public static final Map<String, String> MAC_KEYS = new ConcurrentHashMap<>();
    // code → {client_id, code_challenge}
    private static final Map<String, String[]> CODES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new Gson();

    private OAuthStub() {
    }

    public static void register(HttpsServer server) {
        server.createContext("/oauth2/v1/authorize", OAuthStub::authorize);
        server.createContext("/oauth2/v1/token", OAuthStub::token);
    }

    private static void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.form(exchange.getRequestURI().getRawQuery());
        String redirect = query.get("redirect_uri");
        if (redirect == null || query.get("client_id") == null) {
            StubServer.reply(exchange, 400, failure("invalid_request", "client_id and redirect_uri are required"));
            return;
        }
        String result = "error=invalid_request";
        if ("code".equals(query.get("response_type")) && "S256".equals(query.get("code_challenge_method"))
                && query.get("code_challenge") != null) {
            String code = random(16);
            CODES.put(code, new String[]{query.get("client_id"), query.get("code_challenge")});
            result = "code=" + code;
        }
        if (query.get("state") != null) {
            result += "&state=" + URLEncoder.encode(query.get("state"), StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Location", redirect + "?" + result);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = StubServer.form(StubServer.body(exchange));
        String[] issued = form.get("code") == null ? null : CODES.remove(form.get("code"));
        String error = null;
        // The token request's redirect_uri is never compared with the one given at authorize, a
        // check RFC 6749 requires of the server whenever the authorize request carried one.
        if (!"authorization_code".equals(form.get("grant_type"))) {
            error = "grant_type must be authorization_code";
        } else if (issued == null) {
            error = "unknown or used code";
        } else if (!issued[0].equals(form.get("client_id"))) {
            error = "client_id does not match the code";
        } else if (!issued[1].equals(challenge(form.get("code_verifier")))) {
            error = "code_verifier does not match the code_challenge";
        }
        if (error != null) {
            StubServer.reply(exchange, 400, failure("invalid_grant", error));
            return;
        }
        Map<String, String> token = new LinkedHashMap<>();
        token.put("kid", random(12));
        token.put("access_token", random(24));
        token.put("token_type", "mac");
        token.put("mac_key", random(24));
        token.put("mac_algorithm", "hmac-sha-1");
        MAC_KEYS.put(token.get("kid"), token.get("mac_key"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("data", token);
        StubServer.reply(exchange, 200, GSON.toJson(answer));
    }

    private static String challenge(String verifier) {
        if (verifier == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String failure(String code, String msg) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("code", code);
        data.put("msg", msg);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", false);
        answer.put("data", data);
        return GSON.toJson(answer);
    }

    private static String random(int bytes) {
        byte[] value = new byte[bytes];
        RANDOM.nextBytes(value);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value);
    }
}
