/*
 * Static helpers for unit conversion, the app's version name and a main-thread check.
 */
package com.tellalia.txb.erge.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

public class AndroidUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        // scaledDensity also follows the user's font-size setting, so the same sp value can give
        // more pixels than dpToPx would.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * The app's versionName from its manifest, or "" if the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isMainLooper() {
        // True only on the main thread; myLooper() returns null on a thread without a looper, so
        // such a thread reads false.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
