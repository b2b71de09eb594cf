/*
 * Checks whether other apps are installed, launches them or sends the user to a store page or a
 * fallback URL, and reports installed package names to the Unity scene through
 * CustomUnityPlayer.UnitySendMessage. A lazily created singleton owns at most one package-added
 * BroadcastReceiver; registerInstallReceiver and unregisterInstallReceiver toggle it, and
 * onStartCheck and onStopCheck tie that receiver to a lifecycle. installOrOpen is the main path:
 * an installed package is launched through a resolved launcher component, otherwise a store detail
 * page is tried, then the URL, and the receiver is registered so a later install is reported.
 * dispatchCommand maps command strings to checkInstalled or goToStore.
 */
package com.miridor.view.activity.unity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zendevio.erge.AppConstants;

import java.util.List;

public class AppInstallHelper {

    /**
     * Command names compared in dispatchCommand; any other command string is ignored.
     */
    private String checkInstallCmd = "checkAppsInstall";
    private String goToScoreCmd = "goToScore";

    /**
     * Cleared by onStopCheck, so the next getInstance builds a fresh helper with no receiver.
     */
    private static AppInstallHelper instance;
    /**
     * Non-null exactly while a receiver registered by this instance is active; it guards against
     * registering twice and unregistering a receiver that was never registered.
     */
    private BroadcastReceiver installReceiver;

    private AppInstallHelper() {

    }

    /**
     * Lazy creation without synchronization, so callers are expected to use it from a single
     * thread.
     */
    public static AppInstallHelper getInstance() {
        if(instance == null) {
            instance = new AppInstallHelper();
        }

        return instance;
    }

    /**
     * When the build constant CHANNEL_ID parses to 13, nothing happens; otherwise only channelId 1
     * registers the receiver here. Integer.parseInt throws NumberFormatException if the constant
     * is not numeric.
     */
    public void onStartCheck(Context context, int channelId) {
        if(Integer.parseInt(AppConstants.CHANNEL_ID) == 13) return;
        if(channelId == 1) {
            registerInstallReceiver(context);
        }
    }

    /**
     * Channel 1 always unregisters (harmless when nothing is registered) and drops the singleton;
     * other channels do so only when a receiver exists, for example one registered by
     * installOrOpen.
     */
    public void onStopCheck(Context context, int channelId){
        if(Integer.parseInt(AppConstants.CHANNEL_ID) == 13) return;
        if(channelId == 1) {
            unregisterInstallReceiver(context);
            instance = null;
        }else if(installReceiver != null){
            unregisterInstallReceiver(context);
            instance = null;
        }
    }

    /**
     * Sends one message to the "Canvas" object per installed name, carrying that name; names that
     * are not installed produce nothing. The cast to UnityPlayerActivity only runs for installed
     * names, so the context must be that activity whenever any name is installed.
     */
    public void checkInstalled(Context context, String[] packageNames) {

        Log.e("fuck", "pkgNames size="+packageNames.length);

        for(String pkgName : packageNames) {
            if(isPackageInstalled(context, pkgName)) {
                CustomUnityPlayer unityPlayer = ((UnityPlayerActivity) context).unityPlayer;
                CustomUnityPlayer.UnitySendMessage("Canvas", "InstallAppReceiverBroadcast", pkgName);
            }
        }
    }

    public void goToStore(Context context, String packageName, String url, String marketPackageName) {

        installOrOpen(context, packageName, url, marketPackageName, true);
    }

    /**
     * Installed: launch it and ignore whether that worked. Not installed: open the store page; if
     * that throws, open the URL with ACTION_VIEW when the URL is non-empty; if both are
     * unavailable nothing happens. needUninstall decides whether a later install broadcast is
     * watched, e.g. goToStore passes true and WeChatHelper.jumpToStore passes false.
     */
    public void installOrOpen(Context context, String packageName, String url, String marketPackageName, boolean needUninstall) {

        boolean installed = isPackageInstalled(context, packageName);
        if(installed) {
            launchInstalledApp(context, packageName);
        } else {

            boolean success = openStoreDetail(context, packageName, marketPackageName);
            if(success) {
                Log.e("fuck", "注册监听安装程序");
                if(needUninstall){
                    registerInstallReceiver(context);
                }
            } else if(!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                if(needUninstall){
                    registerInstallReceiver(context);
                }
            }
        }
    }

