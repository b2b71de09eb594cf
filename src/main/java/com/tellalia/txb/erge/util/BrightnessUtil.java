/*
 * Sets the current window's brightness, not the system setting. Each call writes screenBrightness
 * into the given LayoutParams and applies them. Two shared static values are kept: brightness, the
 * last value set, and baseBrightness, the start point for gesture adjustment. readSystemBrightness
 * or setWindowBrightness sets both, and adjustBrightness moves brightness relative to the base.
 */
package com.tellalia.txb.erge.util;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

public class BrightnessUtil {
    /**
     * 设置当前页面窗口亮度
     */
    public static void setScreenBrightness(Activity activity, float brightness, WindowManager.LayoutParams lp) {
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * baseBrightness stays fixed while a drag is under way. getBrightness copies the current value
     * into it, so the next drag starts from where the last one ended.
     */
    private static float baseBrightness, brightness;

    /**
     * 调节当前页面窗口亮度，结果限制在0到1.0之间
     */
    public static float adjustBrightness(Activity activity, float displayWidth, float factor, WindowManager.LayoutParams lp) {
        // A drag across half the display width changes brightness by 1.0. For example, with base
        // 0.5, width 1080 and factor 108, the result is 0.5 + 108/540 = 0.7. With factor -810 the
        // result is -1.0, which is clamped to 0.
        brightness = baseBrightness + (factor / (displayWidth / 2.0f));
        if (brightness < 0) {
            brightness = 0.0f;
        }
        if (brightness > 1.0f) {
            brightness = 1.0f;
        }
        Log.i("light", brightness + "");
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
        return brightness;
    }

    /**
     * @param brightness 0-1.0
     */
    public static void setWindowBrightness(Activity activity, float brightness, WindowManager.LayoutParams lp) {
        BrightnessUtil.brightness = brightness;
        lp.screenBrightness = BrightnessUtil.brightness;
        baseBrightness = BrightnessUtil.brightness;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Besides returning the value, this also makes the current brightness the new base for the
     * next adjustBrightness call.
     */
    public static float getBrightness() {
        baseBrightness = brightness;
        return brightness;
    }

    /**
     * 读取系统亮度，并以此作为调节的基准
     *
     * @return 系统亮度原始值
     */
    public static float readSystemBrightness(Activity activity) {
        int systemBrightness = 0;
        try {
            // 获取系统亮度
            // 亮度值通常在0~255之间
            systemBrightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // The 0–255 setting is scaled to 0–1, so 128 becomes about 0.502. If the setting is
        // missing, the value stays 0 and brightness becomes 0. The method returns the raw integer
        // value, not the scaled one.
        brightness = systemBrightness / 255.0f;
        baseBrightness = brightness;
        Log.i("start", baseBrightness + "," + systemBrightness);
        return systemBrightness;
    }
}
