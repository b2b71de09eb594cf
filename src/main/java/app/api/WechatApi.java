/*
 * Fetches a WeChat user's profile using an OpenID and an access token, then reports it to a
 * WechatListener through a Handler. The OkHttp callback chooses between success and failure from
 * the raw body, stores either the parsed WechatInfo or the error fields, and posts a Message.
 * handleMessage maps that Message's arg1 to onWechatInfo or onWechatError on the Looper thread the
 * object was built on.
 */
package app.api;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.config.ApiConfig;
import com.google.gson.Gson;
import com.tellalia.txb.erge.model.WechatInfo;

import java.io.IOException;
import java.net.UnknownHostException;

import app.util.BaseApi;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class WechatApi extends BaseApi {
    public interface WechatListener {
        void onWechatInfo(WechatInfo info);
        void onWechatError(int code, String msg);
    }
    /**
     * Only two outcome tags exist here; their values, 3 and 4, only need to differ from each
     * other.
     */
    final int msgWechatInfo = 3, msgFailed = 4;
    String errorMsg = "";
    int errorCode = 0;
    WechatInfo wechatInfo;
    WechatListener listener = null;

    public void setListener(WechatListener listener) {
        this.listener = listener;


    }

    /**
     * Builds the GET URL by plain concatenation onto ApiConfig.WECHAT_API_URL. The logged copy
     * shows the openid but replaces the access token with asterisks.
     */
    public void loadWechatUserInfo(String openId, String accessToken) {
        String url = ApiConfig.WECHAT_API_URL + "sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
        Log.i("wechaturl", "https://api.weixin.qq.com/sns/userinfo?access_token=***&openid=" + openId);
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors leave errorCode at its last value, which is 0 before any failure
                // has been parsed.
                errorMsg = (e instanceof UnknownHostException)
                        ? "请检查网络，连接失败！"
                        : e.getMessage();
                Message msg = handler.obtainMessage();
                msg.arg1 = msgFailed;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    Gson gson = new Gson();
                    String responseText = response.body().string();
                    // WeChat reports failures with an errcode field
                    if (responseText.contains("errcode")) {
                        errorMsg = "解析有误";
                        errorCode = 40001;
                        Message msg = handler.obtainMessage();
                        msg.arg1 = msgFailed;
                        handler.sendMessage(msg);
                    } else {
                        // Gson returns null for an empty body, and that null is stored and passed
                        // to onWechatInfo.
                        WechatInfo data = gson.fromJson(responseText, WechatInfo.class);
                        wechatInfo = data;
                        Message msg = handler.obtainMessage();
                        msg.arg1 = msgWechatInfo;
                        handler.sendMessage(msg);
                    }
                } catch (RuntimeException e) {
                    // A body that is not JSON ends here, and errorCode keeps its previous value.
                    errorMsg = e.getMessage();
                    Message msg = handler.obtainMessage();
                    msg.arg1 = msgFailed;
                    handler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * Failures reach onWechatError. The listener must be set before the response arrives.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {

                case msgWechatInfo:
                    listener.onWechatInfo(wechatInfo);
                    break;
                case msgFailed:
                    listener.onWechatError(errorCode, errorMsg);
                    break;
            }
        }
    };

}
