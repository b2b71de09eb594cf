/*
 * Shows a short tip with an image and text in a transparent, immersive window, closing it after
 * durationSeconds when auto-dismiss is on. The show helpers set the image and text, store the
 * auto-dismiss flag, then call show. show makes the flagged views visible, shows the dialog and
 * posts a delayed cancel on a new Handler. It follows the same pattern as ProgressTipDialog but
 * has no completion callback and allows a fractional default duration.
 */
package com.tellalia.txb.erge.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendevio.erge.R;
import com.tellalia.txb.erge.util.DeviceUtils;

public class TipDialog {

    private Dialog dialog;

    private TextView textView;
    private Context context;
    private ImageView imageView;

    /**
     * Held as a double so the default can be 1.8 s, giving a (long)(1.8*1000)=1800 ms delay.
     */
    private double durationSeconds = 1.8;
    private boolean autoDismiss = true;
    private boolean showText = true;
    private boolean showImage = true;

    public TipDialog(Context con) {
        context = con;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_tipdialog, null);
        imageView = view.findViewById(R.id.id_image);

        textView = view.findViewById(R.id.tipdialog_txt);
        dialog = new Dialog(context, R.style.TipDialogStyle);
        dialog.setContentView(view);
        DeviceUtils.setImmersiveMode(dialog.getWindow());
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    public boolean isAutoDismiss() {
        return autoDismiss;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public double getDurationSeconds() {
        return durationSeconds;
    }

    /**
     * Takes an int, so after construction only whole seconds can be set.
     */
    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;

        setShowText(true);
    }

    public void setText(String text) {
        getTextView().setText(text);
        setShowText(true);
    }

    public boolean isShowText() {
        return this.showText;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public boolean isShowImage() {
        return showImage;
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setTextResource(int textId) {
        getTextView().setText(textId);
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }

    /**
     * Visibility is only ever switched on here; a false flag does not hide the view.
     */
    private void updateVisibility() {
        if (this.showImage) {
            this.imageView.setVisibility(View.VISIBLE);
        }

        if (this.showText) {
            this.textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Goes through cancel, and any exception is swallowed so a late auto-dismiss cannot crash.
     */
    public void dismiss() {
        try {
            dialog.cancel();
        } catch (Exception e) {

        }
    }

    public void showWithResId(int resId, int textId, boolean autoDismiss) {
        setImageResource(resId);
        setTextResource(textId);
        setAutoDismiss(autoDismiss);
        show();
    }

    public void showWithText(int resId, String text, boolean autoDismiss) {
        setImageResource(resId);

        setText(text);
        setAutoDismiss(autoDismiss);
        show();
    }

    /**
     * A failed dialog.show() is swallowed, and then no dismiss is scheduled. The no-arg Handler
     * uses the calling thread's Looper, so show needs a thread that has one.
     */
    public void show() {
        updateVisibility();
        try {
            dialog.show();
            if (isAutoDismiss()) {
                android.os.Handler handler = new android.os
                        .Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            dismiss();
                        } catch (Exception e) {
                        }
                    }
                }, (long) (durationSeconds * 1000));
            }
        } catch (Exception e) {
        }
    }
}
