/*
 * Reads the screen's density and pixel size from the context's display metrics, and converts
 * pixels to density-independent pixels with them.
 */
package app.util;

import android.content.Context;

public class ScreenUtils {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** A length in pixels as density-independent pixels. */
    public static float pxToDensityIndependent(int px, Context context) {
        // Divides by the density, so 300 px at density 2.0 gives 150.0.
        return px / getDensity(context);
    }
}
