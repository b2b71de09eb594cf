/*
 * Dialog that offers closing or sharing to one of three targets and reports the choice to an
 * OptionListener as an integer. onCreate sets the layout and wires the four clicks, and touching
 * outside the dialog does not cancel it. Only the three-argument constructor sets a listener; with
 * the other constructors, clicks do nothing. The dialog never dismisses itself, so closing it is
 * left to the listener, which receives the dialog.
 */
package com.tellalia.pinying.moreapp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalia.pinying.R;

/**
 * 分享方式选择对话框
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    ImageView finishButton;
    TextView wechatButton;
    TextView wechatMomentsButton;
    TextView qqButton;
    private Context context;
    private OptionListener listener;

    public ShareDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Uses the R.style.dialog theme and sets no listener.
     */
    public ShareDialog(Context context, String appId) {
        super(context, R.style.dialog);
        this.context = context;
    }

    public ShareDialog(Context context, int theme, OptionListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_share);
        // Touches outside the dialog leave it open, but the back key can still cancel it, since
        // Dialog is cancelable by default.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {

        // findViewById only finds these views after setContentView, which is why onCreate calls
        // initViews after it.
        finishButton = this.findViewById(R.id.img_finish);
        wechatButton = this.findViewById(R.id.tv_share_wc);
        wechatMomentsButton = this.findViewById(R.id.tv_share_wcs);
        qqButton = this.findViewById(R.id.tv_share_qq);

        finishButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        wechatMomentsButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);

    }

    // 按钮点击事件：关闭为 0，微信 1，朋友圈 2，QQ 3
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_finish) {
            if (listener != null) {
                listener.onOptionSelected(this, 0);
            }
        } else if (v.getId() == R.id.tv_share_wc) {
            if (listener != null) {
                listener.onOptionSelected(this, 1);
            }
        } else if (v.getId() == R.id.tv_share_wcs) {
            if (listener != null) {
                listener.onOptionSelected(this, 2);
            }
        } else if (v.getId() == R.id.tv_share_qq) {
            if (listener != null) {
                listener.onOptionSelected(this, 3);
            }
        }

    }

    //选项点击的回调
    public interface OptionListener {
        /**
         * option is one of 0 to 3 as mapped in onClick, and dialog is the clicked instance, so the
         * listener can dismiss it.
         */
        void onOptionSelected(Dialog dialog, int option);
    }

}
