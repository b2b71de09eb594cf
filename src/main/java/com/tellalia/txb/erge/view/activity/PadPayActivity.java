package com.tellalia.txb.erge.view.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.tellalia.txb.erge.view.widget.dialog.PadPayDialog;
import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;

import app.storage.UserPrefs;

/**
 * Buys VIP for the signed-in user: extra month (1, 3 or 12, default 1) and prePage, the screen
 * that asked. The pay dialog's PayManager answers RESULT_OK once the server confirms the VIP.
 */
public class PadPayActivity extends BaseActivity {
    private PadPayDialog payDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void init() {
        TxbappApplication app = TxbappApplication.getInstance();
        if (app.userInfo == null) {
            app.userInfo = UserPrefs.loadUserInfo(this);
        }
        if (app.userInfo == null) {
            Toast.makeText(this, "开通VIP，请先登录！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_pad_pay);
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        findViewById(R.id.id_open_vip).setOnClickListener(v -> payDialog.show());
        payDialog = new PadPayDialog(this, getIntent().getIntExtra("month", 1));
        payDialog.show();
    }
}
