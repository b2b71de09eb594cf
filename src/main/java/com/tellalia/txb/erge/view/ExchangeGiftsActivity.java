/*
 * Shows the diamond count of the user stored on the device, and back is the only action.
 */
package com.tellalia.txb.erge.view;

import android.widget.TextView;

import com.tellalia.txb.erge.model.MyUserInfo;
import com.tellalia.txb.erge.setting.R;
import com.zendevio.erge.BaseActivity;

import app.storage.UserPrefs;

/** Exchanging diamonds for gifts: the user's diamonds and how to exchange them. */
public class ExchangeGiftsActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_exchange_gifts;
    }

    @Override
    public void initViews() {
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
    }

    @Override
    public void initData() {
        // With no saved user the count reads 0, for example "已有0颗钻石".
        MyUserInfo.DataBean user = UserPrefs.loadUserInfo(this);
        ((TextView) findViewById(R.id.txt_diamond)).setText("已有" + (user == null ? 0 : user.getCredit()) + "颗钻石");
    }
}
