// Stand-in for the QQ open SDK's session (a sign-in service, not rebuilt): the open id and access token the caller sets, and when the token expires.
package com.tencent.connect.auth;

public class QQToken {

    private String openId;
    private String accessToken;
    private long expiresAt;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        this.accessToken = accessToken;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000;
    }

    public boolean isValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAt;
    }
}
