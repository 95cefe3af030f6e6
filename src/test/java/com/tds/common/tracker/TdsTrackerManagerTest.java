/*
 * Registers a type-0 tracker whose uploads reach TrackerStub.LOGS and tracks one event under a
 * fresh login session. It then polls for up to 10 s until a log with that session id arrives and
 * checks the fields that log carries.
 */
package com.tds.common.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.tds.common.tracker.model.LoginModel;
import com.tds.common.tracker.model.PageModel;
import com.tds.common.tracker.session.SessionIdManager;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import stubserver.TrackerStub;

@RunWith(RobolectricTestRunner.class)
public class TdsTrackerManagerTest {

    @Test
    public void trackedEventReachesLogStoreWithSessionId() throws Exception {
        StubServer.start();
        TdsTrackerManager.registerTracker(new TdsTrackerConfig.Builder().withTrackerType(0).withAccessKeyId("client-2")
                .withAccessKeySecret("secret").withEndPoint("openlog.taptap.com").withProjectName("tds")
                .withLogStore("sdk-user-event").withSdkVersion(31604001).withSdkVersionName("3.16.4")
                .build(RuntimeEnvironment.getApplication()));
        SessionIdManager.getInstance().registerSession(1);
        // The event stores this id string, so it keeps the id after the session is unregistered
        // below.
        String session = SessionIdManager.getInstance().getSessionId(1);
        // type 5 has no tracker: nothing may arrive for it
        TdsTrackerManager.getInstance().withTrackerType(5).withTrackerEvent(event("unregistered", session)).track();
        TdsTrackerManager.getInstance().withTrackerType(0).withTrackerEvent(event("start", session)).track();
        SessionIdManager.getInstance().unRegisterSession(1);
        // Unregistering clears the id to an empty string rather than null.
        assertEquals("", SessionIdManager.getInstance().getSessionId(1));

        Map<String, String> log = null;
        long deadline = System.currentTimeMillis() + 10000;
        while (log == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            // Iterates a copy so the stub can keep adding logs during the loop; the last match
            // wins.
            for (Map<String, String> received : new ArrayList<>(TrackerStub.LOGS)) {
                if (session.equals(received.get("login_session_id"))) {
                    log = received;
                }
            }
        }
        assertNotNull(log);
        assertEquals("start", log.get("login_action"));
        // The page and login models arrive flattened into one map of fields.
        assertEquals("page_game", log.get("page_id"));
        assertEquals("client-2", log.get("client_id"));
        // The SDK version arrives as a string, as every log value does.
        assertEquals("31604001", log.get("sdk_version"));
        assertNotNull(log.get("device_id"));
        // A log with no error set carries no login_error_msg key at all.
        assertFalse(log.containsKey("login_error_msg"));
    }

    private static TdsTrackerManager.TrackerEvent event(String action, String session) {
        return new TdsTrackerManager.TrackerEvent().withPageModel(new PageModel().withPageId("page_game"))
                .withLoginModel(new LoginModel().withLoginAction(action).withLoginSessionId(session));
    }
}
