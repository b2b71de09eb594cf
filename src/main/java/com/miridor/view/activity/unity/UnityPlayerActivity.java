/*
 * Base host for the game. onCreate reads the load style extra, defaulting to 0, and creates the
 * CustomUnityPlayer. Every lifecycle, memory, configuration, focus and input event is then
 * forwarded to that player. Subclasses must call super.onCreate before using unityPlayer or
 * loadStyle, and must attach the player to a view themselves.
 */
package com.miridor.view.activity.unity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tellalia.txb.erge.view.activity.BaseActivity;

public class UnityPlayerActivity extends BaseActivity  {
    protected static final String EXTRA_LOAD_STYLE = "loadStyle";
    protected CustomUnityPlayer unityPlayer;
    protected int loadStyle;
    //打开外部Activity时为true，此时不暂停Unity
    protected boolean launchingExternal = false;
    protected static final int MSG_HIDE_LOADING = 12;
    @Override
    public void init() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadStyle = getIntent().getIntExtra(EXTRA_LOAD_STYLE, 0);
        unityPlayer = new CustomUnityPlayer(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only replaces the intent; loadStyle and other values already read are not refreshed.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        unityPlayer.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are skipped while the game sleeps, since the sleep handlers control it,
        // or while an external screen is open, so the game keeps running behind that screen.
        if (!isSleeping && !launchingExternal) //这里是游戏睡眠的设置
            unityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isSleeping && !launchingExternal)
            unityPlayer.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        unityPlayer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unityPlayer.stop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        unityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level counts as low memory; other trim levels are ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            unityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        unityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        unityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE key events go straight to the player here; other key events take
        // normal dispatch to onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return unityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // super is never called, so the activity's default key handling is bypassed.
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }
}
