// Stand-in for the Huawei HMS agent's sign-in callback (a sign-in service, not rebuilt).
package com.huawei.android.hms.agent.hwid.handler;

import com.huawei.hms.support.api.hwid.SignInHuaweiId;

public interface SignInHandler {
    void onResult(int code, SignInHuaweiId account);
}
