// Stand-in for the QQ open SDK's error (a sign-in and share service, not rebuilt).
package com.tencent.tauth;

public class UiError {

    public static final int UNAVAILABLE = -1;

    public final int errorCode;
    public final String errorMessage;
    public final String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
