/*
 * Wraps a Dialog built from one of two layouts: a loading box with a title and close button, or a
 * message box with scrolling text, commit and cancel buttons, and a verify button. The Dialog is
 * built on the first showResult or showVerify. layoutId decides which views are looked up, the
 * window size, and what each show method fills. Button taps dismiss the dialog and, if a listener
 * is set, report the last resultCode with a string telling which button was used: the verify
 * button's tag, null for commit, or "cancel". Neither the back key nor an outside touch closes it.
 */
package com.tellalia.txb.erge.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevio.erge.R;
import com.tellalia.txb.erge.util.AndroidUtils;
import com.tellalia.txb.erge.util.DeviceUtils;

public class MessageDialog implements View.OnClickListener {

    private Dialog dialog;
    private TextView titleText;
    private ImageView closeButton;

    private TextView messageText;
    private TextView verifyButton;
    private TextView commitButton;
    private TextView cancelButton;
    private LinearLayout verifyButtonLayout;

    private OnResultListener listener;
    private Context context;
    private int layoutId;

    /**
     * Set from the caller by showResult and forced to 2 by showVerify; echoed back in every
     * listener call.
     */
    private int resultCode;

    public interface OnResultListener {
        /**
         * 回调结果
         */
        void onResult(int resultCode, String result);
    }

    public MessageDialog(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    public MessageDialog(Context context, int layoutId, OnResultListener listener) {
        this.layoutId = layoutId;
        this.listener = listener;
        this.context = context;
    }

    /**
     * 初始化布局控件和初始化
     */
    private void initView(Context context) {
        // All shown callers pass null, so the context given to the constructor is used.
        LayoutInflater inflater = LayoutInflater.from(context == null ? this.context : context);
        View view = inflater.inflate(layoutId, null);

        // Only the views of the chosen layout are looked up; the rest stay null, so methods that
        // touch them need that layout.
        if (layoutId == R.layout.view_panel_loading_box) {
            titleText = view.findViewById(R.id.id_title);
            closeButton = view.findViewById(R.id.id_close_btn);
            closeButton.setOnClickListener(this);
        } else if (layoutId == R.layout.view_panel_message_box) {
            verifyButton = view.findViewById(R.id.id_verify_btn);
            commitButton = view.findViewById(R.id.id_commit);
            cancelButton = view.findViewById(R.id.id_cancel);

            verifyButton.setOnClickListener(this);
            commitButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            messageText = view.findViewById(R.id.id_message_text);
            messageText.setMovementMethod(new ScrollingMovementMethod());
            verifyButtonLayout = view.findViewById(R.id.id_verify_btn_ly);
        }

        dialog = new Dialog(this.context, R.style.TipDialogStyle);
        dialog.setContentView(view);
        DeviceUtils.setImmersiveMode(dialog.getWindow());
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        // Besides setCancelable(false), the key listener returns true for KEYCODE_BACK, consuming
        // both its down and up events.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, android.view
                    .KeyEvent event) {
                //屏蔽手机的返回键操作
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        resizeWindow();
    }

    /**
     * Sets a fixed dp size for the two known layouts; any other layout keeps the style's default
     * size. It needs the dialog built, so it runs last in initView.
     */
    private void resizeWindow() {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        if (layoutId == R.layout.view_panel_loading_box) {
            params.height = AndroidUtils.dpToPx(context, 205);
            params.width = AndroidUtils.dpToPx(context, 342.5f);
        } else if (layoutId == R.layout.view_panel_message_box) {
            params.height = AndroidUtils.dpToPx(context, 190);
            params.width = AndroidUtils.dpToPx(context, 300);

        }

        dialog.getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.id_close_btn:
                dialog.dismiss();
                break;

            // Dismisses first, then returns the string that showVerify stored as this button's
            // tag.
            case R.id.id_verify_btn:
                dialog.dismiss();
                if (listener != null) {
                    listener.onResult(resultCode, (String) view.getTag());
                }
                break;

            case R.id.id_commit:
                dialog.dismiss();
                if (listener != null) {
                    listener.onResult(resultCode, null);
                }
                break;

            case R.id.id_cancel:
                dialog.dismiss();
                if (listener != null) {
                    listener.onResult(resultCode, "cancel");
                }
                break;

        }
    }

    public void showMessage(String msg) {
        showResult(0, msg);
    }

    public void showResult(int resultCode, String result) {
        this.resultCode = resultCode;

        // Builds the dialog on first use. Later calls reuse it, switching the message box back to
        // the commit button with the verify row hidden.
        if (dialog == null) initView(null);
        if (layoutId == R.layout.view_panel_loading_box) {
            titleText.setText(result);
        } else if (layoutId == R.layout.view_panel_message_box) {
            messageText.setText(result);
            commitButton.setVisibility(View.VISIBLE);
            verifyButtonLayout.setVisibility(View.GONE);
        }

        dialog.show();
    }

    public void showVerify(String verifyStr, String message) {
        if (dialog == null) initView(null);
        // showVerify writes messageText and verifyButton whatever the layout, so it needs the
        // message-box layout; with the loading box those fields are null.
        resultCode = 2;

        messageText.setText(verifyStr);
        verifyButton.setTag(message);


        if (layoutId == R.layout.view_panel_message_box) {
            commitButton.setVisibility(View.GONE);
            verifyButtonLayout.setVisibility(View.VISIBLE);
        }

        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Returns false before the first show, when the dialog has not been built.
     */
    public boolean isShowing() {
        if (dialog == null) return false;
        return dialog.isShowing();
    }
}
