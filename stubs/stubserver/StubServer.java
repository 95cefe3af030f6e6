package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for every server the SDK calls (OAuth, the open API, the tracker's log store and the
 * anti-addiction service). One HTTPS server on 127.0.0.1:443 with the self-signed certificate in
 * stubs/tls.p12; stubs/hosts maps the host names the code uses to this address. Each area adds its
 * endpoints in its own class. Run alone: see the README.
 */
public final class StubServer {
    private static HttpsServer server;

    private StubServer() {
    }

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized HttpsServer start() throws Exception {
        if (server != null) {
            return server;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/tls.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        // The address is the one stubs/hosts gives the host names, so that file alone moves it.
        String address = Files.readString(Path.of("stubs/hosts")).trim().split("\\s+")[0];
        HttpsServer created = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        created.setHttpsConfigurator(new HttpsConfigurator(ctx));
        // areas: each registers its endpoints here
        AntiAddictionStub.register(created);
        OAuthStub.register(created);
        TrackerStub.register(created);
        OpenApiStub.register(created);
        created.start();
        server = created;
        return server;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server listening on " + server.getAddress());
    }

    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** Decodes a form-encoded body or a query string. */
    public static Map<String, String> form(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    public static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
