/*
 * Keeps a process-wide map from key to configured Retrofit. A Retrofit must be registered under a
 * key before getService is called for it, or the lookup throws IllegalStateException.
 */
package com.tapsdk.antiaddiction.skynet;

import com.tapsdk.antiaddiction.skynet.retrofit2.Retrofit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Retrofits by key; services are created from them on each lookup.
 */
public class Skynet {
    public static final String RETROFIT_FOR_ANTI_ADDICTION = "retrofit_for_anti_addiction";
    public static final String RETROFIT_FOR_TAPTAP_OPEN_SERVICE = "retrofit_for_taptap_open_service";

    private static final Skynet INSTANCE = new Skynet();

    /**
     * ConcurrentHashMap lets registration and lookups run on different threads; a null key or
     * Retrofit is refused with NullPointerException.
     */
    private final Map<String, Retrofit> retrofits = new ConcurrentHashMap<>();

    public static Skynet getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces any Retrofit registered before under the key.
     */
    public void registerRetrofit(String key, Retrofit retrofit) {
        retrofits.put(key, retrofit);
    }

    public static <T> T getService(String key, Class<T> service) {
        Retrofit retrofit = INSTANCE.retrofits.get(key);
        if (retrofit == null) {
            throw new IllegalStateException("no Retrofit registered as " + key);
        }
        // A new proxy is made per call, so a later re-registration takes effect on the next
        // lookup.
        return retrofit.create(service);
    }
}
