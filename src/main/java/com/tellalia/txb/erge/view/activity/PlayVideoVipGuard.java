package com.tellalia.txb.erge.view.activity;

import android.content.Context;
import android.content.IntentFilter;

import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;
import com.tellalia.txb.erge.model.MyUserInfo;
import com.tellalia.txb.erge.util.DeviceUtils;
import com.tellalia.txb.erge.view.task.LoginBroadCastReceiver;

import app.util.ServerClock;

/**
 * Lets a paid VIP video play only for a signed-in user whose VIP is in force, and says why
 * otherwise. While it lives it keeps the signed-in user in step with login and payment broadcasts.
 */
public class PlayVideoVipGuard {

    private final Context context;
    private final LoginBroadCastReceiver receiver = new LoginBroadCastReceiver(new LoginBroadCastReceiver.LoginResultListener() {
        @Override
        public void onResult(String intentAction, int loginState) {
        }
    });

    public PlayVideoVipGuard(Context context) {
        this.context = context.getApplicationContext();
        IntentFilter filter = new IntentFilter("login_action");
        filter.addAction("verify_pay_action");
        this.context.registerReceiver(receiver, filter);
    }

    public boolean canPlayVideo() {
        MyUserInfo.DataBean user = TxbappApplication.getInstance().userInfo;
        if (user != null && user.getGame_vip() == 1
                && user.getGame_vip_expire_at() > Long.parseLong(ServerClock.getInstance().getTimestamp())) {
            return true;
        }
        DeviceUtils.showShortToast(context, user == null ? R.string.str_must_login : R.string.str_vip_video_only);
        return false;
    }

    public void unregisterReceiver() {
        context.unregisterReceiver(receiver);
    }
}
