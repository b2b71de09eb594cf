// Stand-in for BBK's account-auth token refresh answer (a sign-in service, not rebuilt).
package com.eebbk.bfc.account.auth.client.response;

public class RefreshTokenResponse {
}
