/*
 * Requests a user's credit list over OkHttp and passes the outcome to a CreditListener.
 * fetchCredit signs the user id, lowercased token and API key with MD5 and sends the request
 * asynchronously. The OkHttp callback stores the parsed list and meta, or the error, into fields
 * and then posts a message. The Handler reads those fields on its own thread and calls the
 * listener. setCallback has to run before a response arrives, because handleMessage calls the
 * listener directly, and each fetch overwrites the same fields.
 */
package app.api;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.tellalia.txb.erge.model.CreditInfo;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

import app.config.ApiConfig;
import app.util.BaseApi;
import app.util.Md5Utils;
import app.util.ServerClock;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the credit list and reports the result through CreditListener on the handler's thread.
 */
public class CreditFetcher extends BaseApi {
    /**
     * Codes carried in Message.arg1 so handleMessage can tell success from failure; any other arg1
     * value is ignored.
     */
    final int MSG_SUCCESS = 0x01;
    final int MSG_FAILURE = 0x02;
    /**
     * Written on the OkHttp thread and read on the handler's thread. errorCode is set only when
     * the server answers with a nonzero err_code, so a network or parse failure reports whatever
     * code was stored last (0 at first).
     */
    String errorMessage = "";
    int errorCode = 0;
    CreditListener callback = null;

    /**
     * Set only on a successful reply and handed to onSuccess.
     */
    List<CreditInfo.DataBean> dataList;
    CreditInfo.MetaBean meta;
    CreditInfo creditInfo;



    public interface CreditListener {
        void onSuccess(List<CreditInfo.DataBean> creditList,CreditInfo.MetaBean meta);
        void onError(int errCode, String errorMessage);
    }

    /**
     * A Handler built with the no-argument constructor binds to the looper of the thread that
     * creates this fetcher, so listener calls run on that thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case MSG_SUCCESS:
                    callback.onSuccess(dataList,meta);
                    break;
                case MSG_FAILURE:
                    callback.onError(errorCode, errorMessage);
                    break;
            }
        }
    };

    public void setCallback(CreditListener callback) {
        this.callback = callback;
    }

    public void fetchCredit(final int userId, final String userToken) {
        // Example: userId 7 and token "AbC" give "user_id=7&user_token=abc" followed by the API
        // key, which is then hashed to uppercase MD5. The URL below carries the token in its
        // original case.
        String preHash = "user_id=" + userId + "&user_token=" + userToken.toLowerCase() + ApiConfig.API_KEY;
        String hash = Md5Utils.md5Upper(preHash);

        Request request = new Request.Builder().url(
                ApiConfig.CREDIT_LIST_URL + userId + "&user_token=" + userToken)
                .header("ts", ServerClock.getInstance().getTimestamp())
                .header("app-id", ApiConfig.APP_ID)
                .header("app-sign", hash)
                .header("platform", "android")
                .header("client-type", ApiConfig.CLIENT_TYPE)
                .header("channel-id", ApiConfig.CLIENT_VERSION)
                .header("device", ApiConfig.DEVICE)
                .header("user-id", userId + "")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // An unknown host is replaced by a fixed connection-failure message; every other
                // IOException passes its own message.
                errorMessage = (e instanceof UnknownHostException) ? "请检查网络，连接失败！" : e.getMessage();
                Message msg = handler.obtainMessage();
                msg.arg1 = MSG_FAILURE;
                handler.sendMessage(msg);
            }



            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    Gson gson = new Gson();
                    CreditInfo info = gson.fromJson(response.body().string(), CreditInfo.class);
                    // An err_code of 0 means success; any other value passes the server's code and
                    // message to onError.
                    if (info.getErr_code() == 0) {
                        creditInfo = info;
                        dataList = info.getData();
                        meta     = info.get_meta();
                        Message msg = handler.obtainMessage();
                        Log.e("111111111",dataList.size()+"");
                        msg.arg1 = MSG_SUCCESS;
                        handler.sendMessage(msg);
                    } else {
                        errorMessage = info.getErr_msg();
                        errorCode = info.getErr_code();
                        Message msg = handler.obtainMessage();
                        msg.arg1 = MSG_FAILURE;
                        handler.sendMessage(msg);
                    }
                } catch (RuntimeException e) {
                    // A body that is not JSON, an empty one or a success without a data list ends here
                    // with errorCode unchanged.
                    errorMessage = e.getMessage();
                    Message msg = handler.obtainMessage();
                    msg.arg1 = MSG_FAILURE;
                    handler.sendMessage(msg);
                }
            }
        });
    }

}
