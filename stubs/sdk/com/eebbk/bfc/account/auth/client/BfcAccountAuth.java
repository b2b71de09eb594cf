// Stand-in for BBK's account-auth SDK (a sign-in service, not rebuilt): it connects at once and has no device account service, so sign-in is refused.
package com.eebbk.bfc.account.auth.client;

import android.app.Activity;
import android.content.Context;

import com.eebbk.bfc.account.auth.client.request.BaseRequest;

public class BfcAccountAuth {

    private CallBack callBack;

    public void bindService(Activity activity, CallBack callBack, ConnectionListener listener) {
        this.callBack = callBack;
        listener.a();
    }

    public void unBindService(Activity activity) {
        callBack = null;
    }

    public boolean isSupport(Activity activity) {
        return false;
    }

    public void enqueue(Activity activity, BaseRequest request) {
        if (callBack != null) {
            callBack.a(request.type, request.content, "{\"stateCode\":\"-1\",\"stateInfo\":\"unsupported\"}");
        }
    }

    public interface CallBack {
        void a(int type, String request, String response);
    }

    /** a(): connected; b(): disconnected. */
    public interface ConnectionListener {
        void a();

        void b();
    }

    public static class Builder {

        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder setDebugUrl(boolean debugUrl) {
            return this;
        }

        public BfcAccountAuth build(Context context) {
            return new BfcAccountAuth();
        }
    }
}
