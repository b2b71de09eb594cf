/*
 * Shows a short tip with an indeterminate progress spinner and text, closing it after
 * durationSeconds when auto-dismiss is on. The show helpers set the spinner icon and text, store
 * the auto-dismiss flag, then show. show schedules a delayed dismiss; showWithCallback also calls
 * a listener after dismissing. The showText and showProgress flags can only make views visible,
 * never hide them. The screen density read in the constructor scales the icon.
 */
package com.tellalia.txb.erge.view.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendevio.erge.R;

public class ProgressTipDialog {

    private Dialog dialog;

    private ProgressBar progressBar;
    private TextView textView;
    private Activity activity;
    private LinearLayout boxLayout;

    private Display display;

    /**
     * Read from the display metrics in the constructor and used to size the spinner icon in
     * pixels.
     */
    private double density = 1;

    /**
     * Whole seconds; the auto-dismiss delay is durationSeconds*1000 ms, e.g. 2 gives 2000 ms.
     */
    private int durationSeconds = 2;
    private boolean autoDismiss = true;
    private boolean showText = true;
    private boolean showProgress = true;

    public ProgressTipDialog(Activity act) {
        this.activity = act;
        DisplayMetrics dm = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.view_tip_pay_dialog, null);
        boxLayout = view.findViewById(R.id.tipdialog_box);
        progressBar = view.findViewById(R.id.tipdialog_img);
        textView = view.findViewById(R.id.tipdialog_txt);
        dialog = new Dialog(activity, R.style.TipDialogStyle);
        dialog.setContentView(view);
    }

    public boolean isAutoDismiss() {
        return autoDismiss;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public ProgressBar getProgressBar() {
        return this.progressBar;
    }

    /**
     * Replaces the bar that getProgressBar and updateVisibility act on; the inflated layout is not
     * changed here.
     */
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;

        setShowProgress(true);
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

    public boolean isShowProgress() {
        return this.showProgress;
    }

    public void setIndeterminateIcon(int resID) {
        Drawable drawable = activity.getResources().getDrawable(resID);

        // Bounds are a 40 dp square in pixels, e.g. density 2.0 gives 80×80.
        drawable.setBounds(0, 0, (int) (40 * density), (int) (40 * density));
        getProgressBar().setIndeterminateDrawable(drawable);
    }

    public void setTextResource(int textId) {
        getTextView().setText(textId);
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * A false flag leaves the view's visibility as the layout or an earlier call set it.
     */
    private void updateVisibility() {
        if (this.showProgress) {
            this.progressBar.setVisibility(View.VISIBLE);
        }

        if (this.showText) {
            this.textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancel also dismisses, so a listener set through setOnDismissListener fires; any exception,
     * for example from a window that is already gone, is swallowed.
     */
    public void dismiss() {
        try {
            dialog.cancel();
        } catch (Exception e) {

        }
    }

    public void show() {
        updateVisibility();

        dialog.show();
        if (isAutoDismiss()) {
            // A no-arg Handler binds to the calling thread's Looper, so show must be called on a
            // thread that has one, such as the main thread.
            android.os.Handler handler = new android.os
                    .Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        dismiss();
                    } catch (Exception e) {
                    }
                }
            }, durationSeconds * 1000);
        }
    }

    public void showWithResId(int resId, int textId, boolean autoDismiss) {
        setIndeterminateIcon(resId);
        setTextResource(textId);
        setAutoDismiss(autoDismiss);
        show();
    }

    public void showWithText(int resId, String text, boolean autoDismiss) {
        setIndeterminateIcon(resId);

        setText(text);
        setAutoDismiss(autoDismiss);
        show();
    }

    /**
     * The listener runs only when auto-dismiss is on and the delay has passed; with auto-dismiss
     * off it is never called.
     */
    public void showWithCallback(final OnTipFinishListener listener) {
        updateVisibility();
        try {
            dialog.show();
            // A failure in dialog.show() is swallowed here, and no dismiss or callback is then
            // scheduled.
            if (isAutoDismiss()) {
                android.os.Handler handler = new android.os
                        .Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            dismiss();
                            if (listener != null) {
                                listener.onFinish();
                            }
                        } catch (Exception e) {
                        }
                    }
                }, durationSeconds * 1000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns this so the caller can keep a reference, for example to dismiss it early.
     */
    public ProgressTipDialog showWithTextAndCallback(int resId, String text, boolean autoDismiss, OnTipFinishListener listener) {
        setIndeterminateIcon(resId);

        setText(text);
        setAutoDismiss(autoDismiss);
        showWithCallback(listener);
        return this;
    }

    public interface OnTipFinishListener {
        void onFinish();
    }

    /**
     * Applies to every later dismissal, including the one that auto-dismiss triggers through
     * cancel.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }
}
