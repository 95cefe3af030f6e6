package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;
import com.tds.gson.JsonElement;
import com.tds.gson.JsonObject;
import com.tds.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * Stand-in for the anti-addiction service and its standalone-switch host. The game's config, rules
 * and prompts come from stubs/data/antiaddiction.json, the identity private key from
 * stubs/data/antiaddiction_private_key.txt. Identity, play time and pay totals are kept per user in
 * memory. Answers are {"success":…,"data":…}; a refusal's data is {code, msg}.
 */
public final class AntiAddictionStub {
    /** One-time code issued by the open API → {name, idCard}. */
    public static final Map<String, String[]> TAP_CODES = new ConcurrentHashMap<>();
    private static final JsonObject DATA = JsonParser.parseString(read("stubs/data/antiaddiction.json")).getAsJsonObject();
    public static final JsonObject CONFIG = DATA.getAsJsonObject("config");
    /** The play rules (child_protected_config) the play check and the common config use. */
    public static final JsonObject RULES = CONFIG.getAsJsonObject("child_protected_config");
    private static final Map<String, User> USERS = new ConcurrentHashMap<>();
    private static final Map<String, User> TOKENS = new ConcurrentHashMap<>();

    private static final class User {
        final String id;
        int state = 2;
        String token = "";
        int ageLimit = -1;
        boolean record;
        final Map<String, Long> totals = new ConcurrentHashMap<>();

        User(String id) {
            this.id = id;
        }
    }

    private static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private AntiAddictionStub() {
    }

    public static void register(HttpsServer server) {
        server.createContext("/anti-addiction/", exchange -> {
            JsonObject answer = new JsonObject();
            try {
                answer.add("data", handle(exchange));
                answer.addProperty("success", true);
            } catch (Exception e) {
                JsonObject error = new JsonObject();
                error.addProperty("code", e instanceof Refusal ? ((Refusal) e).code : 500);
                error.addProperty("msg", String.valueOf(e.getMessage()));
                answer.add("data", error);
                answer.addProperty("success", false);
            }
            StubServer.reply(exchange, 200, answer.toString());
        });
    }

