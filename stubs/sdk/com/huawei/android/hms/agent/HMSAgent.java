// Stand-in for the Huawei HMS agent (a sign-in and billing service, not rebuilt): sign-in refuses, as the caller passes no account, and payment answers unpaid.
package com.huawei.android.hms.agent;

import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

public final class HMSAgent {

    public static final int REFUSED = -1;

    public static final class Hwid {

        public static void signIn(boolean forceLogin, SignInHandler handler) {
            handler.onResult(REFUSED, null);
        }
    }

    public static final class Pay {

        public static void pay(PayReq request, PayHandler handler) {
            handler.onResult(REFUSED, new PayResultInfo("unpaid"));
        }
    }
}
