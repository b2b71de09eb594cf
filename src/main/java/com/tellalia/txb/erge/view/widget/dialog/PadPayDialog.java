/*
 * Shows a pay dialog that cannot be cancelled, with one pay option and a close button. The
 * constructor builds the dialog and a PayManager at once. Tapping pay shows the manager's loading
 * message and requests an order for the "xiaomi" channel with the payType given at construction.
 * Tapping close only dismisses the dialog.
 */
package com.tellalia.txb.erge.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendevio.erge.R;
import com.tellalia.txb.erge.util.DeviceUtils;
import com.tellalia.txb.erge.view.activity.BaseActivity;
import com.tellalia.txb.erge.view.pay.PayManager;

public class PadPayDialog implements View.OnClickListener {

    private Dialog dialog;
    private LinearLayout payLayout;
    private ImageView closeImage;
    private PayManager payHelper;
    private BaseActivity activity;
    /**
     * The default 1 is always overwritten by the constructor argument.
     */
    private int payType = 1;

    public PadPayDialog(BaseActivity context, int payType) {
        this.activity = context;
        this.payType = payType;
        initView(context);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.huawei_pad_pay_close:
                dialog.dismiss();
                break;
            case R.id.id_pay_text_ly:
                // payHelper is set at the end of initView, which the constructor runs, so it
                // exists before any click can arrive.
                payHelper.showLoading("正在创建支付订单");
                payHelper.requestOrder("xiaomi", payType);
                break;
        }
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_activity_pad_pay_dialog, null);
        view.findViewById(R.id.id_pay_text_ly).setOnClickListener(this);
        view.findViewById(R.id.huawei_pad_pay_close).setOnClickListener(this);

        dialog = new Dialog(context, R.style.TipDialogStyle);
        dialog.setContentView(view);
        DeviceUtils.setImmersiveMode(dialog.getWindow());
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Returning true for KEYCODE_BACK consumes the back key, so together with
        // setCancelable(false) only the close button dismisses.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, android.view
                    .KeyEvent event) {
                //屏蔽手机的返回键操作
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        configureWindow();

        payHelper = new PayManager("xiaomi", activity, true);
    }

    private void configureWindow() {

    }

    /**
     * The dialog is always built by the constructor, so the null check never skips a show after
     * construction.
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
