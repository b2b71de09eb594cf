// Stand-in for BBK's account-auth response (a sign-in service, not rebuilt): the JSON envelope of each answer.
package com.eebbk.bfc.account.auth.client.response;

public class Response<T> {

    private String stateCode;
    private String stateInfo;
    private T data;

    public boolean isSuccess() {
        return "0".equals(stateCode);
    }

    public String getStateCode() {
        return stateCode;
    }

    public String getStateInfo() {
        return stateInfo;
    }

    public T getData() {
        return data;
    }
}
