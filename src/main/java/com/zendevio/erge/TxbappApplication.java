package com.zendevio.erge;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.tellalia.txb.erge.model.FloatAudioPlayState;
import com.tellalia.txb.erge.model.MyUserInfo;
import com.tellalia.txb.erge.view.task.LoginBroadCastReceiver;

import app.storage.UserPrefs;

import org.xutils.x;

/** The application: holds the signed-in user and the state the screens share. */
public class TxbappApplication extends Application {

    private static TxbappApplication instance;

    /** The signed-in user, or null. */
    public MyUserInfo.DataBean userInfo;
    /** The server's settings; the server time offset applies once they are loaded. */
    public Object appSetting;
    /** Seconds the local clock runs ahead of the server's. */
    public long serverTimeOffset;
    /** Images load through Glide when set, else through xUtils. */
    public boolean useGlide;
    public boolean isSpecialChannel;
    /** The mini player's state: the playing audio's cover and whether it plays. */
    public FloatAudioPlayState floatAudioState;

    public static TxbappApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        userInfo = UserPrefs.loadUserInfo(this);
        // Keeps userInfo as the login and pay broadcasts change it, with no screen to tell.
        IntentFilter filter = new IntentFilter("login_action");
        filter.addAction("launch_wx_mini_action");
        filter.addAction("verify_pay_action");
        filter.addAction("sancode_pay_action");
        LoginBroadCastReceiver receiver = new LoginBroadCastReceiver(new LoginBroadCastReceiver.LoginResultListener() {
            @Override
            public void onResult(String intentAction, int loginState) {
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }
}
