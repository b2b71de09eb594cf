/*
 * Wraps a Dialog around an inflated layout that must provide a tip text, a confirm button and a
 * cancel button, and reports the user's choice through a ChoiceCallback. The view and dialog are
 * built once in the constructor. The show methods only change the tip text and the cancel button's
 * visibility before showing. With the privacy layout, the tip gets two clickable links, the dialog
 * cannot be cancelled, Back is forwarded to the host HomeActivity and the window is sized to a
 * fixed aspect ratio.
 */
package com.tellalia.txb.erge.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.config.ApiConfig;
import com.zendevio.erge.R;
import com.tellalia.txb.erge.download.DownloadInfo;
import com.tellalia.txb.erge.util.AndroidUtils;
import com.tellalia.txb.erge.util.DeviceUtils;
import com.tellalia.txb.erge.view.PrivacyAcitivity;
import com.tellalia.txb.erge.view.activity.HomeActivity;

/**
 * 类描述: 对话框
 * 1.可使用任意自定义布局
 * 2.用于下载全部媒体的确认提示
 * 3.使用 view_privacy_dialog 布局时显示隐私协议弹框
 */
public class ConfirmDialog implements View.OnClickListener {


    /**
     * Decides only whether the cancel button closes the dialog; the confirm button always closes
     * it, and the callback fires either way.
     */
    private boolean cancelable;
    private ChoiceCallback callback;
    private int code;
    private DownloadInfo downloadInfo;
    private TextView tipText, cancelButton, confirmButton;
    private Dialog dialog;
    private Context context;
    private int layoutRes = R.layout.view_confirm_dialog;

    public interface ChoiceCallback {
        void onChoice(boolean confirmed);
    }

    public interface ResultCallback {
        void onResult(boolean success, int which);
    }

    public ConfirmDialog(final Context context) {
        cancelable = true;
        this.context = context;
        initView();
    }

    public ConfirmDialog(final Context context, int layout) {
        cancelable = true;
        this.layoutRes = layout;
        this.context = context;
        initView();
    }


    /**
     * Delegates to the two-argument constructor, so the view is already built when cancelable is
     * overwritten; that is fine because the flag is read only on clicks.
     */
    public ConfirmDialog(final Context context, int layout, boolean cancelable) {
        this(context, layout);
        this.cancelable = cancelable;

    }

    private void initView() {
        View rootView = LayoutInflater.from(context).inflate(this.layoutRes, null);
        // The layout must contain id_confirm_tv and id_cancel_tv, since listeners are set on them
        // without a null check.
        confirmButton = rootView.findViewById(R.id.id_confirm_tv);
        cancelButton = rootView.findViewById(R.id.id_cancel_tv);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        this.tipText = rootView.findViewById(R.id.id_tip_text);
        this.dialog = new Dialog(context, R.style.TipDialogStyle);
        this.dialog.setContentView(rootView);
        DeviceUtils.setImmersiveMode(this.dialog.getWindow());
        this.dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        if (layoutRes == R.layout.view_privacy_dialog) {
            applyPrivacyLinks(tipText);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                // Reacts to every Back event except ACTION_UP and requires the context to be a
                // HomeActivity, or the cast throws. Returning false leaves the event to the
                // dialog, which stays open because it is not cancelable.
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() != KeyEvent.ACTION_UP)
                        ((HomeActivity) context).onBackPressed();
                    return false;
                }
            });
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.height = AndroidUtils.dpToPx(context, 280.0f);
            // Width follows from height at a 1443:919 ratio in integer math. At 3x density 280dp
            // is 840px, and 840 * 1443 / 919 = 1318px.
            layoutParams.width = layoutParams.height * 1443 / 919;
            dialog.getWindow().setAttributes(layoutParams);

        }

    }

    private void applyPrivacyLinks(TextView tipText) {
        String str = context.getResources().getString(R.string.str_agreement_privacy_text);
        SpannableString sp = new SpannableString(str);
        ClickableSpan clickSpanLeft = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                final Intent intent = new Intent(context, PrivacyAcitivity.class);
                intent.putExtra("user_agreement", ApiConfig.BASE_URL + "h5/terms.html");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.eye_tip_blue));
            }
        };

        ClickableSpan clickSpanRight = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                final Intent intent = new Intent(context, PrivacyAcitivity.class);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.eye_tip_blue));
            }
        };
        // The first link runs from the first 《 up to, but not including, the first 》. The second
        // starts two characters after that 》 and ends before the last 》. For text like x《A》&《B》,
        // the spans cover 1–3 (《A) and 5–7 (《B). Both marks must be present, or indexOf returns -1
        // and setSpan throws.
        sp.setSpan(clickSpanLeft, str.indexOf("《"), str.indexOf("》"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(clickSpanRight, str.indexOf("》") + 2, str.lastIndexOf("》"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.append(sp);
        tipText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The LinkMovementMethod set last is the one that stays; it makes the spans clickable and
        // still scrolls the text.
        tipText.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    public void onClick(View v) {
        // Cancel closes the dialog only when cancelable is true, but the callback still runs, and
        // it receives true only for the confirm button.
        if (v.getId() != R.id.id_cancel_tv || (v.getId() == R.id.id_cancel_tv && this.cancelable))
            this.dialog.cancel();
        if (this.callback != null) this.callback.onChoice(v.getId() == R.id.id_confirm_tv);
    }


    /**
     * The stored callback persists across later show calls that don't replace it, such as
     * showMessage.
     */
    public void showWithCallback(final ChoiceCallback callback) {
        this.callback = callback;
        this.cancelButton.setVisibility(View.VISIBLE);
        this.dialog.show();
    }

    /**
     * show a confirm dialog with the 'download all' media count
     */
    public void showDownloadCount(final int count, final ChoiceCallback callback) {
        this.tipText.setText(String.format(this.context.getString(R.string.str_download_all_media), "" + count));
        this.cancelButton.setVisibility(View.VISIBLE);
        this.showWithCallback(callback);
    }

    public void showMessage(final String msg) {
        this.tipText.setText(msg);
        // Leaves only the confirm button. A callback stored by an earlier showWithCallback is
        // still invoked on click.
        this.cancelButton.setVisibility(View.GONE);
        this.dialog.show();
    }

    public void showMessageWithCallback(final String msg, final ChoiceCallback callback) {
        this.tipText.setText(msg);
        this.cancelButton.setVisibility(View.VISIBLE);
        this.showWithCallback(callback);
    }

    public int getCode() {
        return this.code;
    }

    public void setCode(final int type) {
        this.code = type;
    }

    public DownloadInfo getDownloadInfo() {
        return this.downloadInfo;
    }

    public void setDownloadInfo(final DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public boolean isShowing() {
        return this.dialog.isShowing();
    }
}
