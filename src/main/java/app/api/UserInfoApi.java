/*
 * Updates a user's profile fields and uploads an avatar image, each as a signed POST, and reports
 * the results to a UserInfoListener through a Handler. Both methods sign "user_id=…&user_token=…"
 * with the lowercased token followed by ApiConfig.API_KEY. OkHttp callbacks write into shared
 * fields and post a Message tagged in arg1. handleMessage turns that Message into a listener call
 * on the Looper thread the object was built on. updateProfile reports through onUserInfo or
 * onError, and uploadAvatar reports through onSuccess or onFailure.
 */
package app.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.tellalia.txb.erge.model.MyUserInfo;

import java.io.File;
import java.io.IOException;

import app.config.ApiConfig;
import app.util.BaseApi;
import app.util.Md5Utils;
import app.util.ServerClock;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoApi extends BaseApi {

    public interface UserInfoListener {
        void onUserInfo(MyUserInfo info);
        void onSuccess(String msg);
        void onError(int code, String msg);
        void onUserData(MyUserInfo info);
        void onFailure(int code, String msg);
        void onDataError(int code, String msg);
    }
    final int msgUserInfo = 1, msgError = 2,msgText=3,msgFailed=4,msgUserData=5,msgUserDataError=6;
    String errorMsg = "";
    /**
     * Only nonzero server err_code values set this; network and parse failures leave the previous
     * value, which is 0 at first.
     */
    int errorCode = 0;
    public Context context = null;
    /**
     * A single instance serves the whole life of this object. Each successful profile update sets
     * its data, and this same instance is passed to onUserInfo.
     */
    MyUserInfo userInfo=new MyUserInfo();
    UserInfoListener listener = null;

    public void setListener(UserInfoListener listener) {
        this.listener = listener;
    }

    /**
     * gender is sent as its decimal text; for example, 2 becomes "2". token must be non-null,
     * because it is lowercased for the signature before anything is sent.
     */
    public void updateProfile(int userId, String nickname, String birth, int gender, String token) {
        // Signature over the query parameters plus the app key
        String sign = Md5Utils.md5Upper("user_id=" + userId + "&user_token=" + token.toLowerCase() + ApiConfig.API_KEY);
        FormBody requestBody = new FormBody.Builder()
                .add("nickname", nickname)
                .add("birthday", birth)
                .add("gender", gender + "")
                .build();
        // The form fields go in the POST body, while user_id and user_token ride in the URL. The
        // signature covers only those two query values, not the form fields.
        Request request = new Request.Builder()
                .url(ApiConfig.UPDATE_PROFILE_URL + userId + "&user_token=" + token)
                .header("ts", ServerClock.getInstance().getTimestamp())
                .header("app-id", ApiConfig.APP_ID)
                .header("app-sign", sign)
                .header("platform", "android")
                .header("client-type", ApiConfig.CLIENT_TYPE)
                .header("channel-id", ApiConfig.CLIENT_VERSION)
                .header("device", ApiConfig.DEVICE)
                .header("user-id", userId + "")
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures here pass the exception's own message, with no separate text
                // for an unknown host, and leave errorCode unchanged.
                errorMsg = e.getMessage();
                Message msg = handler.obtainMessage();
                msg.arg1 = msgError;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseText = response.body().string();
                    Gson gson = new Gson();
                    MyUserInfo info = gson.fromJson(responseText, MyUserInfo.class);
                    // The reply's err_code decides the path. A nonzero code sends that code and
                    // the message to onError; zero keeps only the reply's data part.
                    if (info.getErr_code() != 0) {
                        errorMsg = info.getErr_msg();
                        errorCode = info.getErr_code();
                        Message msg = handler.obtainMessage();
                        msg.arg1 = msgError;
                        handler.sendMessage(msg);
                    } else {
                        MyUserInfo.DataBean data=info.getData();
                        userInfo.setData(data);
                        Message msg = handler.obtainMessage();
                        msg.arg1 = msgUserInfo;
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
     * Sends the image as a multipart form with one part named "data", carrying the file under its
     * own name. OkHttp reads the file when it writes the request body, so the file must still
     * exist at that point.
     */
    public void uploadAvatar(int userId, String filePath, File file, String token) {
        String sign = Md5Utils.md5Upper("user_id=" + userId + "&user_token=" + token.toLowerCase() + ApiConfig.API_KEY);
        RequestBody requestBody=RequestBody.create(MediaType.parse("image/jpeg;image/png"),file);
        MultipartBody body=new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("data",file.getName(),requestBody)
                .build();
        Request request = new Request.Builder()
                .url(ApiConfig.UPDATE_AVATAR_URL + userId + "&user_token=" + token)
                .header("ts", ServerClock.getInstance().getTimestamp())
                .header("app-id", ApiConfig.APP_ID)
                .header("app-sign", sign)
                .header("platform", "android")
                .header("client-type", ApiConfig.CLIENT_TYPE)
                .header("channel-id", ApiConfig.CLIENT_VERSION)
                .header("device", ApiConfig.DEVICE)
                .header("user-id", userId + "")
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorMsg = e.getMessage();
                Message msg = handler.obtainMessage();
                msg.arg1 = msgFailed;
                handler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseText = response.body().string();
                    JSONObject data = new JSONObject(responseText);
                    // On success the server's "data" string reaches onSuccess through errorMsg.
                    if (data.getInt("err_code") == 0) {
                        errorMsg = data.getString("data");
                        Message msg = handler.obtainMessage();
                        msg.arg1 = msgText;
                        handler.sendMessage(msg);
                    } else {
                        // A missing err_msg or err_code key throws JSONException here, which also
                        // ends in onFailure with the exception's message.
                        errorMsg = data.getString("err_msg");
                        errorCode = data.getInt("err_code");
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
        });
    }
    /**
     * Runs on the constructing thread's Looper and reads the fields the callbacks wrote. Tags with
     * no matching case are ignored.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case msgError:
                    listener.onError(errorCode,errorMsg);
                    break;
                case msgUserDataError:
                    listener.onDataError(errorCode,errorMsg);
                    break;
                case msgUserInfo:
                    listener.onUserInfo(userInfo);
                    break;
                case msgUserData:
                    listener.onUserData(userInfo);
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
