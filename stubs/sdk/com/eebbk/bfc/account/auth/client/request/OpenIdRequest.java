// Stand-in for BBK's account-auth open id request (a sign-in service, not rebuilt).
package com.eebbk.bfc.account.auth.client.request;

import android.content.Context;

public class OpenIdRequest extends BaseRequest {

    private OpenIdRequest(Builder builder) {
        super(4, builder);
    }

    public static class Builder extends BaseRequest.Builder<Builder> {

        public Builder setAccessToken(String accessToken) {
            return put("access_token", accessToken);
        }

        public OpenIdRequest build(Context context) {
            return new OpenIdRequest(this);
        }
    }
}
