/*
 * Reads the device's Android release, brand and model from android.os.Build.
 */
package app.util;

import android.os.Build;

public class DeviceInfo {

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
