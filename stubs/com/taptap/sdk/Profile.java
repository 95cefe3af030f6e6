// Stand-in for the login SDK (a sign-in service): the signed-in account's public profile.
package com.taptap.sdk;

public class Profile {
    private final String openid;
    private final String unionid;
    private final String name;
    private final String avatar;

    Profile(String openid, String unionid, String name, String avatar) {
        this.openid = openid;
        this.unionid = unionid;
        this.name = name;
        this.avatar = avatar;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
