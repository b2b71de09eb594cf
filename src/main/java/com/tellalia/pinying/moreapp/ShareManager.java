/*
 * One shared instance carries out the game screen's requests to other apps. init stores the
 * activity and registers the app with the WeChat SDK, and it must come before any other call,
 * since most methods use that activity or wxApi. WeChat requests go through send and then
 * sendToWeChat, which checks that WeChat is installed and shows popMsg once the request is handed
 * over. QQ shares build a parameter bundle for the QQ SDK. shareImage downloads on a worker thread
 * into the share cache folder. release unregisters and clears both fields.
 */
package com.tellalia.pinying.moreapp;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import app.config.ThirdPartyKeys;

/**
 * What the games screen asks of other apps: shares to WeChat through its SDK and to QQ through the
 * QQ SDK, WeChat mini programs, launching apps and opening pages.
 */
public class ShareManager {
    /**
     * Created lazily and kept for the whole process; the synchronized getter keeps two threads
     * from each making one.
     */
    private static ShareManager instance;
    private Activity activity;
    private IWXAPI wxApi;

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public void init(Activity activity, UnityPlayer unityPlayer) {
        this.activity = activity;
        // The false argument turns off the SDK's signature check for this app id.
        wxApi = WXAPIFactory.createWXAPI(activity, ThirdPartyKeys.WECHAT_APP_ID, false);
        // The app must be registered before WeChat accepts its requests.
        wxApi.registerApp(ThirdPartyKeys.WECHAT_APP_ID);
    }

    /** Ends the embedded page that the event's tag names. */
    public void onWebViewFinish(LocalActivityManager manager, ShareEvent event) {
        if (manager != null) {
            // The true argument also finishes the activity, not only its window.
            manager.destroyActivity(event.getTag(), true);
        }
    }

    public boolean isAppInstalled(String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            // Looking up the package succeeds only when it is installed; the lookup throws when it
            // is not.
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the installed app, or else opens url, e.g. its store page. */
    public void launchApp(String url, String packageName, String param) {
        // Null when the package is not installed or has no launcher activity, and then the url is
        // opened in a viewer instead.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        activity.startActivity(intent != null ? intent : new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void openActivity(LocalActivityManager parent, String url) {
        openUrl(url);
    }

    public void openUrl(String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Deletes the images downloaded for sharing. */
    public void clearCache() {
        // listFiles gives null when the folder does not exist yet, for example before any image
        // was downloaded.
        File[] files = shareDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** A page could not be loaded: tells the user why. */
    public void showLoadError(String message) {
        ShareHelper.getInstance().showToast(activity, message);
    }

    /** Shares to QQ: a local image (type "2") or a web page with a title and summary. */
    public void shareMedia(final Activity activity, String type, String link, String tag, String text, final String popMsg) {
        Bundle params = new Bundle();
        // The QQ SDK reads req_type 5 as an image share, which takes a local file path, and 1 as a
        // web page share.
        if ("2".equals(type)) {
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", link);
        } else {
            params.putInt("req_type", 1);
            params.putString("targetUrl", link);
            params.putString("title", tag);
            params.putString("summary", text);
        }
        // The listener's toasts use the activity passed in here, not the stored one.
        Tencent.createInstance(ThirdPartyKeys.QQ_APP_ID, activity).shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                ShareHelper.getInstance().showToast(activity, popMsg);
            }

            @Override
            public void onError(UiError uiError) {
                ShareHelper.getInstance().showToast(activity, "分享失败：" + uiError.errorMessage);
            }

            @Override
            public void onCancel() {
                ShareHelper.getInstance().showToast(activity, "分享取消");
            }
        });
    }

    /** Shares an image to a WeChat chat: a local file (networkType "2") or one downloaded from imgPath. */
    public void shareImage(final IWXAPI api, final String networkType, final String imgPath, final String imgName,
                           final String tag, final String text, final String popMsg) {
        // Downloading blocks, so it runs on its own thread, off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Type "2" means imgPath is already a local file. Any other type downloads it,
                // which may give null.
                final String path = "2".equals(networkType) ? imgPath : download(imgPath, imgName);
                // Toasts and the WeChat SDK call are made back on the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (path == null) {
                            ShareHelper.getInstance().showToast(activity, "分享图片下载失败");
                            return;
                        }
                        WXImageObject image = new WXImageObject();
                        image.setImagePath(path);
                        WXMediaMessage msg = new WXMediaMessage(image);
                        msg.title = imgName;
                        msg.description = text;
                        // Image shares always go to a chat session, not to the timeline.
                        send(api, msg, tag, SendMessageToWX.Req.WXSceneSession, popMsg);
                    }
                });
            }
        }).start();
    }

    /** Opens a WeChat mini program by its user name at the given path. */
    public void launchMiniProgram(String userName, String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        // Opens the released version of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        // No popMsg, so no toast follows a successful launch request.
        sendToWeChat(wxApi, req, null);
    }

    public void shareLink(Activity activity, String link, String name, String desc, String popMsg) {
        // The transaction gets the prefix "link", and the share goes to a chat session.
        send(wxApi, webpage(link, name, desc), "link", SendMessageToWX.Req.WXSceneSession, popMsg);
    }

    public void shareWithScene(String link, String name, int scene) {
        // The caller picks the WeChat scene. No description or toast is given.
        send(wxApi, webpage(link, name, null), "link", scene, null);
    }

    public void release() {
        if (wxApi != null) {
            // Unregisters the app only when init has run; both fields are cleared either way.
            wxApi.unregisterApp();
        }
        wxApi = null;
        activity = null;
    }

    private static WXMediaMessage webpage(String link, String title, String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = link;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        return msg;
    }

    private void send(IWXAPI api, WXMediaMessage msg, String transaction, int scene, String popMsg) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is appended to the prefix, so two shares made a
        // millisecond apart still get different transactions.
        req.transaction = transaction + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        sendToWeChat(api, req, popMsg);
    }

    private void sendToWeChat(IWXAPI api, BaseReq req, String popMsg) {
        // Without WeChat installed, the request is dropped and the user is told.
        if (!api.isWXAppInstalled()) {
            ShareHelper.getInstance().showToast(activity, "您还未安装微信客户端");
        } else if (api.sendReq(req) && popMsg != null) {
            ShareHelper.getInstance().showToast(activity, popMsg);
        }
    }

    private File shareDir() {
        // Under the app's cache directory, so the system may clear it and clearCache empties it.
        return new File(activity.getCacheDir(), "share");
    }

    /** The image at url saved under the share folder, or null when it cannot be fetched. */
    private String download(String url, String name) {
        // Named by the hash of url and name together, so the same pair reuses and overwrites one
        // file. The hash may be negative, which gives a name that starts with "-".
        File file = new File(shareDir(), String.valueOf((url + name).hashCode()));
        // Creates the share folder on first use.
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            // Any failure to open, read or write gives null, which shareImage reports as a failed
            // download.
            return null;
        }
    }
}
