/*
 * Sends SMS captcha, mobile-captcha login and SNS login requests through the inherited OkHttp
 * client, and reports each outcome to a LoginCallback. Every request carries the same signed
 * header set and is enqueued asynchronously, and its response is parsed with org.json and Gson on
 * OkHttp's worker thread. Results do not travel in the Message: the network callback writes
 * errorMessage, errorCode, userInfo and loginType into fields, then posts a Message whose arg1
 * names the outcome. The Handler reads those fields on its own thread when it calls the listener.
 */
package app.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.config.ApiConfig;
import app.util.BaseApi;
import app.util.CalendarUtil;
import app.util.DeviceInfo;
import app.util.Md5Utils;
import app.util.ServerClock;

import com.google.gson.Gson;
import com.tellalia.txb.erge.model.MyUserInfo;
import com.tellalia.txb.erge.model.MyUserInfoForSNS;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginClient extends BaseApi {
    /**
     * These outcome codes must stay final with constant initializers, because the handler's switch
     * uses them as case labels; they only need to be distinct within this class.
     */
    final int MSG_LOGIN_SUCCESS = 1;
    final int MSG_LOGIN_ERROR = 2;
    final int MSG_CAPTCHA_SENT = 3;
    final int MSG_CAPTCHA_ERROR = 4;
    final int MSG_BIND_MOBILE = 5;
    final int MSG_SNS_ERROR = 6;
    MyUserInfo userInfo;
    /**
     * This is shared result text read by the handler, not only an error message: after a
     * successful captcha send it holds the server's data string, which is what onCaptchaSent
     * receives.
     */
    String errorMessage = "出现未知错误";
    /**
     * Only server error responses and parse failures (-2) set this. Network failures leave the
     * previous value, so a first network failure reports 0.
     */
    int errorCode = 0;
    /**
     * Set to 1 when SNS login needs a mobile binding and to 0 when SNS login completes directly.
     * Only the bind-mobile outcome passes it on, so the listener always sees 1 there.
     */
    int loginType = 2;//登录成功状态：
    String pendingText = "";
    String pendingTitle = "";
    String pendingNote = "";
    /**
     * Real-name data is sent with mobile logins only when both values are non-empty. The
     * no-argument constructor leaves both null, so no identity fields are sent.
     */
    private String idCard;
    private String realName;

    public LoginClient(String realName, String idCard) {
        this.idCard = idCard;
        this.realName = realName;
    }

    /**
     * Every method is invoked from the handler's thread, never from OkHttp's worker thread.
     */
    public interface LoginCallback {
        void onLoginSuccess(MyUserInfo userInfo); // 登录成功

        void onLoginFailure(int code, String msg); // 登录失败

        void onCaptchaSent(String text); // 验证码已发送

        void onCaptchaFailure(int code, String msg); // 验证码发送失败

        void onSnsFailure(int code, String msg);

        /**
         * defaultUserInfo is the placeholder bean from createDefaultDataBean, not data returned by
         * the server.
         */
        void onBindMobileRequired(int loginType, MyUserInfo.DataBean defaultUserInfo); // SNS 登录需要绑定手机号
    }

    // 上下文
    public Context context = null;

    // 回调监听器
    LoginCallback listener = null;

    /**
     * Must be called before any response is handled, because the handler calls the listener
     * without a null check.
     */
    public void setListener(LoginCallback listener) {
        this.listener = listener;
    }

    public LoginClient() {
    }

    // 发送短信验证码
    public void sendSmsCode(String mobile) {
        // The signature is the upper-case MD5 of the mobile number plus the API key. The login and
        // SNS requests sign the API key alone.
        String sign = Md5Utils.md5Upper("mobile=" + mobile
                + ApiConfig.API_KEY);
        //1.客户端请求开始
        Request request = new Request.Builder()
                .url(ApiConfig.SEND_CAPTCHA_URL + mobile)
                .header("ts", ServerClock.getInstance().getTimestamp())
                .header("app-id", ApiConfig.APP_ID)
                .header("app-sign", sign)
                .header("platform", "android")
                .header("client-type", ApiConfig.CLIENT_TYPE)
                .header("channel-id", ApiConfig.CLIENT_VERSION)
                .header("device", ApiConfig.DEVICE)
                .build();
        //2.拿到客户端Call,并添加回掉
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // UnknownHostException is mapped to a fixed network-check message; any other I/O
                // failure passes its own message through.
                errorMessage = e instanceof UnknownHostException ?
                        "请检查网络，连接失败！" : e.getMessage();
                // obtainMessage returns a pooled Message bound to this handler. Only arg1 is
                // filled, because the payload lives in the fields written just above.
                Message message = handler.obtainMessage();
                message.arg1 = MSG_CAPTCHA_ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read once as a string. A body that isn't JSON or lacks err_code
                    // throws JSONException and is reported as a captcha error.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // err_code 0 means the code was sent. The server's data string goes into
                    // errorMessage so the handler can pass it to onCaptchaSent.
                    if (jsonObject.getInt("err_code") == 0) {
                        errorMessage = jsonObject.getString("data");
                        Message message = handler.obtainMessage();
                        message.arg1 = MSG_CAPTCHA_SENT;
                        handler.sendMessage(message);
                    } else {
                        // Message and code are both stored before posting, so the handler reads
                        // them as a pair.
                        errorMessage = jsonObject.getString("err_msg");
                        errorCode = jsonObject.getInt("err_code");
                        Log.e("111111111",""+errorMessage);
                        Message message = handler.obtainMessage();
                        message.arg1 = MSG_CAPTCHA_ERROR;
                        handler.sendMessage(message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                    Message message = handler.obtainMessage();
                    message.arg1 = MSG_CAPTCHA_ERROR;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Posts the captcha login form. Success leaves a parsed user in userInfo; every failure path
     * reports MSG_LOGIN_ERROR.
     */
    public void loginByMobile(String mobile, String captcha, String deviceId, String curVersionNumber) {
        // The server-clock timestamp is parsed to a long and reformatted as yyyy-MM-dd HH:mm:ss
        // for the login_device description.
        long tsLong = CalendarUtil.parseTime(ServerClock.getInstance().getTimestamp());
        // Builds a readable device summary from the framework version, OS version, brand and
        // model, start time and channel ID, joined with fixed labels.
        String login_device = "框架版本:" + curVersionNumber + " ,系统:" + DeviceInfo.getSystemVersion() + " ,设备型号：" + DeviceInfo.getDeviceBrand() + " " + DeviceInfo.getDeviceModel() + " ,启动时间:" + CalendarUtil.formatTime(tsLong, "yyyy-MM-dd HH:mm:ss") + ",渠道ID=" + ApiConfig.CLIENT_VERSION;
        String sign = Md5Utils.md5Upper(ApiConfig.API_KEY);
        Log.i("login_device", "" + tsLong);
        Log.i("login_device", "onLoginMember=" + login_device);
        Log.i("111511", "" + tsLong);
        // Standard fields are added in this order. real_verify_ver is always 1.
        FormBody.Builder builder = new FormBody.Builder()
                .add("mobile", mobile) // 手机号码
                .add("captcha", captcha) // 验证码
                .add("platform", ApiConfig.PLATFORM) // 平台标识：
                .add("channel_id", ApiConfig.CLIENT_VERSION) // 客户端产品渠道ID
                .add("device_id", deviceId) // 硬件设备ID
                .add("device", "mobile")
                .add("login_device", login_device)//应用设备信息
                .add("real_verify_ver", "1"); // 实名认证软件版本
        // The two identity fields go together: if either is empty, neither is sent. For example, a
        // name with an empty ID card sends no name.
        if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idCard)) {
            builder.add("name", realName);
            builder.add("id_card", idCard);
        }
        FormBody formBody = builder.build();

        // user-id is 0 because no user is logged in yet.
        Request request = new Request.Builder()
                .url(ApiConfig.LOGIN_MOBILE_URL)
                .header("ts", ServerClock.getInstance().getTimestamp())
                .header("app-id", ApiConfig.APP_ID)
                .header("app-sign", sign)
                .header("platform", "android")
                .header("client-type", ApiConfig.CLIENT_TYPE)
                .header("channel-id", ApiConfig.CLIENT_VERSION)
                .header("device", ApiConfig.DEVICE)
                .header("user-id", "0")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorMessage = e instanceof UnknownHostException ?
                        "请检查网络，连接失败！" : e.getMessage();
                Message message = handler.obtainMessage();
                message.arg1 = MSG_LOGIN_ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String response_str = response.body().string();
                    JSONObject jsonObject = new JSONObject(response_str);

                    // A fresh MyUserInfo replaces the previous one before parsing, so a failed
                    // parse leaves userInfo holding an object without data.
                    if (jsonObject.getInt("err_code") == 0) {
                        userInfo = new MyUserInfo();
                        // getString returns the data object's JSON text, which parseUserInfo turns
                        // into a DataBean. On a parse exception, parseUserInfo has already set
                        // errorMessage and errorCode -2.
                        MyUserInfo.DataBean dataBean = parseUserInfo(jsonObject.getString("data"));
                        if (dataBean != null) {
                            userInfo.setData(dataBean);
                            Message message = handler.obtainMessage();
                            message.arg1 = MSG_LOGIN_SUCCESS;
                            handler.sendMessage(message);
                        } else {
                            Message message = handler.obtainMessage();
                            message.arg1 = MSG_LOGIN_ERROR;
                            handler.sendMessage(message);
                        }
                    } else {
                        errorMessage = jsonObject.getString("err_msg");
                        errorCode = jsonObject.getInt("err_code");
                        Message message = handler.obtainMessage();
                        message.arg1 = MSG_LOGIN_ERROR;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                    Message message = handler.obtainMessage();
                    message.arg1 = MSG_LOGIN_ERROR;
                    handler.sendMessage(message);
                }
            }
        });
    }


    /**
     * Sends the same form and headers as loginByMobile, with every extras entry appended after the
     * standard fields. extras must be non-null, since it is iterated directly.
     */
    public void loginByMobileWithExtras(String mobile, String captcha, String deviceId, String curVersionNumber, Map<String, String> extras) {
        long tsLong = CalendarUtil.parseTime(ServerClock.getInstance().getTimestamp());
        String login_device = "框架版本:" + curVersionNumber
                + " ,系统:" + DeviceInfo.getSystemVersion()
                + " ,设备型号：" + DeviceInfo.getDeviceBrand() + " "
                + DeviceInfo.getDeviceModel()
                + " ,启动时间:" + CalendarUtil.formatTime(tsLong, "yyyy-MM-dd HH:mm:ss")
                + ",渠道ID=" + ApiConfig.CLIENT_VERSION;

        String sign = Md5Utils.md5Upper(ApiConfig.API_KEY);
        FormBody.Builder builder = new FormBody.Builder()
                .add("mobile", mobile) // 手机号码
                .add("captcha", captcha) // 验证码
                .add("platform", ApiConfig.PLATFORM) // 平台标识：
                .add("channel_id", ApiConfig.CLIENT_VERSION) // 客户端产品渠道ID
                .add("device_id", deviceId) // 硬件设备ID
                .add("device", "mobile")
                .add("login_device", login_device)//应用设备信息
                .add("real_verify_ver", "1"); // 实名认证软件版本
        if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idCard)) {
            builder.add("name", realName);
            builder.add("id_card", idCard);
        }

        // FormBody.Builder appends rather than replaces. An extras key equal to a standard field
        // name therefore sends that field twice.
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            Log.e("fuck", "entry.getKey()=" + entry.getKey());
            builder.add(entry.getKey(), entry.getValue());
        }
        FormBody formBody = builder.build();
        Request request = new Request.Builder().url(ApiConfig.LOGIN_MOBILE_URL)
                .header("ts", ServerClock.getInstance().getTimestamp())
                .header("app-id", ApiConfig.APP_ID)
                .header("app-sign", sign).header("platform",
                        "android")
                .header("client-type", ApiConfig.CLIENT_TYPE)
                .header("channel-id", ApiConfig.CLIENT_VERSION)
                .header("device", ApiConfig.DEVICE)
                .header("user-id", "0").post(formBody).build();
        // Response handling is delegated to sendRequest, which reports through the same
        // MSG_LOGIN_SUCCESS and MSG_LOGIN_ERROR codes as loginByMobile.
        sendRequest(request);
    }

    // 发送请求
    private void sendRequest(Request request) {
        // Success requires err_code 0 and a parsable data object. Anything else becomes
        // MSG_LOGIN_ERROR, with errorMessage set and, for server errors, errorCode as well.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorMessage = e instanceof UnknownHostException ?
                        "请检查网络，连接失败！" : e.getMessage();
                Message message = handler.obtainMessage();
                message.arg1 = MSG_LOGIN_ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String response_str = response.body().string();
                    JSONObject jsonObject = new JSONObject(response_str);
                    if (jsonObject.getInt("err_code") == 0) {
                        userInfo = new MyUserInfo();
                        // 解析用户基本信息
                        MyUserInfo.DataBean dataBean = parseUserInfo(jsonObject
                                .getString("data"));
                        if (dataBean != null) {
                            userInfo.setData(dataBean);
                            Message message = handler.obtainMessage();
                            message.arg1 = MSG_LOGIN_SUCCESS;
                            handler.sendMessage(message);
                        } else {
                            Message message = handler.obtainMessage();
                            message.arg1 = MSG_LOGIN_ERROR;
                            handler.sendMessage(message);
                        }
                    } else {
                        errorMessage = jsonObject.getString("err_msg");
                        errorCode = jsonObject.getInt("err_code");
                        Message message = handler.obtainMessage();
                        message.arg1 = MSG_LOGIN_ERROR;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                    Message message = handler.obtainMessage();
                    message.arg1 = MSG_LOGIN_ERROR;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Logs in with a third-party unionId. The server either returns a full user, or flags that a
     * mobile number must be bound first, in which case no user data is parsed.
     */
    public void loginBySns(String deviceId, String unionId, String snsType, String curVersionNumber) {
        String sign = Md5Utils.md5Upper(ApiConfig.API_KEY);
        long tsLong = CalendarUtil.parseTime(ServerClock.getInstance().getTimestamp());
        String login_device = "框架版本:" + curVersionNumber + " ,系统:" + DeviceInfo.getSystemVersion() + " ,设备型号：" + DeviceInfo.getDeviceBrand() + " " + DeviceInfo.getDeviceModel() + " ,启动时间:" + CalendarUtil.formatTime(tsLong, "yyyy-MM-dd HH:mm:ss") + ",渠道ID=" + ApiConfig.CLIENT_VERSION;
        Log.i("login_device", "" + tsLong);
        Log.i("login_device", "LoginMemberBySNSURL=" + login_device);
        // Unlike mobile login, no device field, real_verify_ver or identity fields are sent.
        FormBody formBody = new FormBody.Builder()
                .add("sns_type", snsType) // SNS类型
                .add("channel_id", ApiConfig.CLIENT_VERSION) // 客户端产品渠道ID
                .add("unionid", unionId) // SNS取回的UnionId
                .add("platform", ApiConfig.PLATFORM) // 平台标识

                .add("device_id", deviceId) // 硬件设备ID

                .add("login_device", login_device)//应用设备信息
                .build();
        Request request = new Request.Builder()
                .url(ApiConfig.LOGIN_SNS_URL)
                .header("ts", ServerClock.getInstance().getTimestamp())
                .header("app-id", ApiConfig.APP_ID)
                .header("app-sign", sign)
                .header("platform", "android")
                .header("client-type", ApiConfig.CLIENT_TYPE)
                .header("channel-id", ApiConfig.CLIENT_VERSION)
                .header("device", ApiConfig.DEVICE)
                .header("user-id", "0")
                .post(formBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures here are reported as SNS errors, so onSnsFailure is called
                // rather than onLoginFailure.
                errorMessage = e instanceof UnknownHostException ?
                        "请检查网络，连接失败！" : e.getMessage();
                Message message = handler.obtainMessage();
                message.arg1 = MSG_SNS_ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String response_str = response.body().string();
                    JSONObject jsonObject = new JSONObject(response_str);
                    // The response is parsed twice: org.json reads err_code and data, and Gson
                    // fills MyUserInfoForSNS for the need_bind_mobile flag. Gson runs before the
                    // err_code check, so a malformed body fails here even for error responses.
                    MyUserInfoForSNS myUserInfoForSNS = new Gson().fromJson(response_str, MyUserInfoForSNS.class);
                    if (jsonObject.getInt("err_code") == 0) {
                        Log.i("//////121212", "" + myUserInfoForSNS.getData().getNeed_bind_mobile());
                        // need_bind_mobile equal to 1 takes the bind path. Any other value,
                        // including 0, is treated as a completed login.
                        if (myUserInfoForSNS.getData().getNeed_bind_mobile() == 1) {
                            // 需要绑定手机号，传递数据
                            loginType = 1;
                            userInfo = new MyUserInfo();
                            MyUserInfo.DataBean dataBean = createDefaultDataBean();
                            userInfo.setData(dataBean);
                            Message message = handler.obtainMessage();
                            message.arg1 = MSG_BIND_MOBILE;
                            handler.sendMessage(message);
                        } else {
                            loginType = 0;
                            userInfo = new MyUserInfo();
                            // A parse failure on this path reports through MSG_SNS_ERROR, carrying
                            // errorCode -2 from parseUserInfo.
                            MyUserInfo.DataBean dataBean = parseUserInfo(jsonObject
                                    .getString("data"));
                            if (dataBean != null) {
                                userInfo.setData(dataBean);
                                Message message = handler.obtainMessage();
                                message.arg1 = MSG_LOGIN_SUCCESS;
                                handler.sendMessage(message);
                            } else {
                                Message message = handler.obtainMessage();
                                message.arg1 = MSG_SNS_ERROR;
                                handler.sendMessage(message);
                            }
                        }
                    } else {
                        errorMessage = jsonObject.getString("err_msg");
                        errorCode = jsonObject.getInt("err_code");
                        Message message = handler.obtainMessage();
                        message.arg1 = MSG_SNS_ERROR;
                        handler.sendMessage(message);
                    }
                } catch (JSONException | RuntimeException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                    Message message = handler.obtainMessage();
                    message.arg1 = MSG_SNS_ERROR;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Returns null instead of throwing, after recording the parse-failure text in errorMessage and
     * -2 in errorCode. Callers turn null into their own error code. If Gson returns null without
     * throwing, for example on empty input, the error fields are left as they were.
     */
    private MyUserInfo.DataBean parseUserInfo(String str) {
        MyUserInfo.DataBean dataBean;
        try {
            dataBean = new Gson().fromJson(str, MyUserInfo.DataBean.class);
        } catch (Exception e) {
            Log.e("fuck", "Gson jsonToObject error：");
            e.printStackTrace();
            errorMessage = "数据解析失败," + e.getMessage();
            errorCode = -2;
            dataBean = null;
        }
        return dataBean;
    }

    // 需要绑定手机号时使用的默认用户信息
    public MyUserInfo.DataBean createDefaultDataBean() {
        MyUserInfo.DataBean dataBean = new MyUserInfo.DataBean();
        dataBean.setNickname("昵称");
        dataBean.setUser_id(0);
        dataBean.setAge(0);
        dataBean.setAvatar("头像");
        dataBean.setGender(0);
        dataBean.setBirthday("生日");
        dataBean.setMobile("手机号");
        dataBean.setCredit(0);
        dataBean.setPost_name("post_name");
        dataBean.setPost_mobile("post_mobile");
        dataBean.setPost_address("post_address");
        dataBean.setUser_token("user_token");
        dataBean.setToo_many_device(0);
        dataBean.setGame_vip(0);
        dataBean.setGuest(0);
        dataBean.setGame_vip_expire_at(Long.parseLong("0"));
        return dataBean;
    }

    /**
     * Uses the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs the client. That thread must have a Looper, which is why callbacks run there
     * rather than on OkHttp's thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dispatch is on arg1, not what. Each case reads the shared fields the network
            // callback wrote just before posting, and an unknown arg1 is ignored.
            switch (msg.arg1) {
                case MSG_LOGIN_SUCCESS: // 登录成功
                    listener.onLoginSuccess(userInfo);
                    break;
                case MSG_LOGIN_ERROR: // 登录失败
                    listener.onLoginFailure(errorCode, errorMessage);
                    break;
                case MSG_CAPTCHA_SENT: // 文本
                    listener.onCaptchaSent(errorMessage);
                    break;
                case MSG_CAPTCHA_ERROR: // 验证码发送失败
                    listener.onCaptchaFailure(errorCode, errorMessage);
                    break;
                case MSG_BIND_MOBILE: // 需要绑定手机号
                    // userInfo here is the placeholder set in loginBySns.
                    listener.onBindMobileRequired(loginType, userInfo.getData());
                    break;
                case MSG_SNS_ERROR: // SNS 登录失败
                    listener.onSnsFailure(errorCode, errorMessage);
                    break;
            }
        }
    };

}
