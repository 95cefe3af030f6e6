/*
 * Turns a TrackerEvent into a JSON log and posts it to the tracker registered for the event's
 * type. registerTracker fills a static type-to-config map, and this must happen before track, or
 * the log is dropped with a warning. Each withTrackerType call creates a fresh manager that holds
 * that type, and withTrackerEvent adds one event to it. track then builds the body, signs those
 * exact bytes with the config's secret and posts them asynchronously on one shared OkHttp client.
 */
package com.tds.common.tracker;

import android.util.Base64;

import com.tapsdk.antiaddiction.skynet.okhttp3.Call;
import com.tapsdk.antiaddiction.skynet.okhttp3.Callback;
import com.tapsdk.antiaddiction.skynet.okhttp3.MediaType;
import com.tapsdk.antiaddiction.skynet.okhttp3.OkHttpClient;
import com.tapsdk.antiaddiction.skynet.okhttp3.Request;
import com.tapsdk.antiaddiction.skynet.okhttp3.RequestBody;
import com.tapsdk.antiaddiction.skynet.okhttp3.Response;
import com.tds.common.log.Logger;
import com.tds.common.tracker.model.LoginModel;
import com.tds.common.tracker.model.PageModel;
import com.tds.common.tracker.model.UserModel;
import com.tds.common.utils.GUIDHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Sends tracker events as logs to the log store of the tracker registered for their type:
 * getInstance().withTrackerType(type).withTrackerEvent(event).track(). Each log is one JSON object
 * of the event's fields, signed with the tracker's access key (HMAC-SHA1 of the body).
 */
public class TdsTrackerManager {
    /**
     * Carries type -1, so calling track on it directly finds a tracker only if one was registered
     * under -1.
     */
    private static final TdsTrackerManager INSTANCE = new TdsTrackerManager(-1);
    /**
     * Keyed by trackerType: a second config with the same type replaces the first, and the
     * concurrent map lets registration and lookups happen on different threads.
     */
    private static final Map<Integer, TdsTrackerConfig> TRACKERS = new ConcurrentHashMap<>();
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private final int trackerType;
    /**
     * Set per instance by withTrackerEvent; while it is null, track only warns.
     */
    private TrackerEvent event;

    private TdsTrackerManager(int trackerType) {
        this.trackerType = trackerType;
    }

    public static void registerTracker(TdsTrackerConfig config) {
        TRACKERS.put(config.trackerType, config);
    }

    public static TdsTrackerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts one log of that type; the shared instance itself is left unchanged.
     */
    public TdsTrackerManager withTrackerType(int trackerType) {
        return new TdsTrackerManager(trackerType);
    }

    public TdsTrackerManager withTrackerEvent(TrackerEvent event) {
        this.event = event;
        return this;
    }

    /**
     * Sends the log off the main thread. Nothing is sent for a type with no tracker, and a
     * failure is only logged.
     */
    public void track() {
        TdsTrackerConfig config = TRACKERS.get(trackerType);
        if (config == null || event == null) {
            Logger.getCommonLogger().w("no tracker for type " + trackerType);
            return;
        }
        try {
            // The same byte array is both signed and sent, so the signature is computed over
            // exactly the body the server receives.
            byte[] body = event.toLog(config).toString().getBytes(StandardCharsets.UTF_8);
            Mac mac = Mac.getInstance("HmacSHA1");
            // A null accessKeySecret throws here and is caught below, so nothing is sent.
            mac.init(new SecretKeySpec(config.accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // NO_WRAP keeps the Base64 text on one line, as a header value must be.
            String signature = Base64.encodeToString(mac.doFinal(body), Base64.NO_WRAP);
            Request request = new Request.Builder().url(config.trackUrl())
                    .header("Authorization", "TDS " + config.accessKeyId + ":" + signature)
                    .post(RequestBody.create(JSON, body)).build();
            // enqueue returns at once and the callbacks run later on OkHttp's threads, so track
            // never waits on the network.
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.getCommonLogger().e("track failed: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (!response.isSuccessful()) {
                        Logger.getCommonLogger().e("track failed: HTTP " + response.code());
                    }
                    // Closing the response releases its body and connection on success and on
                    // failure alike.
                    response.close();
                }
            });
        } catch (Exception e) {
            // Catches anything thrown while building, signing or creating the request, so track
            // never throws to its caller.
            Logger.getCommonLogger().e("track failed: " + e);
        }
    }

    public static class TrackerEvent {
        private PageModel pageModel;
        private LoginModel loginModel;
        private UserModel meModel;

        public TrackerEvent withPageModel(PageModel pageModel) {
            this.pageModel = pageModel;
            return this;
        }

        public TrackerEvent withLoginModel(LoginModel loginModel) {
            this.loginModel = loginModel;
            return this;
        }

        public TrackerEvent withMeModel(UserModel meModel) {
            this.meModel = meModel;
            return this;
        }

        // Null fields are left out (JSONObject.put drops a null value).
        private JSONObject toLog(TdsTrackerConfig config) throws Exception {
            // The models' fields go in first and the four common fields are put last. For example,
            // an event with only a PageModel yields page_id, page_name and page_action plus
            // client_id, sdk_version, sdk_version_name and device_id.
            JSONObject log = new JSONObject();
            if (pageModel != null) {
                log.put("page_id", pageModel.pageId).put("page_name", pageModel.pageName)
                        .put("page_action", pageModel.pageAction);
            }
            if (loginModel != null) {
                log.put("login_type", loginModel.loginType).put("login_action", loginModel.loginAction)
                        .put("login_session_id", loginModel.loginSessionId)
                        .put("login_error_msg", loginModel.loginErrorMsg);
            }
            if (meModel != null) {
                log.put("tds_user_id", meModel.tdsUserId).put("taptap_open_id", meModel.taptapOpenId)
                        .put("tds_user_name", meModel.tdsUserName);
            }
            // sdk_version is sent as text: sdkVersion 3 becomes "3".
            return log.put("client_id", config.accessKeyId).put("sdk_version", String.valueOf(config.sdkVersion))
                    .put("sdk_version_name", config.sdkVersionName).put("device_id", GUIDHelper.INSTANCE.getUID());
        }
    }
}
