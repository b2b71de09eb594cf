/*
 * Checks a version endpoint for a newer release and, if one exists, shows an update dialog whose
 * OK button either downloads the APK in-app or opens a browser or app store. checkUpdate must run
 * first: it stores the listener and the VersionInfo that the dialog, download and install steps
 * all read. A download runs through downloadApk, prepareInstall and installApk, with
 * onRequestPermissionsResult resuming at installApk once the install permission is granted.
 * Progress and outcome reach the caller only as integer state codes passed to
 * UpdateListener.onStateChanged.
 */
package com.tellalia.txb.erge.view.task;

import android.Manifest;
import android.app.Activity;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import app.config.ApiConfig;
import com.zendevio.erge.AppConstants;
import com.zendevio.erge.CustomFileProvider;
import com.zendevio.erge.R;
import com.tellalia.txb.erge.data.remote.ApiClient;
import com.tellalia.txb.erge.data.remote.ApiRequest;
import com.tellalia.txb.erge.model.VersionInfo;
import com.tellalia.txb.erge.util.AndroidUtils;
import com.tellalia.txb.erge.util.CacheCleaner;
import com.tellalia.txb.erge.util.DeviceUtils;
import com.tellalia.txb.erge.util.FileUtil;
import com.tellalia.txb.erge.view.widget.dialog.ConfirmDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AppUpdater {
    /**
     * Cast to Activity on the Android O+ permission path, so for in-app installs this must be an
     * Activity.
     */
    private Context context;
    /**
     * Set only by checkUpdate; installApk and the cancel and error paths call it without a null
     * check.
     */
    private UpdateListener listener;

    /**
     * Response of the version check, or null until it arrives.
     */
    private VersionInfo versionInfo;
    private boolean manualCheck = false;

    /**
     * Progress views are filled by showDownloadDialog and then written on every onLoading call.
     */
    private TextView progressSizeText;
    private TextView progressPercentText;
    private ProgressBar progressBar;
    private ConfirmDialog messageDialog;

    /**
     * Remembered by prepareInstall so installApk can run again from the permission callback with
     * no file argument.
     */
    private File apkFile;
    /**
     * Installed versionName parsed as a decimal, e.g. "1.5" gives 1.5, compared against the
     * server's version.
     */
    private double currentVersion;

    public interface UpdateListener {
        public void onStateChanged(int stateCode);
    }

    /**
     * 新版本检查构造函数
     * @param context
     * @param manualCheck  是否手动检查
     */
    public AppUpdater(Context context, boolean manualCheck) {
        this.context = context;
        this.manualCheck = manualCheck;
    }

    /**
     * 启动检查
     * @param context
     */
    public AppUpdater(Context context) {
        this.context = context;
    }

    public void checkUpdate(UpdateListener listener) {
        this.listener = listener;
        String versionName = AndroidUtils.getVersionName(context);
        // versionName must be a plain decimal such as "1.5"; anything else throws
        // NumberFormatException before any request is sent.
        currentVersion = Double.parseDouble(versionName);
        ApiRequest request = buildVersionRequest(currentVersion);
        ApiClient.getInstance().requestGet(context, request, new ApiClient.ResultListener() {
            @Override
            public void onSucess(ApiRequest request, Object result) {
                versionInfo = (VersionInfo) result;
                // Manual check also needs a non-empty download URL; it emits 3 when either is
                // missing, while the startup check emits 1 when not newer.
                if (manualCheck) {
                    //手动检查时，有新版本且有下载地址就提示
                    if (versionInfo.getVersion() > currentVersion && !TextUtils.isEmpty(versionInfo.getFile_url())) {
                        showUpdateDialog(AppUpdater.this.listener);
                    } else {
                        AppUpdater.this.listener.onStateChanged(3);
                    }
                } else {
                    //启动检查，只有版本更新了才提示
                    if (versionInfo.getVersion() > currentVersion) {
                        showUpdateDialog(AppUpdater.this.listener);
                    } else {
                        AppUpdater.this.listener.onStateChanged(1);
                    }
                }
            }

            @Override
            public void onNetworkError(ApiRequest request) {
            }

            // No data and failure both emit 4 for a manual check and 1 for a startup check.
            @Override
            public void onNoData(ApiRequest request) {
                AppUpdater.this.listener.onStateChanged(manualCheck ? 4 : 1);
            }

            @Override
            public void onFail(ApiRequest request, String msg) {
                AppUpdater.this.listener.onStateChanged(manualCheck ? 4 : 1);
            }

            @Override
            public void onFinished() {
                // For a manual check every completed request also emits 2 here, on top of any code
                // sent above.
                if (manualCheck) {
                    AppUpdater.this.listener.onStateChanged(2);
                }
            }
        });
    }

    private ApiRequest buildVersionRequest(double versionCode) {
        ApiRequest request = new ApiRequest(0, 0, "data", VersionInfo.class);
        // Manual checks hit the endpoint with a "-manual" suffix; startup checks use the plain
        // path.
        String url = ApiConfig.BASE_URL + "v1/app-update" + (manualCheck ? "-manual" : "");
        request.getQueryParams().put("platform", "android");
        // Double-to-string concatenation sends the parsed value, so a versionName of "2" goes out
        // as "2.0".
        request.getQueryParams().put("version", versionCode + "");
        request.getQueryParams().put("channel_id", AppConstants.CHANNEL_ID);
        request.load(url);
        return request;
    }

    /**
     * Returns false when the store activity could not be started, which makes the caller show a
     * failure message.
     */
    private boolean openAppStore(Context context, String appId) {
        if (AppConstants.USE_SAMSUNG_STORE) {
            return openSamsungStore(context, appId);
        } else {
            return openMarket(context, appId);
        }
    }

    private boolean openSamsungStore(Context context, String appId) {
        Uri uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + appId); //跳转到三星应用商店
        Intent intent = new Intent();
        // Targets an explicit component, so startActivity throws when that store app is absent;
        // the exception is caught and reported as false.
        intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
        intent.setData(uri);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean openMarket(Context context, String appId) {
        Uri uri = Uri.parse("market://details?id=" + appId);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the store open even when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void showUpdateDialog(final UpdateListener listener) {
        final Dialog dialog = new Dialog(context, R.style.TipDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(context);

        // requestFeature must come before setContentView or Android throws, so the window is
        // prepared before any content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackgroundDrawable(null);

        View msgView = inflater.inflate(R.layout.vw_update_available_dialog, null, false);
        View view = msgView.findViewById(R.id.id_ok);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only for channel "13" is the APK handled directly: downloaded in-app when the
                // external cache directory exists, otherwise the file URL is opened with
                // ACTION_VIEW.
                if ("13".equals(AppConstants.CHANNEL_ID)) {
                    File file = FileUtil.getExternalCacheSubDir(context);
                    if (file != null && file.exists()) {
                        downloadApk(listener);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(versionInfo.getFile_url());
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                } else {
                    if (!openAppStore(context, context.getPackageName())) {
                        // Created lazily and reused, so repeated store failures show their message
                        // in one dialog.
                        if (messageDialog == null) {
                            messageDialog = new ConfirmDialog(context);
                        }
                        messageDialog.showMessage(context.getString(R.string.str_app_update_fail));
                    }
                }
            }
        });

        TextView detailView = msgView.findViewById(R.id.id_detail);
        detailView.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (!TextUtils.isEmpty(versionInfo.getContent())) {
            detailView.setText(versionInfo.getContent());
        }

        View cancelView = msgView.findViewById(R.id.id_cancel);
        // Hiding cancel, together with the non-cancelable dialog below, leaves OK as the only way
        // out for a forced update.
        if (versionInfo.getForce_update() == 1) {       //强制更新
            cancelView.setVisibility(View.GONE);
        }
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining emits 0 after a manual check and 1 after a startup check.
                listener.onStateChanged(manualCheck ? 0 : 1);
            }
        });

        dialog.setContentView(msgView);
        DeviceUtils.setImmersiveMode(dialog.getWindow());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // On KitKat and older the dialog gets a fixed 300x200 dp size.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.height = AndroidUtils.dpToPx(context, 200.0F);
            lp.width = AndroidUtils.dpToPx(context, 300.0F);
            dialog.getWindow().setAttributes(lp);
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    //文件存在且为apk时,才调起安装界面;否则提示信息.
    public void installApk(File file) {
        if (file == null) {
            file = apkFile;
        }
        // A null or missing file, a name not ending in ".apk", or a signature mismatch all end in
        // a toast and state 1 instead of the installer.
        if (file != null && file.exists() && file.toString().endsWith(".apk") && isSignedAsInstalledApp(file)) {
            Intent oIntent = new Intent();
            oIntent.setAction(Intent.ACTION_VIEW);
            oIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From N on, the data is a content URI from getApkUri, so the installer needs
            // temporary read permission on it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                oIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            oIntent.setDataAndType(getApkUri(context, file), "application/vnd.android.package-archive");
            context.startActivity(oIntent);
            // Emits 0 as soon as the installer is launched, not when installation finishes.
            listener.onStateChanged(0);
        } else {
            DeviceUtils.showShortToast(context, R.string.str_update_install_fail);
            listener.onStateChanged(1);
        }
    }

    //APK包名与签名须与当前安装的应用一致
    @SuppressWarnings("deprecation")
    private boolean isSignedAsInstalledApp(File file) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // Rejects archives that cannot be parsed, carry no signatures, or declare another package
        // name, before the installed app's signatures are read.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<>(Arrays.asList(installed.signatures)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //获取APK文件的Uri
    private Uri getApkUri(Context context, File file){
        if(context == null || file == null){
            throw new NullPointerException();
        }
        Uri uri;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // The authority string must match the FileProvider authority declared in the manifest,
            // or getUriForFile throws.
            uri = CustomFileProvider.getUriForFile(context, "com.tellalia.txb.erge.provider", file);
        }else{
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    @SuppressLint("InlinedApi")
    private void prepareInstall(File file) {
        apkFile = file;
        // From O on, installing needs the per-app unknown-sources permission; when missing it is
        // requested with code 101, and context must be an Activity that hands the result on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // When the permission is already held, the install starts at once; otherwise it waits
            // for onRequestPermissionsResult.
            if (context.getPackageManager().canRequestPackageInstalls()) {
                installApk(apkFile);
            } else {
                ActivityCompat.requestPermissions(((Activity)context), new String[] {Manifest.permission.REQUEST_INSTALL_PACKAGES}, 101);
            }
        } else {
            installApk(apkFile);
        }
    }

    @SuppressLint("InlinedApi")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 101: {
                // On denial the unknown-sources settings screen opens with request code 102; its
                // result returns to the host Activity, not to this method.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    installApk(apkFile);
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    ((Activity)context).startActivityForResult(intent, 102);
                }
            }
        }
    }

    private void downloadApk(final UpdateListener listener) {
        RequestParams params = new RequestParams(versionInfo.getFile_url());
        // Auto-resume continues a partial file at the fixed path instead of starting over; the
        // name ends in ".apk", which installApk requires.
        params.setAutoResume(true);
        params.setAutoRename(false);
        params.setSaveFilePath(FileUtil.getExternalCacheSubDir(context) + "/txbleyuan.apk");
        params.setCancelFast(true);
        Callback.ProgressCallback<File> cb = new Callback.ProgressCallback<File>() {
            private Dialog progressDialog;
            @Override
            public void onWaiting() {
                // The progress dialog is created here, before any loading callback, because
                // onLoading writes into the views it sets up.
                progressDialog = showDownloadDialog();
            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Multiplying before dividing keeps the percentage exact in long arithmetic, e.g.
                // 3145728 of 10485760 bytes gives 314572800 / 10485760 = 30%.
                int result = (int)(current * 100 / total);
                progressSizeText.setText(CacheCleaner.formatSize(current) + "/" + CacheCleaner.formatSize(total));
                progressPercentText.setText(result + "%");
                progressBar.setProgress(result);
            }

            @Override
            public void onSuccess(File result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The saved file is handed to prepareInstall, which handles the Android O+ install
                // permission before installing.
                prepareInstall(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DeviceUtils.showShortToast(context, R.string.str_update_download_fail);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Download failure emits state 1 after the toast and the dialog dismissal.
                listener.onStateChanged(1);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }


        };
        x.http().get(params, cb);
    }

    private Dialog showDownloadDialog() {
        final Dialog dialog = new Dialog(context, R.style.TipDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(context);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackgroundDrawable(null);

        View msgView = inflater.inflate(R.layout.vw_updating_dialog, null, false);
        // These assignments replace the shared progress fields, so onLoading always updates the
        // dialog that is currently showing.
        progressBar = msgView.findViewById(R.id.update_progress);
        progressSizeText = msgView.findViewById(R.id.progress_size);
        progressPercentText = msgView.findViewById(R.id.progress_percent);
        progressSizeText.setText("0B/0B");
        progressPercentText.setText("0%");

        dialog.setContentView(msgView);
        DeviceUtils.setImmersiveMode(dialog.getWindow());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.height = AndroidUtils.dpToPx(context, 200.0F);
            lp.width = AndroidUtils.dpToPx(context, 300.0F);
            dialog.getWindow().setAttributes(lp);
        }

        dialog.show();
        return dialog;
    }

    public boolean isForceUpdate() {
        // False while the version response is still pending, since versionInfo is null until then.
        return versionInfo != null && versionInfo.getForce_update() == 1;
    }
}
