// Stand-in for the Xiaomi game-center SDK (a sign-in and billing service, not rebuilt): sign-in answers with the account id the caller passes or refuses, and payment answers unpaid.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {

    public static final int REFUSED = -1;

    private static final MiCommplatform instance = new MiCommplatform();
    private static int payCode = REFUSED;

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        listener.finishInitProcess(0, null);
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    /** For tests only: the code that payments answer with (0 is paid). */
    public static void setPayCode(int code) {
        payCode = code;
    }

    public void setToastDisplay(boolean display) {
    }

    public void setAlertDialogDisplay(boolean display) {
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener, int type, String scene, String accountId) {
        if (accountId == null) {
            listener.finishLoginProcess(REFUSED, null);
        } else {
            listener.finishLoginProcess(0, new MiAccountInfo(accountId, accountId));
        }
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        listener.finishPayProcess(payCode, payCode == 0 ? null : "unpaid");
    }
}
