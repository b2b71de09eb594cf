// Stand-in for BBK's account-auth token request (a sign-in service, not rebuilt).
package com.eebbk.bfc.account.auth.client.request;

import android.content.Context;

public class TokenRequest extends BaseRequest {

    private TokenRequest(Builder builder) {
        super(2, builder);
    }

    public static class Builder extends BaseRequest.Builder<Builder> {

        public Builder setCode(String code) {
            return put("code", code);
        }

        public TokenRequest build(Context context) {
            return new TokenRequest(this);
        }
    }
}
