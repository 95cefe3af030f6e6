// Stand-in for the TapTap login SDK: its init options.
package com.taptap.sdk;

public class LoginSdkConfig {
    public RegionType regionType = RegionType.CN;
}
