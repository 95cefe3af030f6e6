/*
 * Holds one tracker's log-store coordinates, access key pair and SDK version, filled in through a
 * fluent Builder. The fields are package-private, so TdsTrackerManager reads them directly when it
 * signs and posts a log.
 */
package com.tds.common.tracker;

import android.content.Context;

import com.tds.common.utils.GUIDHelper;

/**
 * Where one tracker type sends its logs: https://projectName.endPoint/logstores/logStore/track.
 */
public class TdsTrackerConfig {
    int trackerType;
    String accessKeyId;
    String accessKeySecret;
    String endPoint;
    String projectName;
    String logStore;
    int sdkVersion;
    String sdkVersionName;

    /**
     * Unset parts are concatenated as the text null, so the URL is only usable once all three are
     * set.
     */
    String trackUrl() {
        return "https://" + projectName + "." + endPoint + "/logstores/" + logStore + "/track";
    }

    public static class Builder {
        /**
         * Every setter writes into this one instance, and build returns it rather than a copy, so
         * setters called after build still change the returned config.
         */
        private final TdsTrackerConfig config = new TdsTrackerConfig();

        public Builder withTrackerType(int trackerType) {
            config.trackerType = trackerType;
            return this;
        }

        public Builder withAccessKeyId(String accessKeyId) {
            config.accessKeyId = accessKeyId;
            return this;
        }

        public Builder withAccessKeySecret(String accessKeySecret) {
            config.accessKeySecret = accessKeySecret;
            return this;
        }

        public Builder withEndPoint(String endPoint) {
            config.endPoint = endPoint;
            return this;
        }

        public Builder withProjectName(String projectName) {
            config.projectName = projectName;
            return this;
        }

        public Builder withLogStore(String logStore) {
            config.logStore = logStore;
            return this;
        }

        public Builder withSdkVersion(int sdkVersion) {
            config.sdkVersion = sdkVersion;
            return this;
        }

        public Builder withSdkVersionName(String sdkVersionName) {
            config.sdkVersionName = sdkVersionName;
            return this;
        }

        /**
         * Also sets up the device id that every log carries.
         */
        public TdsTrackerConfig build(Context context) {
            // GUIDHelper keeps the first id it loads or creates; before this runs, getUID is null
            // and device_id is left out of every log.
            GUIDHelper.INSTANCE.init(context);
            return config;
        }
    }
}
