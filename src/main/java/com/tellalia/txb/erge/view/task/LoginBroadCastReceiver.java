/*
 * Handles app-wide broadcasts for login changes, the "launch_wx_mini_action" result and payment
 * checks. It updates the user info held by TxbappApplication and then forwards each handled action
 * to the listener with an integer code. Actions it does not recognise are ignored.
 */
package com.tellalia.txb.erge.view.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zendevio.erge.TxbappApplication;
import com.tellalia.txb.erge.model.MyUserInfo;

import app.config.ApiConfig;
import app.storage.UserPrefs;

public class LoginBroadCastReceiver extends BroadcastReceiver {
    public interface LoginResultListener {
        public void onResult(String intentAction, int loginState);
    }

    private LoginResultListener listener;
    public LoginBroadCastReceiver(LoginResultListener listener) {
        this.listener = listener;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action.equals("login_action")) {
                int loginState = intent.getIntExtra("login_state", -1);
                // A missing login_state reads as -1, and such a broadcast is dropped without
                // telling the listener.
                if (loginState != -1) {
                    // State 0 clears the user; any other state reloads it from UserPrefs, and only
                    // state 1 also copies use_coupon (default 0) into ApiConfig.SESSION_STATE and
                    // the user info.
                    if (loginState == 0) {
                        TxbappApplication.getInstance().userInfo = null;
                    } else {
                        TxbappApplication.getInstance().userInfo = UserPrefs.loadUserInfo(context);
                        if (loginState == 1) {
                            int useCouponFlag = intent.getIntExtra("use_coupon",0);
                            ApiConfig.SESSION_STATE = useCouponFlag;
                            TxbappApplication.getInstance().userInfo.setUse_coupon(useCouponFlag);
                        }
                    }
                    listener.onResult(action, loginState);
                }
            } else if (action.equals("launch_wx_mini_action")) {
                // The errCode extra is passed through unchanged and defaults to -7 when absent.
                int errorCode = intent.getIntExtra("errCode", -7);
                listener.onResult(action, errorCode);
            } else if (action.equals("verify_pay_action") || action.equals("sancode_pay_action")){
                // Both payment actions report -1; only verify_pay_action copies the VIP fields,
                // and only when the bundled bean and a loaded user both exist.
                if (action.equals("verify_pay_action")) {
                    Bundle bundle = intent.getBundleExtra("bundle");
                    if (bundle != null) {
                        MyUserInfo.DataBean bean = (MyUserInfo.DataBean) bundle.getSerializable("user_bean");
                        if (bean != null) {
                            if (TxbappApplication.getInstance().userInfo != null) {
                                TxbappApplication.getInstance().userInfo.setGame_vip(bean.getGame_vip());
                                TxbappApplication.getInstance().userInfo.setGame_vip_expire_at(bean.getGame_vip_expire_at());
                            }
                        }
                    }
                }
                listener.onResult(action, -1);
            }
        }
    }
}
