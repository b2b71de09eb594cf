// Stand-in for BBK's parental-payment SDK (a billing service, not rebuilt): parental payment cannot start on this device.
package com.eebbk.opensdk.parentalpayment;

import android.content.Context;
import android.provider.Settings;

import com.eebbk.opensdk.parentalpayment.check.OnInitSateListener;

public class ParentalPayMentManager {

    /** The caller's reason code for "model not supported". */
    public static final int MODEL_UNSUPPORTED = 1055;

    private static final ParentalPayMentManager instance = new ParentalPayMentManager();
    private Context context;

    public static ParentalPayMentManager getInstance() {
        return instance;
    }

    public void setmIsDebug(boolean debug) {
    }

    public void init(Context context, String clientId, String clientKey, OnInitSateListener listener) {
        this.context = context.getApplicationContext();
        listener.a();
    }

    public boolean isCanStartParentalPayEx(CheckFailedListener listener) {
        listener.a(MODEL_UNSUPPORTED);
        return false;
    }

    public String getMachineInfo() {
        return context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
