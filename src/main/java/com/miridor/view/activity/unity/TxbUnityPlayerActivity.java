/*
 * Adds a sharing and web-page bridge to the game host. onCreate builds a LocalActivityManager and
 * a WxShareManager tied to the Unity player, and most public methods, called by name from the
 * game, forward straight to that bridge. The manager receives this activity's pause and resume so
 * the activities it hosts follow along. Subclasses release the bridge through destroyShareBridge.
 */
package com.miridor.view.activity.unity;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.util.Log;

import com.tellalia.pinying.WxShareManager;
import com.zendevio.erge.AppConstants;

public class TxbUnityPlayerActivity extends UnityPlayerActivity {
    private LocalActivityManager localActivityManager;
    private WxShareManager shareBridge;
    //是否需要去更多应用
    private boolean robotNeedMoreApp = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The true argument puts the manager in single mode, with one hosted activity at a time.
        localActivityManager = new LocalActivityManager(this, true);
        shareBridge = new WxShareManager();
        // The channel id becomes the bridge's scene; a non-numeric id throws here and aborts
        // onCreate.
        shareBridge.scene = Integer.parseInt(AppConstants.CHANNEL_ID);
        shareBridge.init(this, unityPlayer, localActivityManager);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (localActivityManager != null)
            localActivityManager.dispatchPause(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (localActivityManager != null)
            localActivityManager.dispatchResume();
    }

    /**
     * The pass-throughs below use game-facing names that differ from the bridge methods they call.
     * All of them need shareBridge, which is set only in onCreate.
     */
    public boolean IsInstalled(String url) {
        return shareBridge.isAvailable(url);
    }

    public void IsAppInstalled(String url, String path, String wxSelected) {
        shareBridge.launchApp(url, path, wxSelected);
    }

    public void ShowX5Webview(final String url) {
        shareBridge.openActivity(localActivityManager, url);
    }

    public void CloseShareLoading() {
        shareBridge.clearCache();
    }

    public void WebShowLoadError(String msg) {
        shareBridge.showLoadError(msg);
    }

    /**
     * unity调用的qq分享
     */
    public void qqShare(String webpageUrl, String type, String tag,
                        String scene, String title) {
        shareBridge.shareMedia(webpageUrl, type, tag, scene, title);
    }

    /**
     * unity 调用的微信分享
     */
    public void weChatShare(String path,
                            String picturePath,
                            String scene,
                            String defaultOpenId, String wechatType, String type) {
        shareBridge.shareImage(path, picturePath, scene, defaultOpenId, wechatType,
                type);
    }

    /**
     * 获取推送token
     */
    public String GetPushToken(String token) {
        return shareBridge.getPendingData(token);
    }

    public void WXLaunchMiniProgram(String username, String path) {
        shareBridge.launchMiniProgram(username, path);
    }

    public String GetUmConfigTag() {
        return shareBridge.getSignature();
    }

    public void GoToScore(String packageName, String wxSelected) {
        shareBridge.shareWithScene(packageName, wxSelected);
    }

    public void GotoShare(String message) {
        shareBridge.openUrl(message);
    }


    protected void destroyShareBridge() {
        // Skipped if onCreate never created the bridge.
        if (null != shareBridge) {
            shareBridge.destroy();
        }
    }

    public void androidLog(String message) {
        Log.e("UnityLog", message);
    }

    public boolean isRobotNeedMoreApp() {
        // Only robot channels read the flag, which stays false here; every other channel gets
        // true.
        if (AppConstants.IS_ROBOT_CHANNEL) {
            return robotNeedMoreApp;
        } else {
            return true;
        }
    }

    public boolean isNeedUpLoadException() {
        // Fixed at true.
        return true;
    }

}
