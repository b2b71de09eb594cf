/*
 * Singleton wrapping a WeChat API handle that is registered in the constructor and used to check
 * whether WeChat is installed and to launch a mini program. It also passes store jumps and install
 * checks to AppInstallHelper and returns results to Unity. The context from the first getInstance
 * call serves every later call, and reset drops the instance so the next getInstance rebuilds it
 * with a new context.
 */
package com.miridor.view.activity.unity;

import android.content.Context;
import android.text.TextUtils;

import com.zendevio.erge.R;
import com.tellalia.txb.erge.util.DeviceUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatHelper
{
    private IWXAPI wxApi;
    private Context context;
    private static WeChatHelper instance;

    private WeChatHelper(Context context){
        this.context = context;
        wxApi = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER");
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    /**
     * The context argument only matters on first creation; later calls ignore it.
     */
    public static WeChatHelper getInstance(Context context){
        if(instance == null){
            instance = new WeChatHelper(context);
        }

        return instance;
    }

    /**
     * Only "wechat" is actually checked; any other type returns true.
     */
    public boolean isAppInstalled(String type){
        if(type.equals("wechat")){
            return wxApi.isWXAppInstalled();
        }else {
            return true;
        }
    }

    public void onResume(){

    }

    public void onPause(){

    }

    public void onUnityMessage(String msg){

    }

    /**
     * A request that sendReq rejects shows a failure toast; an empty path opens the mini program's
     * default page.
     */
    public void launchMiniProgram (String userName, String path){
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, userName);
            wxApi.registerApp(userName);
        }

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;  // 填小程序原始id
        if (!TextUtils.isEmpty(path)) {
            req.path = path;     //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        }
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版

        boolean success = wxApi.sendReq(req);

        if (!success) {
            DeviceUtils.showShortToast(context, R.string.str_enter_mina_fail);
        }
    }

    /**
     * Passes needUninstall false, so no install receiver is registered for this jump.
     */
    public void jumpToStore(String packageName, String url, AppInstallHelper helper) {
        String marketPackage = "com.xiaomi.market";

        helper.installOrOpen(context, packageName, url, marketPackage, false);
    }

    /**
     * For an installed package and callbackExtra "abc", "1&abc" goes to BackIsInstallation on
     * unityObj. The stored context must be a UnityPlayerActivity.
     */
    public void checkInstallAndCallback(String unityObj, String packageName, String callbackExtra, AppInstallHelper helper){
        String params = (helper.isPackageInstalled(context, packageName) ? 1 : 0) + "&" + callbackExtra;

        CustomUnityPlayer unityPlayer = ((UnityPlayerActivity)context).unityPlayer;
        CustomUnityPlayer.UnitySendMessage(unityObj, "BackIsInstallation", params);
    }

    public void reset(){
        instance = null;
    }

    /**
     * Returns null for every key and argument list.
     */
    public <T> T resolve(String key, String[] args){
        return null;
    }

}
