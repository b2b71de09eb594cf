/*
 * Runs HMS account sign-in when login is called and passes the result to the base class. A zero
 * result code sends the account's union id and the whole account object to loginSuccess. Any other
 * code goes to loginFail with the code appended. init and onActivityResult are empty, so the
 * sign-in callback is the only path that reports an outcome.
 */
package com.tellalia.txb.erge.view.Login.huawei;

import android.app.Activity;
import android.content.Intent;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.tellalia.txb.erge.view.Login.ThirdPartyLogin;

public class HuaweiLogin<T> extends ThirdPartyLogin {

    private static final String TAG = "HuaweiLogin";
    public static final int REQUEST_CODE = 1002;

    public HuaweiLogin(Activity activity, LoginCallBack callback) {
        super(activity, callback);
    }

    @Override
    public void init() {
    }

    @Override
    public void login() {
        HMSAgent.Hwid.signIn(true, new SignInHandler() {
            @Override
            public void onResult(int resultCode, SignInHuaweiId signHuaweiId) {
                if (resultCode == 0) {
                    // The account object is cast to T unchecked, so the caller chooses the type it
                    // receives.
                    loginSuccess(signHuaweiId.getUnionId(), (T) signHuaweiId);
                } else {
                    loginFail("授权登录失败！errCode:" + resultCode);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
