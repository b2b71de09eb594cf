// Stand-in for the Huawei HMS agent's payment callback (a billing service, not rebuilt).
package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.PayResultInfo;

public interface PayHandler {
    void onResult(int code, PayResultInfo result);
}
