// Stand-in for the login SDK (a sign-in service): its init options.
package com.taptap.sdk;

public class LoginSdkConfig {
    public RegionType regionType = RegionType.CN;
}
