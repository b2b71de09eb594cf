/*
 * Covers a parent window with a full-size tinted layer that ignores touches and focus. The
 * PopupWindow is built once in the constructor, then placed with show and removed with hide.
 */
package com.tellalia.txb.erge.view.widget.dialog;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zendevio.erge.R;
import com.tellalia.txb.erge.util.DeviceUtils;

public class BluRayOverlay {

    private Context context;
    private PopupWindow popupWindow;

    public BluRayOverlay(final Context ctx) {
        this.context = ctx;
        final View rootView = LayoutInflater.from(this.context).inflate(R.layout.view_bluray_dialog, null);
        rootView.setBackgroundColor(DeviceUtils.levelToColor(30));
        this.popupWindow = new PopupWindow(this.context);
        this.popupWindow.setContentView(rootView);
        // IMMERSIVE_STICKY exists only from KitKat on, so older releases get a single raw flag
        // value, while newer ones hide the navigation and status bars in sticky immersive mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            rootView.setSystemUiVisibility(8);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Neither focusable nor touchable, so taps and key events pass through to the window
        // underneath and the overlay only tints it.
        this.popupWindow.setFocusable(false);
        this.popupWindow.setTouchable(false);
        // MATCH_PARENT both ways, so the overlay covers the whole parent.
        this.popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.popupWindow.setBackgroundDrawable(null);
    }

    public void hide() {
        this.popupWindow.dismiss();
    }

    public boolean isShowing() {
        return this.popupWindow.isShowing();
    }

    public void show(final View parent) {
        // NO_GRAVITY with offset 0,0 pins the overlay to the top-left corner of the parent window.
        this.popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        // update() pushes the popup's current settings to the window that showAtLocation has just
        // created.
        this.popupWindow.update();
    }
}
