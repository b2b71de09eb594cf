// Stand-in for BBK's account-auth user info request (a sign-in service, not rebuilt).
package com.eebbk.bfc.account.auth.client.request;

import android.content.Context;

public class UserInfoRequest extends BaseRequest {

    private UserInfoRequest(Builder builder) {
        super(5, builder);
    }

    public static class Builder extends BaseRequest.Builder<Builder> {

        public Builder setAccessToken(String accessToken) {
            return put("access_token", accessToken);
        }

        public Builder setRequestUri(String requestUri) {
            return put("request_uri", requestUri);
        }

        public UserInfoRequest build(Context context) {
            return new UserInfoRequest(this);
        }
    }
}
