/*
 * Checks that a class registered with IscServiceManager is reached by the short name "Echo"
 * through service, method and call, for static and instance methods alike. It also checks that
 * every miss or failure surfaces as IscException.
 */
package com.tds.common.isc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class IscServiceManagerTest {

    public static class IscEchoService {
        private int calls;

        public static String twice(String value) {
            return value + value;
        }

        public int count(int step) {
            return calls += step;
        }

        public void fail() {
            throw new IllegalStateException("broken");
        }
    }

    @Test
    public void callsRegisteredServiceByShortName() throws Exception {
        IscServiceManager.register(IscEchoService.class);
        assertEquals("abab", IscServiceManager.service("Echo").method("twice").call("ab"));
        IscServiceManager.service("Echo").method("count").call(2);
        // count keeps its total across lookups: 2 then 3 gives 5, so the same instance serves both
        // calls.
        assertEquals(5, IscServiceManager.service("Echo").method("count").call(3));
    }

    @Test
    public void missingServiceMethodOrFailingCallIsIscException() {
        IscServiceManager.register(IscEchoService.class);
        // The full simple class name is not accepted as a lookup key.
        assertIscException("IscEchoService", "twice", "ab");
        assertIscException("Echo", "absent");
        // Passing an int where twice takes a String must fail too.
        assertIscException("Echo", "twice", 1);
        // An exception thrown inside the method is reported as IscException.
        assertIscException("Echo", "fail");
    }

    private static void assertIscException(String service, String method, Object... args) {
        try {
            IscServiceManager.service(service).method(method).call(args);
            fail(service + "." + method);
        } catch (IscException expected) {
            // expected
        }
    }
}
