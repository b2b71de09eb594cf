package com.tellalia.txb.erge.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zendevio.erge.R;
import com.tellalia.txb.erge.view.widget.dialog.ConfirmDialog;

import app.album.AppPrefs;
import app.config.ApiConfig;
import app.util.ScreenUtils;

public class DeviceUtils {

    public static void showShortToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * Whether the network lets a video be played or downloaded now. Offline, the dialog says so
     * and this returns false. On mobile data, when askOnMobile is set and the parents have not
     * allowed mobile downloads, the dialog asks first and this returns false; the answer then goes
     * to callback with the dialog's code. Otherwise it returns true.
     */
    public static boolean checkDownloadPermission(Context context, final ConfirmDialog dialog, boolean askOnMobile,
                                                  final ConfirmDialog.ResultCallback callback) {
        if (!isNetworkAvailable(context)) {
            dialog.showMessage(context.getString(R.string.no_network_search_result));
            return false;
        }
        if (!askOnMobile || !isMobileNetwork(context) || AppPrefs.getInstance().isDownloadAllow4G(context)) {
            return true;
        }
        dialog.showMessageWithCallback(context.getString(R.string.no_network_wifi), new ConfirmDialog.ChoiceCallback() {
            @Override
            public void onChoice(boolean confirmed) {
                if (callback != null) {
                    callback.onResult(confirmed, dialog.getCode());
                }
            }
        });
        return false;
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The token sent with a media URL request: the upper-case MD5 of "type=0&id=12&ts=1700000000"
     * (media type, media id, and the request's ts in server seconds) followed by API_KEY.
     */
    public static String buildRequestSign(int mediaType, long time, int id) {
        return HashUtils.hash("type=" + mediaType + "&id=" + id + "&ts=" + time + ApiConfig.API_KEY).toUpperCase();
    }

    public static void setImmersiveMode(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The eye-protection tint: a warm amber whose opacity is the level in percent.
     */
    public static int levelToColor(int level) {
        return Color.argb(level * 255 / 100, 255, 170, 40);
    }

    /**
     * A meta-data value of the application's manifest entry, or null if it is absent. A numeric
     * value is stored as a number, so isNumber reads it as one and returns its text.
     */
    public static String getMetaData(Context context, String key, boolean isNumber) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || !metaData.containsKey(key)) {
                return null;
            }
            return isNumber ? String.valueOf(metaData.get(key)) : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtils.getScreenHeight(context);
    }

    /**
     * The drawable as a bitmap, or null when it has no size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Shows a blurred copy of the bitmap: shrunk to an eighth and scaled back up with filtering.
     */
    public static void setBlurredImage(Bitmap bitmap, ImageView imageView, Context context) {
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 8),
                Math.max(1, bitmap.getHeight() / 8), true);
        imageView.setImageBitmap(Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true));
    }
}
