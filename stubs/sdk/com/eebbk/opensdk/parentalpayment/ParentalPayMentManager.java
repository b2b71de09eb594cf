// Stand-in for BBK's parental-payment SDK (a billing service, not rebuilt): parental payment cannot start on this device unless a test says otherwise.
package com.eebbk.opensdk.parentalpayment;

import android.content.Context;
import android.provider.Settings;

import com.eebbk.opensdk.parentalpayment.check.OnInitSateListener;

public class ParentalPayMentManager {

    /** The caller's reason code for "model not supported". */
    public static final int MODEL_UNSUPPORTED = 1055;

    private static final ParentalPayMentManager instance = new ParentalPayMentManager();
    private static int checkCode = MODEL_UNSUPPORTED;
    private Context context;

    public static ParentalPayMentManager getInstance() {
        return instance;
    }

    /** For tests only: the reason code the machine check answers with (0 lets parental payment start). */
    public static void setCheckCode(int code) {
        checkCode = code;
    }

    public void setmIsDebug(boolean debug) {
    }

    public void init(Context context, String clientId, String clientKey, OnInitSateListener listener) {
        this.context = context.getApplicationContext();
        listener.a();
    }

    public boolean isCanStartParentalPayEx(CheckFailedListener listener) {
        if (checkCode != 0) {
            listener.a(checkCode);
        }
        return checkCode == 0;
    }

    public String getMachineInfo() {
        return context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
