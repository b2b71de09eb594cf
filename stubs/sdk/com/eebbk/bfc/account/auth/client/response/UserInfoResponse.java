// Stand-in for BBK's account-auth user profile answer (a sign-in service, not rebuilt).
package com.eebbk.bfc.account.auth.client.response;

public class UserInfoResponse {

    private String nickName;
    private String pictureUrl;

    public String getNickName() {
        return nickName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
