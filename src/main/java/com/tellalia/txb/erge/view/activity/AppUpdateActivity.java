/*
 * Runs an AppUpdater check inside a full-screen overlay activity and closes itself according to
 * the state codes the updater reports. A loading dialog is shown before the check starts. State 0
 * or 1 finishes at once, state 2 hides the loading dialog, and states 3 and 4 show a message
 * dialog whose dismissal finishes the activity. Permission results are forwarded to the updater.
 */
package com.tellalia.txb.erge.view.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.tellalia.txb.erge.view.ToastDialog;
import com.tellalia.txb.erge.view.task.AppUpdater;

public class AppUpdateActivity extends BaseActivity {
  private AppUpdater updater;

  @Override public void init() {
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
      @Override public void onDismiss(DialogInterface dialog) {
        finish();
      }
    };

    updater = new AppUpdater(this, true);
    updater.checkUpdate(new AppUpdater.UpdateListener() {
      @Override public void onStateChanged(int state) {
        ToastDialog toastDialog;
        if (state == 0 //
            || state == 1) {
          finish();
        } else if (state == 2) {
          dismissLoadingDialog();
        } else if (state == 3) {
          toastDialog = new ToastDialog(AppUpdateActivity.this,"当前已是最新版本！code=" + state, 0);
          toastDialog.setOnDismissListener(dismissListener);
          toastDialog.show();
        } else if (state == 4) {
          toastDialog = new ToastDialog(AppUpdateActivity.this,"当前已是最新版本！code=" + state, 0);
          toastDialog.setOnDismissListener(dismissListener);
          toastDialog.show();
        }
      }
    });
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // updater is created in init during onCreate, so it exists before any permission result
    // arrives.
    updater.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      View decorView = getWindow().getDecorView();
      decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
  }


  @SuppressLint("NewApi") @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    // Set before super.onCreate. The overlay window type exists only from API 26, which the NewApi
    // suppression covers.
    getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    super.onCreate(savedInstanceState);
    // The dialog must exist before init starts the check, because state 2 dismisses it.
    showLoadingDialog(this);
    init();
  }
}
