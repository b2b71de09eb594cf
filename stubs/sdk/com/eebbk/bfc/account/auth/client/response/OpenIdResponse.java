// Stand-in for BBK's account-auth open id answer (a sign-in service, not rebuilt).
package com.eebbk.bfc.account.auth.client.response;

public class OpenIdResponse {

    private String unionId;

    public String getUnionId() {
        return unionId;
    }
}
