/*
 * Process-wide registry that TdsApiClient users look up by name, such as "tap_common_open_api".
 */
package com.tds.common.net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The TdsApiClients of the SDK, by name.
 */
public class Skynet {
    private static final Skynet INSTANCE = new Skynet();
    private final Map<String, TdsApiClient> clients = new ConcurrentHashMap<>();

    public static Skynet getInstance() {
        return INSTANCE;
    }

    public void registerTdsApiClient(String name, TdsApiClient client) {
        // Registering a name again replaces its client.
        clients.put(name, client);
    }

    public TdsApiClient getTdsApiClient(String name) {
        // Returns null for a name never registered.
        return clients.get(name);
    }
}
