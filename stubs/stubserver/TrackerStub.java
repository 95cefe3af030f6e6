// Stand-in for the tracker's log store: keeps and prints every log the SDK sends to
// /logstores/<logStore>/track, after checking that it is signed for the log's client_id.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;
import com.tds.gson.Gson;
import com.tds.gson.JsonParseException;
import com.tds.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class TrackerStub {
    /** Every log received, one flat map each. */
    public static final List<Map<String, String>> LOGS = Collections.synchronizedList(new ArrayList<>());
    private static final Type LOG_TYPE = new TypeToken<Map<String, String>>() { }.getType();

    private TrackerStub() {
    }

    public static void register(HttpsServer server) {
        server.createContext("/logstores/", TrackerStub::track);
    }

    private static void track(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = StubServer.body(exchange);
        if (!"POST".equals(exchange.getRequestMethod()) || !path.endsWith("/track")) {
            StubServer.reply(exchange, 404, "{\"success\":false}");
            return;
        }
        Map<String, String> log;
        try {
            log = new Gson().fromJson(body, LOG_TYPE);
        } catch (JsonParseException e) {
            log = null;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (log == null || auth == null || !auth.startsWith("TDS " + log.get("client_id") + ":")) {
            StubServer.reply(exchange, 400, "{\"success\":false}");
            return;
        }
        LOGS.add(log);
        System.out.println("log " + exchange.getRequestHeaders().getFirst("Host") + path + " " + body);
        StubServer.reply(exchange, 200, "{\"success\":true}");
    }
}
