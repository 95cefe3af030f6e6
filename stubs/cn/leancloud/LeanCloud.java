// Stand-in for the account backend's client SDK: keeps the app's keys, no network.
package cn.leancloud;

import android.content.Context;

public class LeanCloud {
    static String appId;

    public static void initialize(Context context, String appId, String appKey, String serverUrl) {
        // Only appId is kept; the real SDK also uses appKey and serverUrl to reach its server.
        LeanCloud.appId = appId;
    }
}
