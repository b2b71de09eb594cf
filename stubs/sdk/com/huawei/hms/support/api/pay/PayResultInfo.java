// Stand-in for the result of HMS payment (a billing service, not rebuilt).
package com.huawei.hms.support.api.pay;

public class PayResultInfo {

    private final String errMsg;

    public PayResultInfo(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
