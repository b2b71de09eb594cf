/*
 * A UI-less activity that WeChat's SDK starts with its answer. onCreate passes the intent to the
 * SDK, which calls onResp, and then finishes at once. A successful sign-in launches an
 * asynchronous HTTP exchange of the code that outlives the activity, so it works only with the
 * application context and reports by broadcast. A mini-program answer is broadcast straight away.
 */
package com.zendevio.erge.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import app.config.ApiConfig;
import app.config.ThirdPartyKeys;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * WeChat answers a sign-in or a mini-program launch here. A sign-in's code is exchanged at WeChat's API
 * for the access token, openid and unionid, which go on to the login screen as "wechatunionid"; a
 * mini-program's answer goes on as "launch_wx_mini_action" with errCode.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK dispatches to onReq or onResp for this intent; finish follows immediately, so
        // this activity never shows anything.
        WXAPIFactory.createWXAPI(this, ThirdPartyKeys.WECHAT_APP_ID).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful sign-in goes on to the exchange; a cancelled or failed sign-in
        // broadcasts nothing, so the login screen hears nothing either.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The application context is passed because the activity finishes before the HTTP
            // reply arrives.
            fetchUnionId(getApplicationContext(), ((SendAuth.Resp) resp).code);
        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // Every mini-program answer is broadcast, success or not; the receiver reads errCode
            // to tell them apart. setPackage keeps the broadcast inside this app.
            sendBroadcast(new Intent("launch_wx_mini_action").putExtra("errCode", resp.errCode).setPackage(getPackageName()));
        }
    }

    private static void fetchUnionId(final Context context, String code) {
        // The authorization code is exchanged for the token by a direct call to WeChat's OAuth
        // endpoint with the app id and secret.
        Request request = new Request.Builder().url(ApiConfig.WECHAT_API_URL + "sns/oauth2/access_token?appid="
                + ThirdPartyKeys.WECHAT_APP_ID + "&secret=" + ThirdPartyKeys.WECHAT_APP_SECRET + "&code=" + code
                + "&grant_type=authorization_code").build();
        // enqueue runs the call off the main thread, and the callbacks run on OkHttp's threads.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged, so no wechatunionid broadcast follows.
                Log.e("WXEntryActivity", "access_token: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A reply missing unionid, openid or access_token throws JSONException from
                    // getString; that is logged, and nothing is broadcast.
                    JSONObject token = new JSONObject(response.body().string());
                    context.sendBroadcast(new Intent("wechatunionid").putExtra("unionid", token.getString("unionid"))
                            .putExtra("openid", token.getString("openid"))
                            .putExtra("access_token", token.getString("access_token")).setPackage(context.getPackageName()));
                } catch (JSONException e) {
                    Log.e("WXEntryActivity", "access_token: " + e.getMessage());
                }
            }
        });
    }
}