    /**
     * Registration happens only when no receiver exists, so repeated calls keep a single
     * registration. The receiver reacts only to ACTION_PACKAGE_ADDED with a data URI and forwards
     * the package name to the "MoreCanvas" object; the context given to onReceive is cast to
     * UnityPlayerActivity.
     */
    public void registerInstallReceiver(Context context) {

        if(installReceiver == null) {
            installReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(intent != null && TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, intent.getAction())) {
                        Uri data = intent.getData();
                        if(data == null) return;

                        // For data "package:com.example.app" the scheme-specific part is
                        // "com.example.app".
                        String packageName = intent.getData().getSchemeSpecificPart();
                        Log.e("fuck", "安装的app的包名是-------->" + packageName);

                        CustomUnityPlayer unityPlayer = ((UnityPlayerActivity) context).unityPlayer;
                        CustomUnityPlayer.UnitySendMessage("MoreCanvas", "InstallAppReceiverBroadcast", packageName);
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            // Package broadcasts carry a package: data URI, so the filter needs this scheme to
            // match them.
            intentFilter.addDataScheme("package");
            context.registerReceiver(installReceiver, intentFilter);
        }
    }

    public void unregisterInstallReceiver(Context context) {
        if(installReceiver != null) {
            context.unregisterReceiver(installReceiver);
            installReceiver = null;
        }
    }

    /**
     * Returns true only when the package lookup succeeds; NameNotFoundException is the
     * not-installed case, and a null context or name yields false without a lookup.
     */
    public boolean isPackageInstalled(Context context, String pkgName) {
        if(context == null || pkgName == null) return false;

        boolean installed = false;
        PackageInfo packageInfo = null;
        try {
            context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_GIDS);
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        Log.e("fuck", "pkgName=" + pkgName + ",packageInfo=" + (packageInfo != null));
        return installed;
    }

    /**
     * A build flag picks the store; each branch returns false when startActivity throws, which
     * makes installOrOpen fall back to the URL.
     */
    private boolean openStoreDetail(Context context, String packageName, String marketPackageName) {
        if(AppConstants.USE_SAMSUNG_STORE) {
            return openSamsungStore(context, packageName);
        } else {
            return openMarketDetail(context, packageName, marketPackageName);
        }
    }

    private boolean openSamsungStore(Context context, String packageName) {
        // The package name is appended as the appId query value, and setClassName pins the intent
        // to one specific store activity.
        Uri uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + packageName);
        Intent intent = new Intent();
        intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
        intent.setData(uri);

        boolean success;
        try {
            context.startActivity(intent);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    private boolean openMarketDetail(Context context, String packageName, String marketPackageName) {
        Log.e("fuck", "marketPackageName="+marketPackageName);

        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if(!TextUtils.isEmpty(marketPackageName)) {
            intent.setPackage(marketPackageName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        boolean success = true;
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Needs both a context for the target package and a launcher intent; returns false if either
     * is missing, otherwise starts the activity through the target package context.
     */
    private boolean launchInstalledApp(Context context, String packageName) {
        Context pkgContext = getPackageContext(context, packageName);
        Intent launchIntent = buildLaunchIntent(context, packageName);

        Log.e("fuck", "pkgContext="+pkgContext+",intent="+launchIntent);

        if(pkgContext == null || launchIntent == null) {
            return false;
        }

        pkgContext.startActivity(launchIntent);
        return true;
    }

    /**
     * The caller's own package reuses the given context; another package gets a package context,
     * or null when the package is not found.
     */
    private Context getPackageContext(Context cxt, String pkgName) {
        Context pkgContext = null;

        if (cxt.getPackageName().equals(pkgName)) {
            pkgContext = cxt;
        } else {
            try {
                pkgContext = cxt.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return pkgContext;
    }

    /**
     * Lists every launcher activity on the device and takes the first whose package matches;
     * returns null when there is none, such as for a package without a launcher activity. Setting
     * the component makes the intent start only that activity.
     */
    private Intent buildLaunchIntent(Context context, String packageName){
        PackageManager manager = context.getPackageManager();
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        List<ResolveInfo> resolveInfoList = manager.queryIntentActivities(launchIntent, 0);

        String activityName = null;
        for(int i = 0; i< resolveInfoList.size(); i++){
            ResolveInfo resolveInfo = resolveInfoList.get(i);
            if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                activityName = resolveInfo.activityInfo.name;
                break;
            }
        }

        if(TextUtils.isEmpty(activityName)) return null;

        ComponentName component = new ComponentName(packageName, activityName);
        launchIntent.setComponent(component);
        return launchIntent;
    }

    /**
     * For goToScore, params[0] is the package name and params[1] the fallback URL, while params[2]
     * is overwritten with a fixed market package, so params needs at least three elements.
     */
    public void dispatchCommand(Context context, String command, String[] params){
        if(command.equals(checkInstallCmd)) {
            checkInstalled(context, params);
        } else if(command.equals(goToScoreCmd)) {
            params[2] = "com.xiaomi.market";
            goToStore(context, params[0], params[1], params[2]);
        }

    }

}
