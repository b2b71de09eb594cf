/*
 * Holds the three profile values read-only, since none has a setter; sex reads 0, neither 1 nor 2,
 * when unfilled.
 */
package com.tellalia.txb.erge.model;

/**
 * A WeChat user's profile; sex 1 male, 2 female.
 */
public class WechatInfo {
    private String nickname;
    private int sex;
    private String headimgurl;

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
