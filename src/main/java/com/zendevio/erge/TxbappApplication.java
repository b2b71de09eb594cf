package com.zendevio.erge;

import android.app.Application;

import com.tellalia.txb.erge.model.FloatAudioPlayState;
import com.tellalia.txb.erge.model.MyUserInfo;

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
    public boolean autoPlay;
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
    }
}
