/*
 * Settings the SDK is started with, assembled through Builder and then kept by TapCommon. A field
 * not set stays at its Java default, so regionType left unset is 0.
 */
package com.tds.common.entities;

import android.content.Context;

public class TapConfig {
    public Context context;
    public String clientId;
    public String clientToken;
    // 0 for CN, 1 otherwise
    public int regionType;
    public String serverUrl;
    public TapDBConfig tapDBConfig;

    public static class Builder {
        /**
         * Every with call writes straight into this one instance.
         */
        private final TapConfig config = new TapConfig();

        public Builder withAppContext(Context context) {
            // Keeps the application context, not the one passed in, so a config held in static
            // fields does not hold an Activity; a null context throws here.
            config.context = context.getApplicationContext();
            return this;
        }

        public Builder withClientId(String clientId) {
            config.clientId = clientId;
            return this;
        }

        public Builder withClientToken(String clientToken) {
            config.clientToken = clientToken;
            return this;
        }

        public Builder withRegionType(int regionType) {
            config.regionType = regionType;
            return this;
        }

        public Builder withServerUrl(String serverUrl) {
            config.serverUrl = serverUrl;
            return this;
        }

        public Builder withTapDBConfig(TapDBConfig tapDBConfig) {
            config.tapDBConfig = tapDBConfig;
            return this;
        }

        public TapConfig build() {
            // Returns the same object each time, so with calls made after build change configs
            // already handed out.
            return config;
        }
    }
}
