/*
 * Fetches the feedback categories and submits feedback over OkHttp, then passes each outcome to a
 * FeedbackListener on the thread whose Looper the Handler bound to when this object was built.
 * Each network callback writes its result into shared fields (categories, errorMsg, errorCode) and
 * posts a Message whose arg1 names the outcome. handleMessage reads those fields and calls the
 * matching listener method. setListener must run before any response is handled, and every request
 * made through one instance writes to the same result fields.
 */
package app.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.tellalia.txb.erge.model.BackCategory;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import app.config.ApiConfig;
import app.util.BaseApi;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackApi extends BaseApi {
    public interface FeedbackListener {
        void onCategories(List<BackCategory.DataBean> categories);
        void onError(int code, String msg);
        void onSuccess(String msg);
        void onFailure(int code, String msg);
    }

    /**
     * These tags travel in Message.arg1, not Message.what. They are final with constant
     * initializers, so they count as constant variables, which lets handleMessage use them as case
     * labels.
     */
    final int msgCategories = 1, msgError = 2, msgText = 3, msgFailed = 4;
    BackCategory category;
    /**
     * This default text lasts only until the first outcome overwrites it. submitFeedback also uses
     * this field to carry the server's success text to onSuccess.
     */
    String errorMsg = "出现未知错误";
    /**
     * Starts at 0 and is set only from a server err_code, so network and parse failures report
     * whatever code the last server error left here.
     */
    int errorCode = 0;
    public Context context = null;
    /**
     * Written on the OkHttp callback thread and read later in handleMessage; it holds the list
     * from the latest successful loadCategories.
     */
    List<BackCategory.DataBean> categories=null;
    FeedbackListener listener = null;

    public void setListener(FeedbackListener listener) {
        this.listener = listener;
    }

    /**
     * Sends a plain GET with no signing headers. The result arrives later as onCategories on
     * success, or as onError for a network failure, a nonzero err_code or a body that cannot be
     * parsed.
     */
    public void loadCategories() {
        Request request = new Request.Builder()
                .url(ApiConfig.FEEDBACK_CATEGORY_URL)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // An unknown host, as when there is no network, gets a fixed message. Any other
                // IOException passes its own message, and errorCode keeps its previous value.
                errorMsg = (e instanceof UnknownHostException)
                        ? "请检查网络，连接失败！"
                        : e.getMessage();
                Message msg = handler.obtainMessage();
                msg.arg1 = msgError;
                handler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseText = response.body().string();
                    Gson gson = new Gson();
                    BackCategory back= gson.fromJson(responseText, BackCategory.class);
                    // Zero means success. For example, err_code 0 with two data entries delivers
                    // those two categories, while err_code 3 sends 3 and the server's err_msg to
                    // onError.
                    if (back.getErr_code() == 0) {
                        categories = back.getData();
                        Message msg = handler.obtainMessage();
                        msg.arg1 = msgCategories;
                        handler.sendMessage(msg);
                    } else {
                        errorMsg = back.getErr_msg();
                        errorCode = back.getErr_code();
                        Message msg = handler.obtainMessage();
                        msg.arg1 = msgError;
                        handler.sendMessage(msg);
                    }
                } catch (RuntimeException e) {
                    // A body that is not JSON, or an empty one, ends here with errorCode unchanged.
                    errorMsg = e.getMessage();
                    Message msg = handler.obtainMessage();
                    msg.arg1 = msgError;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Posts the three values as a URL-encoded form with no signing headers. When err_code is 0 the
     * reply goes to onSuccess with the server's data string; otherwise it goes to onFailure, which
     * also receives network and JSON errors.
     */
    public void submitFeedback(String category, String content, String contact) {
        FormBody requestBody=new FormBody.Builder()
                .add("category", category)
                .add("content", content)
                .add("contact", contact)
                .build();
        Request request=new Request.Builder()
                .url(ApiConfig.FEEDBACK_CREATE_URL)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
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
                    String responseText = response.body().string();
                    JSONObject data = new JSONObject(responseText);
                    // getInt throws JSONException when err_code is missing or not numeric, so such
                    // replies also end in onFailure, carrying the exception message.
                    if (data.getInt("err_code") == 0) {
                        errorMsg = data.getString("data");
                        Message msg = handler.obtainMessage();
                        msg.arg1 = msgText;
                        handler.sendMessage(msg);
                    } else {
                        errorMsg = data.getString("err_msg");
                        errorCode = data.getInt("err_code");
                        Log.e("111111111",""+errorMsg);
                        Message msg = handler.obtainMessage();
                        msg.arg1 = msgFailed;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    errorMsg = ex.getMessage();
                    Message msg = handler.obtainMessage();
                    msg.arg1 = msgFailed;
                    handler.sendMessage(msg);
                }
            }
        });}

    /**
     * Parses a JSON array into a fixed-size list backed by the parsed array; for example, a
     * two-object array with Foo[].class gives two elements. Empty input makes Gson return null,
     * and Arrays.asList then throws NullPointerException.
     */
    public static <T> List<T> fromJsonArray(String json, Class<T[]> clazz) {
        T[] array = new Gson().fromJson(json, clazz);
        return Arrays.asList(array);
    }
    /**
     * Created during construction, so it binds to the constructing thread's Looper and every
     * listener call runs there, never on the OkHttp thread. An arg1 value with no matching case is
     * ignored.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case msgError:
                    listener.onError(errorCode,errorMsg);
                    break;
                case msgCategories:
                    listener.onCategories(categories);
                    break;
                case msgText:
                    listener.onSuccess(errorMsg);
                    break;
                case msgFailed:
                    listener.onFailure(errorCode,errorMsg);
                    break;
            }
        }
    };

}
