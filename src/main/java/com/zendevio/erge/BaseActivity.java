/*
 * onCreate fixes the order of a subclass's hooks: the layout first, then the immersive flags, then
 * initViews, then initData. The loading dialog is built lazily the first time it is shown and
 * reused after that; hideLoading tolerates a dialog that was never built.
 */
package com.zendevio.erge;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.tellalia.txb.erge.util.DeviceUtils;

/**
 * The base of the login and settings screens: the layout from getLayoutId, then initViews and
 * initData, in an immersive window.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Created on the first showLoading. */
    protected Dialog loadingDialog;

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes in before initViews, so views can be looked up there.
        setContentView(getLayoutId());
        applyImmersiveFlags(getWindow());
        initViews();
        initData();
    }

    public void applyImmersiveFlags(Window window) {
        DeviceUtils.setImmersiveMode(window);
    }

    public void showLoading() {
        // The dialog is built once and reused for every later showLoading.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.loading_dialog);
            loadingDialog.setContentView(R.layout.dialog_loading);
            // It cannot be cancelled with back, so only hideLoading closes it.
            loadingDialog.setCancelable(false);
            // A dialog has its own window, so it needs the immersive flags separately or it would
            // bring back the system bars.
            applyImmersiveFlags(loadingDialog.getWindow());
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        // hideLoading does nothing before the first showLoading, or when the dialog is already
        // hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
