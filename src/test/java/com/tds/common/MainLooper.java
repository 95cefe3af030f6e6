/*
 * Gives tests one polling wait: each pass idles Robolectric's main looper so that posted callbacks
 * run, then asks the probe, sleeping 5 ms between passes.
 */
package com.tds.common;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** The tests' wait for results that arrive on the main thread. */
public final class MainLooper {
    private MainLooper() {
    }

    /** Runs the main looper until the probe gives a value; fails after 15 s. */
    public static <T> T await(Callable<T> probe) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            // Idling runs every task posted so far, including ones posted from other threads since
            // the last pass.
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.call();
            if (value != null) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }
}