    private static JsonElement handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring("/anti-addiction/v1/".length());
        Map<String, String> query = StubServer.form(exchange.getRequestURI().getRawQuery());
        String body = StubServer.body(exchange);
        String client = query.get("client_id");
        JsonObject out = new JsonObject();
        switch (path) {
            case "config":
                return CONFIG;
            case "standalone-switch":
                out.add("stand_alone_mode", DATA.get("stand_alone_mode"));
                return out;
            case "server-time":
                out.addProperty("timestamp", System.currentTimeMillis() / 1000);
                return out;
            case "identify/state":
                String key = client + "/" + query.get("user_id");
                return state(USERS.getOrDefault(key, new User(key)));
            case "identify/manual": {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                        Base64.getDecoder().decode(read("stubs/data/antiaddiction_private_key.txt").trim()))));
                String data = JsonParser.parseString(body).getAsJsonObject().get("data").getAsString();
                JsonObject identity;
                try {
                    identity = JsonParser.parseString(new String(cipher.doFinal(Base64.getDecoder().decode(data)),
                            StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (Exception e) {
                    throw new Refusal(400, "identity data can't be decrypted");
                }
                return identify(client + "/" + query.get("user_id"), identity.get("name").getAsString(),
                        identity.get("id_card").getAsString());
            }
            case "identify/tap": {
                Map<String, String> form = StubServer.form(body);
                String[] identity = TAP_CODES.remove(String.valueOf(form.get("code")));
                if (identity == null) {
                    throw new Refusal(400, "unknown or used code");
                }
                return identify(form.get("client_id") + "/" + form.get("user_id"), identity[0], identity[1]);
            }
            default:
                if (!path.matches("play/check|pay/check|pay/submit")) {
                    throw new Refusal(404, "no such endpoint: " + path);
                }
        }
        User user = TOKENS.get(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
        String userId = path.equals("play/check") ? StubServer.form(body).get("user_id") : query.get("user_id");
        if (user == null || !user.id.endsWith("/" + userId)) {
            throw new Refusal(401, "invalid anti-addiction token");
        }
        if (path.equals("play/check")) {
            return play(user, Long.parseLong(StubServer.form(body).getOrDefault("play_duration", "0")));
        }
        return pay(user, JsonParser.parseString(body).getAsJsonObject().get("amount").getAsLong(), path.equals("pay/submit"));
    }

    private static JsonObject identify(String key, String name, String idCard) {
        User user = USERS.computeIfAbsent(key, User::new);
        // The name is only tested for being non-blank and is never matched to the ID number,
        // whereas the real anti-addiction service checks the name and number pair against the
        // national real-name records.
        int ageLimit = name.trim().isEmpty() ? -1 : ageLimit(idCard);
        TOKENS.remove(user.token);
        if (ageLimit >= 0) {
            user.token = UUID.randomUUID().toString();
            user.ageLimit = ageLimit;
            TOKENS.put(user.token, user);
        }
        user.state = ageLimit >= 0 ? 0 : 2;
        user.record = true;
        return state(user);
    }

    private static JsonObject state(User user) {
        JsonObject out = new JsonObject();
        out.addProperty("status", user.state);
        out.addProperty("anti_addiction_token", user.state == 0 ? user.token : "");
        out.addProperty("has_auth_record", user.record);
        out.addProperty("age_limit", user.state == 0 ? user.ageLimit : -1);
        return out;
    }

    /** GB 11643: 17 digits, check digit, real birth date not in the future → 0/8/16/18, else -1. */
    private static int ageLimit(String id) {
        id = id.toUpperCase();
        if (!id.matches("\\d{17}[\\dX]")) {
            return -1;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        LocalDate birth;
        try {
            birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (Exception e) {
            return -1;
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17) || birth.isAfter(LocalDate.now())) {
            return -1;
        }
        int age = birth.until(LocalDate.now()).getYears();
        return age < 8 ? 0 : age < 16 ? 8 : age < 18 ? 16 : 18;
    }

    /** Adults unrestricted; minors by the night window and today's limit against the time played. */
    private static JsonObject play(User user, long duration) {
        LocalDateTime now = LocalDateTime.now();
        String today = now.toLocalDate().toString();
        long played = user.totals.merge("play " + today, duration, Long::sum);
        JsonObject out = new JsonObject();
        out.addProperty("cost_time", played);
        if (user.ageLimit == 18) {
            out.addProperty("restrict_type", 0);
            out.addProperty("remain_time", 0);
            return out;
        }
        boolean holiday = CONFIG.getAsJsonArray("holiday").toString().contains("\"" + today + "\"");
        long left = RULES.get(holiday ? "child_holiday_time_limit" : "child_common_time_limit").getAsLong() - played;
        int time = now.toLocalTime().toSecondOfDay();
        int start = seconds(RULES.get("night_strict_start").getAsString());
        int end = seconds(RULES.get("night_strict_end").getAsString());
        boolean night = start < end ? time >= start && time < end : start > end && (time >= start || time < end);
        long untilNight = start == end ? Long.MAX_VALUE : (start - time + 86400) % 86400;
        int restrict = night || untilNight < left ? 1 : 2;
        long remain = night || left <= 0 ? 0 : Math.min(left, untilNight);
        int prompt = night ? 5 : left <= 0 ? 6 : untilNight < left ? 1 : 2;
        out.addProperty("restrict_type", restrict);
        out.addProperty("remain_time", remain);
        for (JsonElement group : CONFIG.getAsJsonObject("ui_config").getAsJsonArray("health_reminder_words")) {
            if (group.getAsJsonObject().get("type").getAsInt() == prompt) {
                JsonObject tip = group.getAsJsonObject().getAsJsonArray("tips").get(0).getAsJsonObject();
                out.add("title", tip.get("title"));
                out.addProperty("description", tip.get("description").getAsString()
                        .replace("#{minutes}#", String.valueOf((remain + 59) / 60)));
            }
        }
        return out;
    }

    private static int seconds(String clock) {
        String[] parts = clock.split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60;
    }

    /** Under 8: nothing; 8–15: 50 yuan a payment, 200 a month; 16–17: 100 and 400 (amounts in fen). */
    private static JsonObject pay(User user, long amount, boolean submit) {
        String month = "pay " + LocalDate.now().toString().substring(0, 7);
        JsonObject out = new JsonObject();
        if (submit) {
            user.totals.merge(month, amount, Long::sum);
            return out;
        }
        long single = user.ageLimit == 8 ? 5000 : 10000;
        long paid = user.totals.getOrDefault(month, 0L);
        String refusal = user.ageLimit == 18 ? null
                : user.ageLimit < 8 ? "根据国家相关规定，未满 8 周岁的用户无法充值。"
                : amount > single ? "根据国家相关规定，您单次充值不能超过 " + single / 100 + " 元。"
                : paid + amount > single * 4 ? "根据国家相关规定，您本月充值不能超过 " + single * 4 / 100 + " 元。"
                : null;
        out.addProperty("status", refusal == null);
        if (refusal != null) {
            out.addProperty("title", "健康消费提示");
            out.addProperty("description", refusal);
        }
        return out;
    }

    private static String read(String file) {
        try {
            return Files.readString(Path.of(file));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
