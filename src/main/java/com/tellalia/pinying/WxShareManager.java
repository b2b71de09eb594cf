/*
 * Bridges a Unity player to sharing features: most public methods forward straight to the
 * ShareManager singleton, while this class holds the WeChat API handle, the activity and the local
 * activity manager those calls need. init must run first, since it stores the activity, subscribes
 * to EventBus, initialises ShareManager and creates the WeChat API with its refresh receiver.
 * destroy undoes the subscription, the receiver and the app registration, then releases both
 * singletons. Image sharing checks that WeChat is installed, and both media and image sharing
 * check that a local file exists. Substring checks on the signatures string pick the returned
 * signature and decide whether authorizeAndStart goes to onReady or asks for permissions.
 */
package com.tellalia.pinying;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.tellalia.pinying.moreapp.ShareEvent;
import com.tellalia.pinying.moreapp.ShareHelper;
import com.tellalia.pinying.moreapp.ShareManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WxShareManager
{
	private IWXAPI wxApi = null;
	private BroadcastReceiver wxReceiver;
	private String appId="YOUR_WECHAT_APP_ID";
	private Activity activity;
	private LocalActivityManager manager;
	private String pendingData ="";
	/**
	 * Passed unchanged to shareWithScene on every call; it is public, so callers can change it
	 * before sharing.
	 */
	public int scene = 3;
	/**
	 * Read only through contains in getSignature and authorizeAndStart, so a match anywhere inside
	 * this string counts.
	 */
	private String signatures ="";
	private String primarySignature ="YOUR_PRIMARY_SIGNATURE";
	private String fallbackSignature ="Xiaomi";
	private String secondarySignature ="YOUR_SECONDARY_SIGNATURE";

	public void init(Activity activity,UnityPlayer unityPlayer,LocalActivityManager manager){
		this.activity = activity;
		// Subscribes this instance so getEventWebViewFinish receives ShareEvent posts; destroy
		// must unregister it.
		EventBus.getDefault().register(this);
		ShareManager.getInstance().init(activity, unityPlayer);
		// Must come after the activity is stored, because registerWxReceiver creates the API and
		// registers the receiver on this.activity.
		registerWxReceiver();
		// getEventWebViewFinish passes this manager on to ShareManager.
		this.manager = manager;
	}

	// Finishes a launcher activity that was started on top of an existing task
	private boolean finishDuplicateLauncher(Activity activity){
		// Returns false after finishing an activity that is not the task root and was started by a
		// MAIN intent with the LAUNCHER category; in every other case it returns true and leaves
		// the activity running.
		if (!activity.isTaskRoot()
				&& activity.getIntent() != null
				&& activity.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
		  String action = activity.getIntent().getAction();
		  if (action != null) {
		    if (action.equals(Intent.ACTION_MAIN)) {
		      activity.finish();
			  return false;
		     }
		  }
		}
		return true;
	}

	public void registerWxReceiver(){
				// The false argument turns off the SDK's signature check when the API object is
				// created.
				wxApi = WXAPIFactory.createWXAPI(this.activity, appId,false);
				wxReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// Registers the app id again each time WeChat sends its refresh broadcast.
						wxApi.registerApp(appId);
					}
				};
				activity.registerReceiver(wxReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void getEventWebViewFinish(ShareEvent message)
	{
		Log.e("fuck","getEventWebViewFinish code="+message.getCode()+",tag="+message.getTag());
		// ThreadMode.MAIN delivers this on the main thread, whichever thread posted the event.
		ShareManager.getInstance().onWebViewFinish(manager, message);
	}

	public boolean isAvailable(String packageName)
	{
		return ShareManager.getInstance().isAppInstalled(packageName);
	}

	public void launchApp(String url, String packageName, String param)
	{
		Log.e("fuck", "IsAppInstalled package_name=" + packageName);
		ShareManager.getInstance().launchApp(url, packageName, param);
	}

	public void openActivity(final LocalActivityManager parent,final String param)
	{
		// Posts the call to the UI thread, so ShareManager.openActivity runs there whatever thread
		// calls this method.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ShareManager.getInstance().openActivity(parent, param);
			}
		});
	}

	public void clearCache(){
		ShareManager.getInstance().clearCache();
	}

	public void showLoadError(String message){
		ShareManager.getInstance().showLoadError(message);
	}

	public void shareMedia(final String type, final String link, final String tag, final String text, final String popMsg){
		if(checkFileExists(type,link))
			ShareManager.getInstance().shareMedia(activity, type, link, tag, text, popMsg);
	}

	public void shareImage(final String networkType,final String imgPath,final String imgName,final String tag,final String text,final String popMsg){
		// Needs init to have run, because wxApi is only created in registerWxReceiver.
		boolean available = wxApi.isWXAppInstalled();
		if (!available){
			Toast.makeText(activity,"您还未安装微信客户端",Toast.LENGTH_SHORT).show();
			return;
		}
		if(checkFileExists(networkType,imgPath))
			ShareManager.getInstance().shareImage(wxApi, networkType, imgPath, imgName,tag,text,popMsg);
	}

	/**
	 * Only type "2" is treated as a local file path; for any other type, such as "1", it returns
	 * true without touching the file system.
	 */
	private boolean checkFileExists(String networkType,String link){
		boolean exists = true;
		if(networkType.equals("2")){
			File file = new File(link);
			if(!file.exists()){
				ShareHelper.getInstance().showToast(activity,"分享图片不存在");
				exists = false;
			}
		}
		return exists;
	}

	public String getPendingData(String appID){
		return pendingData;
	}

	public void launchMiniProgram(String wxAppID, String path){
		Log.e("fuck", "wxAppID=" + wxAppID + ",path=" + path + ",appID=" + appId);
		ShareManager.getInstance().launchMiniProgram(wxAppID, path);
	}

	public String getSignature(){
		// If signatures contains primarySignature, the fallback is returned; otherwise
		// primarySignature itself is returned.
		return signatures.contains(primarySignature) ? fallbackSignature : primarySignature;
	}

	public void shareLink(String link, String name, String desc, String popMsg){
		ShareManager.getInstance().shareLink(activity, link, name, desc, popMsg);
	}

	public void shareWithScene(String link, String name){
		ShareManager.getInstance().shareWithScene(link, name, scene);
	}

	public void openUrl(String url){
		ShareManager.getInstance().openUrl(url);
	}


	private void requestPermissions() {
		PermissionHelper helper = new PermissionHelper(activity);
		helper.setCallback(new PermissionHelper.PermissionCallback() {
			@Override
			public void onComplete() {
			}
		});
		// Runtime permissions exist only from API 23 (M), and the request is made only when some
		// permission is still missing.
		if (Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M&&!helper.hasPermissions()) {
			helper.requestPermissions();
		}
	}

	public void authorizeAndStart() {
		// A match on secondarySignature skips the permission request and calls onReady directly.
		if (signatures.contains(secondarySignature))
			onReady();
		else
			requestPermissions();
	}

	public void showAgreementDialog(){
		ShareHelper.getInstance().showToast(activity,"需要获得你的同意才可以继续使用APP");
	}

	public void destroy(){
		EventBus.getDefault().unregister(this);
		if(wxReceiver!=null)
			activity.unregisterReceiver(wxReceiver);
		// No null check here, so destroy assumes init created wxApi.
		wxApi.unregisterApp();
		// After this, methods that use the activity need init to be called again.
		activity = null;
		ShareHelper.getInstance().release();
		ShareManager.getInstance().release();
	}

	public void onReady(){

	}
}
