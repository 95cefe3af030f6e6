/*
 * Process-wide registry that maps each tracker type to a random UUID session id. It is backed by a
 * concurrent map, so types can be registered, read and removed from any thread.
 */
package com.tds.common.tracker.session;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * One session id per tracker type while that session is registered. Registering again keeps the
 * open session's id.
 */
public class SessionIdManager {
    private static final SessionIdManager INSTANCE = new SessionIdManager();
    private final ConcurrentMap<Integer, String> sessions = new ConcurrentHashMap<>();

    public static SessionIdManager getInstance() {
        return INSTANCE;
    }

    public void registerSession(int type) {
        sessions.putIfAbsent(type, UUID.randomUUID().toString());
    }

    public String getSessionId(int type) {
        String id = sessions.get(type);
        // An unknown or removed type gives an empty string rather than null.
        return id == null ? "" : id;
    }

    public void unRegisterSession(int type) {
        // After removal, the next registerSession for this type creates a new id.
        sessions.remove(type);
    }
}
