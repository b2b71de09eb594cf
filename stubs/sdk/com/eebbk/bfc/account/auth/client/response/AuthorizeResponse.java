// Stand-in for BBK's account-auth authorization answer (a sign-in service, not rebuilt).
package com.eebbk.bfc.account.auth.client.response;

public class AuthorizeResponse {

    private String code;

    public String getCode() {
        return code;
    }
}
