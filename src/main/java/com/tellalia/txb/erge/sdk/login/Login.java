/*
 * Adapts Xiaomi's login to the app's ThirdPartyLogin flow. login() starts miLogin with this object
 * as listener. finishLoginProcess reports success at once, but failure texts go through a Handler
 * on the UI thread with a 200 ms delay, and the handler then calls loginFail. init() creates that
 * handler and onDestroy clears it.
 */
package com.tellalia.txb.erge.sdk.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;

import com.tellalia.txb.erge.view.Login.LoginResult;
import com.tellalia.txb.erge.view.Login.ThirdPartyLogin;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.lang.ref.WeakReference;

public class Login<T> extends ThirdPartyLogin implements OnLoginProcessListener {

    private WeakReferenceHandler handler;
    private static final int SHOW_MESSAGE = 1;

    public Login(Activity activity, LoginCallBack loginCallBack) {
        super(activity, loginCallBack);
        Log.e("fuck", "xiaomi login init");
    }

    @Override
    public void init() {
        handler = new WeakReferenceHandler(this);
    }

    @Override
    public void login() {
        // Passes this object as the OnLoginProcessListener, so the result arrives in
        // finishLoginProcess below.
        MiCommplatform.getInstance().miLogin(activity, this, 0, "mi_sdk", null);
    }


    @Override
    public void finishLoginProcess(int errCode, @Nullable MiAccountInfo miAccountInfo) {
        Message msg = null;
        if (errCode == 0) {
            //获得用户小米数字ID
            String uId = miAccountInfo.getUid();

            LoginResult result = new LoginResult();
            result.setName(miAccountInfo.getNickName());
            result.setUnionid(uId);
            result.setPictureurl(miAccountInfo.getHeadImg());
            // Success skips the handler and is reported at once; because of erasure, the unchecked
            // cast to T is not checked at runtime.
            loginSuccess(uId, (T) result);

        } else if (-1001 == errCode) {
            //操作过于频繁
            msg = Message.obtain();
            // Error -1001, marked as too-frequent calls, gets its own text; every other non-zero
            // code is put into the message, e.g. code 5 gives "授权登录失败！errCode:5".
            msg.what = SHOW_MESSAGE;
            msg.obj = "点太快了,请休息一下！";

        } else {
            msg = Message.obtain();
            msg.what = SHOW_MESSAGE;
            msg.obj = "授权登录失败！errCode:" + errCode;

        }

        if (msg != null) {
            final Message message = msg;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The handler is null if init() was never called or onDestroy already ran, so
                    // it is re-created here; created inside this Runnable, it binds to the main
                    // looper.
                    if (handler == null) {
                        init();
                    }
                    handler.sendMessageDelayed(message, 200);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops pending delayed messages so no failure text is delivered after destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private static class WeakReferenceHandler extends Handler {

        /**
         * Held weakly so that a queued message does not keep the Login alive.
         */
        private WeakReference<Login> instance;

        private WeakReferenceHandler(Login login) {
            instance = new WeakReference<Login>(login);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Login login = instance.get();
            switch (msg.what) {

                case SHOW_MESSAGE:
                    Log.e("fuck", "SHOW_MESSAGE msg.obj=" + msg.obj);
                    // Only String objects are posted by this class, so in practice this branch
                    // ends in loginFail.
                    if (msg.obj instanceof LoginResult) {
                        LoginResult result = (LoginResult) msg.obj;
                        login.loginSuccess(result.getUnionid(), result);

                    } else {
                        login.loginFail((String) msg.obj);
                    }

                    break;
            }
        }
    }

}
