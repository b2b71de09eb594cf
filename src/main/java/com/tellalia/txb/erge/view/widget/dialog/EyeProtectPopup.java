/*
 * Shows the eye-protection settings panel, either in a PopupWindow over a parent view or in an
 * AlertDialog; both host the same inflated view. Checkbox states are loaded from AppPrefs at
 * construction, and outside code updates them through setItemChecked. Tapping an item's image
 * hands the decision to the MathVerifyDialog controller: a checked item calls showVerify, and an
 * unchecked one reports a result to the controller's listener straight away.
 */
package com.tellalia.txb.erge.view.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zendevio.erge.R;
import app.album.AppPrefs;

public class EyeProtectPopup implements View.OnClickListener {

    private Context context;
    private MathVerifyDialog controller;
    private View popupView;
    private CheckBox bluRayCheckBox, sittingCheckBox;
    private ImageView closeButton, bluRayImage, sittingImage;
    private PopupWindow popupWindow;
    /**
     * 對話窗口內容
     */
    public Dialog dialog;

    public EyeProtectPopup(final Context context, MathVerifyDialog controller) {
        this.context = context;
        this.controller = controller;
        this.popupView = LayoutInflater.from(this.context).inflate(R.layout.view_eye_protect_popup, null);
        closeButton = popupView.findViewById(R.id.id_close);
        bluRayCheckBox = popupView.findViewById(R.id.id_checkbox_bluray);
        sittingCheckBox = popupView.findViewById(R.id.id_checkbox_sitting);
        bluRayImage = popupView.findViewById(R.id.id_bluray_image);
        sittingImage = popupView.findViewById(R.id.id_sitting_image);
        bindListeners();
    }

    private void bindListeners() {
        this.closeButton.setOnClickListener(this);
        this.bluRayImage.setOnClickListener(this);
        this.sittingImage.setOnClickListener(this);
        // 1101: blue-ray protection, 1102: sitting-posture reminder
        setItemChecked(1101,
                AppPrefs.getInstance().getEyeSetting(context, 1101) == 1);
        // Each checkbox starts from its stored setting, and only a stored value of 1 shows it
        // checked.
        setItemChecked(1102,
                AppPrefs.getInstance().getEyeSetting(context, 1102) == 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_close:
                this.dismissPopup();
                break;
            case R.id.id_bluray_image:
                // Only the images listen for clicks, while the checkboxes just display state. A
                // checked item is passed to showVerify with false; an unchecked one reports true
                // for its key directly.
                if (bluRayCheckBox.isChecked()) {
                    controller.showVerify(1101, false);
                } else {
                    controller.getListener().onResult(1101, true);
                }
                break;
            case R.id.id_sitting_image:
                if (sittingCheckBox.isChecked()) {
                    controller.showVerify(1102, false);
                } else {
                    controller.getListener().onResult(1102, true);
                }
                break;
        }

    }

    /**
     * Keys other than 1101 and 1102 are ignored.
     */
    public void setItemChecked(int key, boolean check) {
        if (key == 1101) {
            bluRayCheckBox.setChecked(check);
        } else if (key == 1102) {
            sittingCheckBox.setChecked(check);
        }

    }

    public void showDialog() {
        // The AlertDialog is created once and reused. It is shown before its window content is
        // replaced, because AlertDialog installs its own layout when first shown and would
        // otherwise overwrite popupView.
        if (this.dialog == null) {
            this.dialog = new AlertDialog.Builder(this.context).create();
            this.dialog.show();
            Window dwindow = this.dialog.getWindow();
            dwindow.setContentView(this.popupView);
            dwindow.setBackgroundDrawable(null);
            this.dialog.setCanceledOnTouchOutside(false);
        } else {
            this.dialog.show();
        }
    }

    /**
     * Any exception is swallowed, including the one raised when showDialog has not yet created the
     * dialog.
     */
    public void cancelDialog() {
        try {
            this.dialog.cancel();
        } catch (Exception e) {
        }
    }

    public void showPopup(final View parent) {
        // Built on first use and reused afterwards. Unlike BluRayOverlay it is focusable and
        // touchable so its buttons receive taps, and outside touches do not close it.
        if (this.popupWindow == null) {
            this.popupWindow = new PopupWindow(this.context);
            this.popupWindow.setContentView(popupView);
            // Same SDK split as the overlay: sticky immersive mode from KitKat on, a single raw
            // flag value before that.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                popupView.setSystemUiVisibility(8);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                popupView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            this.popupWindow.setFocusable(true);
            this.popupWindow.setTouchable(true);
            this.popupWindow.setOutsideTouchable(false);
            this.popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            this.popupWindow.setBackgroundDrawable(null);
        }
        this.popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        this.popupWindow.update();
    }

    public void dismissPopup() {
        // Closes whichever host showPopup or showDialog created.
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }
}
