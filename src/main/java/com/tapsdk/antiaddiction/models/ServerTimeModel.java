/*
 * Fetches the server clock with a blocking call on the caller's thread and returns the timestamp,
 * or -1 on any failure.
 */
package com.tapsdk.antiaddiction.models;

import com.tapsdk.antiaddiction.entities.response.ServerTime;
import com.tapsdk.antiaddiction.rest.api.AntiAddictionApi;
import com.tapsdk.antiaddiction.skynet.Skynet;
import com.tapsdk.antiaddiction.skynet.retrofit2.Call;
import com.tapsdk.antiaddiction.skynet.retrofit2.Response;
import com.tapsdk.antiaddiction.utils.AntiAddictionLogger;

public class ServerTimeModel {

    public static Long getServerTimeSync() {
        AntiAddictionApi antiAddictionApi = Skynet.getService(Skynet.RETROFIT_FOR_ANTI_ADDICTION,
                AntiAddictionApi.class);
        Call<ServerTime> call = antiAddictionApi.fetchServerTimeSync();
        try {
            // execute() blocks until the reply arrives, so the calling thread waits for the
            // network round trip.
            Response<ServerTime> response = call.execute();
            // A non-successful HTTP status falls through to -1, and so does an exception such as a
            // null body failing on .timestamp.
            if (response.isSuccessful()) {
                // server timestamp
                return response.body().timestamp;
            }
        } catch (Exception e) {
            AntiAddictionLogger.printStackTrace(e);
        }
        // error
        return -1L;
    }
}
