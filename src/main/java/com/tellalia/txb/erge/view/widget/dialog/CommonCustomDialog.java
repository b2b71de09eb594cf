/*
 * Full-screen dialog that inflates the given layout in onCreate, so nothing is built until it is
 * first shown; Back and outside touches cannot cancel it. With a ViewActionListener the dialog
 * binds no views itself: onReady tells the listener once the content is set, clicks reaching
 * onClick are passed to it, and it decides whether Back is consumed. Without one, the dialog wires
 * two fixed buttons: one launches MyUnityPlayerActivity with the stored user info and the other
 * closes the dialog.
 */
package com.tellalia.txb.erge.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;
import com.tellalia.txb.erge.model.MyUserInfo;
import com.miridor.view.activity.unity.MyUnityPlayerActivity;
import com.tellalia.txb.erge.util.DeviceUtils;
import app.config.ApiConfig;
import app.storage.UserPrefs;

/**
 * 类描述:通用自义定弹框，
 * 1.传入 ViewActionListener 时由其具体操作视图交互
 * 2.未传入时，借助 R.id.id_vip_video_dialog_close,R.id.id_vip_video_dialog_open 关闭弹框或开启 MyUnityPlayerActivity 类
 */

public class CommonCustomDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private int layoutId;
    private ViewActionListener listener;


    public CommonCustomDialog(Context context, int layoutId, ViewActionListener listener) {
        super(context, R.style.TipDialogStyleFullScreen);
        this.context = context;
        this.layoutId = layoutId;
        this.listener = listener;
    }

    /**
     * Leaves listener null, which selects the built-in open and close buttons. The layout must
     * then contain both ids, or setupContentView fails when it sets a click listener on a null
     * view.
     */
    public CommonCustomDialog(Context context, int layoutId) {
        super(context, R.style.TipDialogStyleFullScreen);
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContentView(context);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onViewClick(v);
        } else {
            switch (v.getId()) {
                case R.id.id_vip_video_dialog_open:
                    // Starts from the stored user info. When the application also holds user info
                    // in memory, the in-memory coupon flag overwrites the stored one before the
                    // bean and that flag go to the activity. The dialog itself stays open.
                    MyUserInfo.DataBean bean = UserPrefs.loadUserInfo(context);
                    if (TxbappApplication.getInstance().userInfo != null) {
                        bean.setUse_coupon(TxbappApplication.getInstance().userInfo.getUse_coupon());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user_bean", bean);
                    Intent intent = new Intent(context, MyUnityPlayerActivity.class);
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("from_type", 1);
                    intent.putExtra("API_APP_ID_VALUE", ApiConfig.APP_ID);
                    intent.putExtra("APISECRET", ApiConfig.API_KEY);
                    intent.putExtra("API_CHANNEL_ID_VALUE", ApiConfig.CLIENT_VERSION);
                    intent.putExtra("use_coupon", bean.getUse_coupon());
                    intent.putExtra("loadStyle", 3);
                    context.startActivity(intent);
                    break;
                case R.id.id_vip_video_dialog_close:
                    dismiss();
                    break;
            }
        }
    }

    private void setupContentView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(rootView);
        DeviceUtils.setImmersiveMode(getWindow());
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // The window is stretched to full size only after setContentView, so the layout fills the
        // screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (listener == null) {
            rootView.findViewById(R.id.id_vip_video_dialog_open).setOnClickListener(this);
            rootView.findViewById(R.id.id_vip_video_dialog_close).setOnClickListener(this);
        } else {
            listener.onReady();
            // Returning true for KEYCODE_BACK consumes both the down and up events before the
            // dialog's own key handling; setCancelable(false) already keeps Back from closing it.
            if (listener.isBackBlocked()) {
                setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });
            }
        }

    }


    public interface ViewActionListener {
        /**
         * 布局准备完成回调
         */
        void onReady();

        /**
         * 视图点击事件点击回调
         */
        void onViewClick(View view);

        /**
         * 是否拦截returen键
         */
        boolean isBackBlocked();
    }


}
