// Stand-in for BBK's account-auth authorize request (a sign-in service, not rebuilt).
package com.eebbk.bfc.account.auth.client.request;

import android.content.Context;

public class AuthorizeRequest extends BaseRequest {

    private AuthorizeRequest(Builder builder) {
        super(1, builder);
    }

    public static class Builder extends BaseRequest.Builder<Builder> {

        public Builder setScope(String scope) {
            return put("scope", scope);
        }

        public Builder setState(String state) {
            return put("state", state);
        }

        public AuthorizeRequest build(Context context) {
            return new AuthorizeRequest(this);
        }
    }
}
