/*
 * A UI-less activity that WeChat's SDK starts after a payment. It hands the intent to the SDK,
 * which calls onResp, and then finishes. Only payment answers are forwarded, as an app-local
 * broadcast.
 */
package com.zendevio.erge.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.config.ThirdPartyKeys;

/** WeChat answers a payment here; the answer goes on to the pay screens as "pay_action" with errCode. */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, ThirdPartyKeys.WECHAT_APP_ID).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Answers of any other type are ignored. errCode is passed on unchanged for the pay
        // screens to judge success.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            sendBroadcast(new Intent("pay_action").putExtra("errCode", resp.errCode).setPackage(getPackageName()));
        }
    }
}
