// Stand-in for BBK's account-auth token answer (a sign-in service, not rebuilt).
package com.eebbk.bfc.account.auth.client.response;

public class TokenResponse {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
