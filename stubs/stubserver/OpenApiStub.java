/*
 * Stand-in for the open API's real-name endpoint: /account/idcard/v1 checks the MAC Authorization
 * of a token the OAuth stand-in issued and answers a one-time code for the stand-in account's
 * real-name record (stubs/data/openapi_realname.json), which the anti-addiction stand-in resolves.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;
import com.tds.gson.JsonObject;
import com.tds.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class OpenApiStub {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private OpenApiStub() {
    }

    public static void register(HttpsServer server) {
        server.createContext("/account/idcard/v1", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!macValid(exchange)) {
                    StubServer.reply(exchange, 401,
                            "{\"success\":false,\"data\":{\"code\":401,\"msg\":\"invalid MAC authorization\"}}");
                    return;
                }
                JsonObject record = JsonParser.parseString(
                        Files.readString(Path.of("stubs/data/openapi_realname.json"))).getAsJsonObject();
                String code = new BigInteger(128, RANDOM).toString(36);
                AntiAddictionStub.TAP_CODES.put(code, new String[]{
                        record.get("name").getAsString(), record.get("id_card").getAsString()});
                StubServer.reply(exchange, 200, "{\"success\":true,\"data\":{\"code\":\"" + code + "\"}}");
            }
        });
    }

    /** Recomputes the HMAC-SHA1 over ts, nonce, method, path with query, host and port. */
    private static boolean macValid(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("MAC ")) {
            return false;
        }
        Map<String, String> params = new HashMap<>();
        Matcher matcher = PARAM.matcher(header);
        while (matcher.find()) {
            params.put(matcher.group(1), matcher.group(2));
        }
        String macKey = params.get("id") == null ? null : OAuthStub.MAC_KEYS.get(params.get("id"));
        if (macKey == null || params.get("mac") == null) {
            return false;
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        int colon = host == null ? -1 : host.indexOf(':');
        String port = colon < 0 ? String.valueOf(exchange.getLocalAddress().getPort()) : host.substring(colon + 1);
        String uri = exchange.getRequestURI().getRawPath()
                + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
        // Only the mac itself is checked: ts is not compared with the clock, a nonce may repeat,
        // and the ext line is always left empty. The OAuth HTTP MAC scheme instead puts the
        // header's ext into the signed string and has the server refuse stale timestamps and
        // reused nonces.
        String base = params.get("ts") + "\n" + params.get("nonce") + "\n" + exchange.getRequestMethod() + "\n"
                + uri + "\n" + (colon < 0 ? host : host.substring(0, colon)) + "\n" + port + "\n\n";
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(macKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] expected = mac.doFinal(base.getBytes(StandardCharsets.UTF_8));
            return MessageDigest.isEqual(expected, Base64.getDecoder().decode(params.get("mac")));
        } catch (Exception e) {
            return false;
        }
    }
}
