// Stand-in for the Xiaomi game-center SDK's account (a sign-in service, not rebuilt): it holds the account id the caller passed.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {

    private final String uid;

    public MiAccountInfo(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return null;
    }

    public String getHeadImg() {
        return null;
    }
}
