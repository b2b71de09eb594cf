/*
 * Runs the login screen: phone number plus SMS code, WeChat, QQ, or a vendor login chosen by the
 * client build. Each path ends in a LoginClient call whose outcome lands in a LoginResultListener.
 * The social paths differ only in how they get a union ID: WeChat through the wechatunionid
 * broadcast caught by WechatBroadcaastReceiver, QQ through the Tencent SDK callback plus a request
 * on a worker thread, and vendor logins through LoginManager callbacks. Shared fields such as
 * snsType, unionId and the profile strings are written by those paths and read later by
 * onBindMobileRequired, which opens BindMobileActivity when the account has no phone bound. Every
 * setResult here carries the school_request_type value taken from the launching intent.
 */
package com.tellalia.txb.erge.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zendevio.erge.BaseActivity;
import com.tellalia.txb.erge.model.MyUserInfo;
import com.tellalia.txb.erge.model.WechatInfo;
import com.tellalia.txb.erge.setting.R;
import com.tellalia.txb.erge.util.AndroidUtils;
import com.tellalia.txb.erge.view.Login.LoginManager;
import com.tellalia.txb.erge.view.Login.RealNameVerifier;
import com.tellalia.txb.erge.view.Login.ThirdPartyLogin;
import com.tellalia.txb.erge.view.Login.bubugao.SerializableMap;
import com.tellalia.txb.erge.view.Login.huawei.HuaweiLogin;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.Constants;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import app.api.LoginClient;
import app.api.WechatApi;
import app.config.ApiConfig;
import app.config.ThirdPartyKeys;
import app.storage.UserPrefs;
import app.util.AppInfo;
import app.util.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for all its interactive views itself, through onClick, which dispatches on the
 * view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    EditText phoneEditText;
    EditText codeEditText;
    TextView getCodeButton;
    /**
     * Created anew by each startCountDown; cancelled on login success, on SMS failure and in
     * onDestroy.
     */
    CountDownTimer countDownTimer;
    RelativeLayout wechatLoginLayout;
    public RelativeLayout qqLoginLayout;
    /**
     * Its tag, set in setThirdLoginButton, is the login type string that onClick hands to
     * startThirdLogin.
     */
    private RelativeLayout thirdLoginLayout;
    public TextView loginButton;
    public ImageView backImage;

    /**
     * One listener serves both tencent.login and the result forwarded in onActivityResult.
     */
    private QqAuthListener qqListener;
    /**
     * Holds the client of the latest SMS or mobile-login request.
     */
    LoginClient loginApi;
    private IWXAPI wxApi;
    private UserInfo qqUserInfo;
    private WechatBroadcaastReceiver wechatReceiver;
    private RealNameVerifier realVerifyForm;
    private ImageView bgImageView;
    /**
     * Built on the first vendor-login click and reused afterwards; destroyed in onDestroy.
     */
    private LoginManager loginHelper;
    /**
     * Read from the school_request_type extra; when it is null, onLoginSuccess and
     * onBindMobileRequired set no result.
     */
    private String requestType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Static, so one SDK instance is shared by every instance of this activity and created only
     * while still null.
     */
    public static Tencent tencent;
    /**
     * Names the social path in progress; onBindMobileRequired branches on it: containing wechat,
     * equal to qq, or anything else for vendor logins.
     */
    String snsType = "";
    String sourceTag = "";
    /**
     * Filled together with wechatOpenId by the WeChat broadcast; loginWithWechat sends both to
     * fetch the profile.
     */
    String wechatAccessToken;
    String wechatOpenId = "";
    String nickname = "";
    String headImgUrl = "";
    String gender = "";
    /**
     * Union ID from whichever social path ran last; sent to the server and passed on to
     * BindMobileActivity.
     */
    String unionId = "";
    /**
     * These six QQ avatar URLs are filled by fetchQqUserInfo and forwarded when binding a phone.
     */
    String qqFigureUrl = "";
    String qqFigureUrl1 = "";
    String qqFigureUrl2 = "";
    String qqFigureUrlQq1 = "";
    String qqFigureUrlQq2 = "";
    String qqFigureUrlQq = "";
    private MyUserInfo userInfo;

    @Override
    public void initViews() {
        // The app must be registered with the WeChat SDK before wechatLogin calls sendReq.
        wxApi = WXAPIFactory.createWXAPI(this, ThirdPartyKeys.WECHAT_APP_ID, false);
        wxApi.registerApp(ThirdPartyKeys.WECHAT_APP_ID);
        phoneEditText = findViewById(R.id.edt_phonenumber);
        codeEditText = findViewById(R.id.edt_code);
        getCodeButton = findViewById(R.id.txt_getcode);
        wechatLoginLayout = findViewById(R.id.rl_wechatlogin);
        qqLoginLayout = findViewById(R.id.rl_qqlogin);
        thirdLoginLayout = findViewById(R.id.rl_bbklogin);
        loginButton = findViewById(R.id.txt_login);
        backImage = findViewById(R.id.img_back);
        bgImageView = findViewById(R.id.id_bg);
        // CLIENT_VERSION must parse as an integer, or Integer.parseInt throws and the screen
        // cannot start.
        setThirdLoginButton(Integer.parseInt(ApiConfig.CLIENT_VERSION));
        adjustBgMargin();
    }

    /**
     * Shows the vendor login row for client codes 3, 4, 6, 14, 15 and 16, relabels it and stores
     * the login type as the row's tag; other codes leave the row and its tag as the layout defines
     * them. The row's first child is a LinearLayout with an icon at index 0 and a label at index
     * 1.
     */
    private void setThirdLoginButton(int client) {
        LinearLayout layout;
        LinearLayout.LayoutParams params;
        switch (client) {
            case 3:
                thirdLoginLayout.setVisibility(View.VISIBLE);
                layout = (LinearLayout) thirdLoginLayout.getChildAt(0);
                layout.getChildAt(0).setVisibility(View.VISIBLE);
                ((TextView) layout.getChildAt(1)).setText("华为登录");
                thirdLoginLayout.setTag("huawei");
                break;
            case 4:
                thirdLoginLayout.setVisibility(View.VISIBLE);
                layout = (LinearLayout) thirdLoginLayout.getChildAt(0);
                ((TextView) layout.getChildAt(1)).setText("OPPO登录");
                thirdLoginLayout.setTag("oppo");
                break;
            case 6:
                thirdLoginLayout.setVisibility(View.VISIBLE);
                // Only the row is shown here; the layout's own icon and label stay.
                thirdLoginLayout.setTag("bubugao");
                break;
            case 14:
                thirdLoginLayout.setVisibility(View.VISIBLE);
                layout = (LinearLayout) thirdLoginLayout.getChildAt(0);
                // Checks run in this order, so the first key found in MAKER_APP_KEY wins. With none
                // found, the tag falls back to bubugao.
                if (ApiConfig.MAKER_APP_KEY.contains("YOUR_HUAWEI_APP_KEY")) {
                    layout.getChildAt(0).setVisibility(View.VISIBLE);
                    ((TextView) layout.getChildAt(1)).setText("华为登录");
                    thirdLoginLayout.setTag("huawei");
                } else if (ApiConfig.MAKER_APP_KEY.contains("YOUR_OPPO_APP_KEY")) {
                    ((TextView) layout.getChildAt(1)).setText("OPPO登录");
                    thirdLoginLayout.setTag("oppo");
                } else if (ApiConfig.MAKER_APP_KEY.contains("YOUR_XIAOMI_APP_KEY")) {
                    ImageView img = (ImageView) layout.getChildAt(0);
                    img.setVisibility(View.VISIBLE);
                    img.setBackgroundResource(R.mipmap.icon_xiaomi_login);
                    params = (LinearLayout.LayoutParams) img.getLayoutParams();
                    // dp-to-px with rounding: at density 3 the height is 3 × 20 + 0.5 = 60.5, cast
                    // to 60 px, and the width 3 × 29.5 + 0.5 = 89.0, giving 89 px.
                    params.height = (int) (ScreenUtils.getDensity(LoginActivity.this) * 20 + 0.5f);
                    params.width = (int) (ScreenUtils.getDensity(LoginActivity.this) * 29.5 + 0.5f);
                    ((TextView) layout.getChildAt(1)).setText("小米登录");
                    thirdLoginLayout.setTag("xiaomi");
                } else thirdLoginLayout.setTag("bubugao");
                break;
            case 15:
                thirdLoginLayout.setVisibility(View.VISIBLE);
                layout = (LinearLayout) thirdLoginLayout.getChildAt(0);
                ImageView img = (ImageView) layout.getChildAt(0);
                img.setVisibility(View.VISIBLE);
                img.setBackgroundResource(R.mipmap.icon_xiaomi_login);
                params = (LinearLayout.LayoutParams) img.getLayoutParams();
                params.height = (int) (ScreenUtils.getDensity(LoginActivity.this) * 20 + 0.5f);
                params.width = (int) (ScreenUtils.getDensity(LoginActivity.this) * 29.5 + 0.5f);
                ((TextView) layout.getChildAt(1)).setText("小米登录");
                thirdLoginLayout.setTag("xiaomi");
                break;
            case 16:
                thirdLoginLayout.setVisibility(View.VISIBLE);
                layout = (LinearLayout) thirdLoginLayout.getChildAt(0);
                ((TextView) layout.getChildAt(1)).setText("优学派登录");
                thirdLoginLayout.setTag("youxuepai");
        }
    }

    /**
     * Only when DEBUG_ENABLED is set, pushes relativeLayout2 down from the top in proportion to
     * the background's measured size.
     */
    private void adjustBgMargin() {
        if (!ApiConfig.DEBUG_ENABLED) return;
        // Posting defers the work until after layout, so getHeight and getWidth return measured
        // sizes rather than 0.
        bgImageView.post(new Runnable() {
            @Override
            public void run() {
                Log.e("fuck", "bgImageView.getHeight()=" + bgImageView.getHeight() +
                        ",bgImageView.getWidth()=" + bgImageView.getWidth() +
                        ",screen width*height=" + ScreenUtils.getScreenWidth(LoginActivity.this) +
                        "x" + ScreenUtils.getScreenHeight(LoginActivity.this) +
                        ",swDp=" + ScreenUtils.pxToDensityIndependent(bgImageView.getHeight(), LoginActivity.this));
                RelativeLayout relativeLayout = findViewById(R.id.relativeLayout2);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                // Tall backgrounds get a top margin of swDp × 120 / 360, a third of swDp; for
                // example, a swDp of 480 gives 160 dp.
                if (bgImageView.getHeight() > 1080) {
                    float swDp = ScreenUtils.pxToDensityIndependent(bgImageView.getHeight(), LoginActivity.this);
                    Log.e("fuck", "bgImageView.getHeight()=" + bgImageView.getHeight() +
                            ",screen width=" + ScreenUtils.getScreenHeight(LoginActivity.this) + ",swDp=" + swDp);
                    params.setMargins(0,
                            AndroidUtils.dpToPx(LoginActivity.this, swDp * 120 / 360), 0, 0);
                    relativeLayout.setLayoutParams(params);
                } else if (Integer.parseInt(ApiConfig.CLIENT_VERSION) == 16) {
                    // heightRatio is the height a 1920×1080 picture would have at this width;
                    // width 1600 gives 900. If the view is no taller than that, the margin is 130
                    // dp; otherwise it is height × 120 / heightRatio in integer math, so height
                    // 1000 gives 133 dp.
                    int heightRatio = bgImageView.getWidth() * 1080 / 1920;
                    params.setMargins(0, AndroidUtils.dpToPx(LoginActivity.this,
                            heightRatio >= bgImageView.getHeight() ? 130f : bgImageView.getHeight() * 120 / heightRatio), 0, 0);
                    relativeLayout.setLayoutParams(params);
                }
            }
        });
    }

    @Override
    public void initData() {
        Intent sourceIntent = getIntent();
        sourceTag = sourceIntent.getStringExtra("AcitivitySuouce");//显示页面来源
        getCodeButton.setOnClickListener(this);
        wechatLoginLayout.setOnClickListener(this);
        qqLoginLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        thirdLoginLayout.setOnClickListener(this);

        //实例化qqlogin   qq
        qqListener = new QqAuthListener();
        if (tencent == null)
            tencent = Tencent.createInstance(ThirdPartyKeys.QQ_APP_ID, this);

        wechatReceiver = new WechatBroadcaastReceiver();
        // Listens only for the action wechatunionid, whose unionid, openid and access_token extras
        // drive the WeChat login.
        IntentFilter filter = new IntentFilter();
        filter.addAction("wechatunionid");
        // From Android 13 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps other apps out. On older versions, the permission argument
        // limits senders to apps holding that permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wechatReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wechatReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        requestType=getIntent().getStringExtra("school_request_type");
    }

    @Override
    public void onClick(View v) {
        // The sound plays for every click, whether or not the input is valid.
        AppInfo.playSound(LoginActivity.this, true);
        // The ids are tested with separate ifs, but a view has one id, so at most one branch runs
        // per click.
        if (v.getId() == R.id.txt_getcode) {
            // Only the length is checked, so any 11 characters pass.
            if (phoneEditText.getText().toString().length() == 11) {
//                判断手机号码是否合法 开启事件，
                requestSmsCode();
                // The countdown starts as soon as the request is sent; onCaptchaFailure stops it
                // if sending fails.
                startCountDown();
            } else {
                Toast.makeText(LoginActivity.this, "您输入的手机号码有误，请检查后重新输入", Toast.LENGTH_SHORT).show();
            }
        }

        if (v.getId() == R.id.rl_wechatlogin) {
            wechatLogin();
            // snsType is set even when WeChat is missing and no request goes out.
            snsType = "wechat";
        }
        if (v.getId() == R.id.img_back) {
            // Going back still reports RESULT_OK, carrying the request type but no user data.
            setResult(RESULT_OK, new Intent().putExtra("school_request_type", requestType));
            finish();
        }

        if (v.getId() == R.id.rl_qqlogin) {
            qqLogin();
            snsType = "qq";
        }
        if (v.getId() == R.id.txt_login) {
            if (phoneEditText.getText().toString().length() != 11) {
                Toast.makeText(LoginActivity.this, "您输入的手机号码有误，请检查后重新输入", Toast.LENGTH_SHORT).show();
            } else if (codeEditText.getText().toString().length() < 1) {
                Toast.makeText(LoginActivity.this, "您输入的验证码有误，请检查后重新输入", Toast.LENGTH_SHORT).show();
            } else {
                submitLogin();
            }

        }
        // The tag is the type string stored by setThirdLoginButton.
        if (v.getId() == R.id.rl_bbklogin) startThirdLogin((String) thirdLoginLayout.getTag());
    }

    /**
     * Creates the LoginManager on first use, attaching the callback in a way that depends on the
     * type, then signs in. Later clicks reuse the same helper and do not set snsType again.
     */
    private void startThirdLogin(final String type) {
        if (loginHelper == null) {
            snsType = type;
            // For these types the callback goes to the page made by createLoginPage and the
            // manager gets null; other types hand the callback to the manager directly.
            if (type.contains("oppo") || type.contains("xiaomi") || type.contains("youxuepai")) {
                loginHelper = new LoginManager(this, type, null);
                loginHelper.setLoginImpl(AppInfo.createLoginPage("com.tellalia.txb.erge.sdk.login.Login", this,
                        new ThirdPartyLogin.LoginCallBack() {
                            // setLoginManager returns the callback itself so the manager can be
                            // injected inline; here loginHelper is already assigned when it runs,
                            // so the callback holds the new manager.
                            private LoginManager loginManager;
                            public ThirdPartyLogin.LoginCallBack setLoginManager(LoginManager loginManager) {
                                this.loginManager = loginManager;
                                return this;
                            }

                            @Override
                            public void onUnionIdReceived(String unionId) {
                                LoginActivity.this.unionId = unionId;
                                // The server call and loading dialog are posted to the UI thread
                                // because showLoading touches views.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLoading();
                                        LoginClient apiService = new LoginClient();
                                        apiService.loginBySns(AppInfo.loadDeviceId(LoginActivity.this),
                                                LoginActivity.this.unionId, type, AppInfo.getPackageName(LoginActivity.this));
                                        apiService.setListener(new LoginResultListener(loginManager));
                                    }
                                });
                            }
                        }.setLoginManager(loginHelper)));
            } else
                loginHelper = new LoginManager(LoginActivity.this, type, new ThirdPartyLogin.LoginCallBack() {
                    // Here setLoginManager(loginHelper) runs before the constructor's result is
                    // assigned, so this callback holds null; onBindMobileRequired then falls back
                    // to the activity's loginHelper.
                    private LoginManager loginManager;
                    public ThirdPartyLogin.LoginCallBack setLoginManager(LoginManager loginManager) {
                        this.loginManager = loginManager;
                        return this;
                    }
                    @Override
                    public void onUnionIdReceived(final String unionId) {
                        LoginActivity.this.unionId = unionId;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading();
                                LoginClient apiService = new LoginClient();
                                apiService.loginBySns(AppInfo.loadDeviceId(LoginActivity.this), LoginActivity.this.unionId,
                                        type, AppInfo.getPackageName(LoginActivity.this));
                                apiService.setListener(new LoginResultListener(loginManager));
                            }
                        });
                    }
                }.setLoginManager(loginHelper));
        }
        // The request type is refreshed on each click, before signIn.
        loginHelper.setSchoolRequestType(requestType);
        loginHelper.signIn();
    }

    /**
     * Nothing returns here; this screen goes on only when the wechatunionid broadcast arrives.
     */
    private void wechatLogin() {
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(this, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            // The profile scope lets loginWithWechat later read nickname, sex and avatar.
            req.scope = "snsapi_userinfo";
            req.state = "none";
            wxApi.sendReq(req);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregistering releases the receiver registered in initData; nulling it keeps a repeated
        // call from unregistering twice, which would throw.
        if (wechatReceiver != null) {
            unregisterReceiver(wechatReceiver);
            wechatReceiver = null;
        }
        if (loginHelper != null) {
            loginHelper.destroy();
            loginHelper = null;
        }
        if (wxApi != null)
            wxApi.unregisterApp();
        // Cancelling stops onTick from touching the views of a destroyed activity.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    private void startCountDown() { //60s
        // Runs 60 seconds in one-second ticks; the label shows whole seconds, so 59500 ms left
        // reads 59.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setEnabled(false);  //发送验证码覆写方法中 getcodetextview 点击事件关闭
                getCodeButton.setText("倒计时" + millisUntilFinished / 1000);
                getCodeButton.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.LightGray));
            }

            @Override
            public void onFinish() {
                // After the countdown, the button can request a new code.
                getCodeButton.setEnabled(true);
                getCodeButton.setText("重新发送");
                getCodeButton.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.Red));
            }
        };
        countDownTimer.start();
    }

    private void qqLogin() {
        // isSessionValid is only logged; login runs either way.
        Log.i("session", "" + tencent.isSessionValid());
        // The result comes back through onActivityResult, which forwards it to qqListener.
        tencent.login(this, "all", qqListener);
    }

    /**
     * Expects openid, access_token and expires_in in the SDK's JSON; getString throws if any is
     * missing, which ends in an error dialog and no login.
     */
    private void handleQqToken(Object response) {
        JSONObject jsonObject = (JSONObject) response;
        try {
            Log.i("QQInfo", "openid=" + jsonObject.optString("openid"));
            String openId = jsonObject.getString("openid");
            String accessToken = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            // The token must be on tencent first, because fetchQqUserInfo builds UserInfo from
            // tencent.getQQToken().
            tencent.setOpenId(openId);
            tencent.setAccessToken(accessToken, expires);
            // Both calls answer asynchronously, so the profile fields and the union ID can arrive
            // in either order.
            fetchQqUserInfo();
            fetchQqUnionId(accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
            new ToastDialog(LoginActivity.this, e.getMessage(), 0).show();
        }

    }

    private void fetchQqUnionId(final String accessToken) {
        // The request runs on a plain thread because network access is not allowed on the main
        // thread. The login call and the error dialogs are posted back with runOnUiThread, since
        // they touch views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                BufferedReader reader = null;

                try {
                    // qqurl is built only for the log line, with the token masked; the request
                    // itself goes to ApiConfig.QQ_API_URL.
                    String qqurl = "https://graph.qq.com/oauth2.0/me?access_token=" + accessToken + "&unionid=1";
                    URL url = new URL(ApiConfig.QQ_API_URL + "oauth2.0/me?access_token=" + accessToken + "&unionid=1");
                    Log.i("qqurlurl", qqurl.replace(accessToken, "***"));
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Connect and read are each limited to eight seconds; a timeout throws and
                    // lands in the catch below.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    InputStream in = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    // A body without unionid ends the flow silently: no login and no message.
                    if (response.toString().indexOf("unionid") != -1) {
                        // The text unionid":" is 10 characters long (7 letters plus quote, colon
                        // and quote), so substring(10) starts at the ID itself.
                        String json = response.toString().substring(response.toString().indexOf("unionid\":\"")).substring(10);
                        // Takes everything after that point except the body's last five
                        // characters, which relies on exactly five characters following the ID.
                        unionId = json.substring(0, json.length() - 5);
                        // These fields are written on this worker thread and read later on the UI
                        // thread.
                        snsType = "qq";
                        Log.i("5854855", unionId + "");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading();
                                LoginClient apiService = new LoginClient();
                                apiService.loginBySns(AppInfo.loadDeviceId(LoginActivity.this), unionId,
                                        "qq", AppInfo.getPackageName(LoginActivity.this));
                                apiService.setListener(new LoginResultListener());
                            }
                        });
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new ToastDialog(LoginActivity.this, e.getMessage(), 0).show();
                        }
                    });
                } finally {
                    // This runs after success and failure alike; an error on close is reported the
                    // same way as a request error.
                    if (connection != null)
                        connection.disconnect();
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (final IOException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new ToastDialog(LoginActivity.this, e.getMessage(), 0).show();
                                }
                            });
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Receives the QQ login result; only onComplete carries the flow on.
     */
    private class QqAuthListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            handleQqToken(response);
        }

        @Override
        public void onError(UiError uiError) {
            Log.i("失败", "码失败");
            new ToastDialog(LoginActivity.this, "登录失败", 0).show();
        }

        @Override
        public void onCancel() {
            Log.i("取消", "码取消");
            Toast.makeText(LoginActivity.this, "取消登录", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Routes each result to whatever started the request: the QQ SDK, the vendor login
        // implementation, or the binding screens (123 is the code used here for
        // BindMobileActivity).
        if (requestCode == Constants.REQUEST_LOGIN) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        } else if (requestCode == HuaweiLogin.REQUEST_CODE || requestCode == 108108) {
            // With no helper, the result is dropped.
            if (loginHelper != null)
                loginHelper.getLoginImpl().onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == RESULT_OK) {
            // Bind results hand the returned user data straight to this activity's caller.
            if (requestCode == 110 || requestCode == 123) {
                if (data != null) {
                    setResult(RESULT_OK, new Intent().putExtra("school_request_type", requestType).
                            putExtra("user_data_info", data.getSerializableExtra("user_data_info")));
                    finish();
                } else finish();
            }
        }
    }

    /**
     * The countdown is started by onClick, not here.
     */
    public void requestSmsCode() {
        showLoading();
        loginApi = new LoginClient();
        loginApi.setListener(new LoginResultListener());
        loginApi.sendSmsCode(phoneEditText.getText().toString());
    }

    private void requestLogin(String realName, String idCard) {
        showLoading();
        // A fresh client for each attempt, carrying the real-name values.
        loginApi = new LoginClient(realName, idCard);
        // The same values go to the listener, which decides from them whether this counts as a
        // real-name login.
        loginApi.setListener(new LoginResultListener(realName, idCard));
        loginApi.loginByMobile(phoneEditText.getText().toString(), codeEditText.getText().toString(),
                AppInfo.loadDeviceId(this), AppInfo.getVersionName(this));
    }

    /**
     * If the real-name form exists, its two stored values go with the login. Otherwise both are
     * null, which keeps isRealNameLogin false.
     */
    public void submitLogin() {
        if (realVerifyForm != null)
            requestLogin(realVerifyForm.getRealName(), realVerifyForm.getIdCard());
        else requestLogin(null, null);
    }

    /**
     * Created lazily the first time the server asks for verification; the form reports back
     * through a status code and through the entered name and ID.
     */
    private void initRealVerify() {
        realVerifyForm = new RealNameVerifier(this, new ThirdPartyLogin.VerifyResultListener() {

            @Override
            public void onCodeChanged(int code) {
                // Code 0 with both values stored closes the dialog and re-enables the code button
                // so a new code can be requested; code 1 closes the whole screen.
                if (code == 0 && !TextUtils.isEmpty(realVerifyForm.getRealName()) && !TextUtils.isEmpty(realVerifyForm.getIdCard())) {
                    realVerifyForm.getDialog().dismiss();
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText("重新发送");
                    getCodeButton.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.Red));

                } else if (code == 1)
                    finish();
            }

            @Override
            public void onRealNameEntered(String name, String idCard) {
                // Resubmits the phone login with the entered values and the current phone and code
                // fields.
                requestLogin(name, idCard);
            }
        });
    }

    /**
     * One listener per request. The chosen constructor sets what it carries: nothing for SMS, QQ
     * and WeChat, a LoginManager for vendor logins, or name and ID for phone logins.
     */
    class LoginResultListener implements LoginClient.LoginCallback {

        private boolean isRealNameLogin = false;
        private LoginManager loginHelper;
        private String realName;
        private String idCard;

        public LoginResultListener() {
            super();
        }

        public LoginResultListener(LoginManager loginHelper) {
            super();
            this.loginHelper = loginHelper;
        }

        public LoginResultListener(String realName, String idCard) {
            this.realName = realName;
            this.idCard = idCard;
            // Through submitLogin this always ends false: either both values are empty, or they
            // are the form's own values and the next check resets them. Only onRealNameEntered can
            // make it true, when the form does not yet hold both values.
            isRealNameLogin = !TextUtils.isEmpty(this.realName) && !TextUtils.isEmpty(this.idCard);
            if (realVerifyForm != null && !TextUtils.isEmpty(realVerifyForm.getRealName()) && !TextUtils.isEmpty(realVerifyForm.getIdCard()))
                isRealNameLogin = false;
        }

        @Override
        public void onLoginSuccess(MyUserInfo user) {
            // Hides the dialog only when BaseActivity has created one.
            if (loadingDialog != null)
                hideLoading();
            // Stops the resend countdown once login succeeds.
            if (countDownTimer != null)
                countDownTimer.cancel();
            // A need_real_verify of 1 stops here without saving; the form's entry leads back into
            // requestLogin.
            if (user.getData().getNeed_real_verify() == 1) {
                if (realVerifyForm == null)
                    initRealVerify();
                realVerifyForm.verifyRealName();
            } else if (user.getData().getToo_many_device() != 1) {
                if (!isRealNameLogin)
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                UserPrefs.saveUserInfo(user.getData(), LoginActivity.this);
                Intent intent = new Intent();
                // login_action carries use_coupon and login_state 1; action.refreshUserInfo
                // follows with no extras.
                intent.setAction("login_action");
                intent.putExtra("use_coupon", user.getData().getUse_coupon());
                intent.putExtra("login_state", 1);
                sendBroadcast(intent);
                intent = new Intent();
                intent.setAction("action.refreshUserInfo");
                sendBroadcast(intent);
                if (requestType != null)
                    setResult(RESULT_OK, new Intent().putExtra("school_request_type", requestType).
                            putExtra("user_data_info", user.getData()));
                // A plain login finishes here. A real-name login leaves closing to the form when one
                // exists.
                if (!isRealNameLogin)
                    finish();
                else if (realVerifyForm != null)
                    realVerifyForm.showResult(true, "");
                else finish();
            } else
                new ToastDialog(LoginActivity.this, "超过设备数量，请联系客服", 0).show();
        }

        @Override
        public void onLoginFailure(int code, String msg) {
            if (loadingDialog != null)
                hideLoading();
            // A failed plain login clears the stored real-name values so the next submit goes
            // without them; a failed real-name login shows the error in the form instead.
            if (!isRealNameLogin) {
                if (realVerifyForm != null)
                    realVerifyForm.setRealName(null, null);
                new ToastDialog(LoginActivity.this, "登录失败," + msg, 0).show();
            } else {
                if (realVerifyForm != null) {
                    realVerifyForm.showResult(false, msg);
                    // When the message mentions the verification code, the name and ID are put
                    // back so a retry with a new code keeps them.
                    if (msg.contains("验证码"))
                        realVerifyForm.setRealName(realName, idCard);
                } else new ToastDialog(LoginActivity.this, "登录失败," + msg, 0).show();
            }
        }

        @Override
        public void onCaptchaSent(String code) {
            if (loadingDialog != null)
                hideLoading();
            // Posted to the UI thread because Toast needs it, whichever thread delivers this
            // callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LoginActivity.this, "发送成功", Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public void onCaptchaFailure(int i, String s) {
            if (loadingDialog != null)
                hideLoading();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Restores the same button state as the countdown's onFinish.
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText("重新发送");
                    getCodeButton.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.Red));
                    new ToastDialog(LoginActivity.this, "发送验证码失败," + s, 0).show();
                }
            });
            // Stops the countdown so its next tick does not disable the button again.
            countDownTimer.cancel();
        }

        @Override
        public void onBindMobileRequired(int result, MyUserInfo.DataBean dataBean) {
            if (loadingDialog != null) hideLoading();
            Log.i("result111", "result=" + result);
            Log.i("result111", "sns_type=" + snsType);
            // Result 1 means the social account has no phone bound; any other value treats
            // dataBean as a finished login.
            if (result == 1) {
                //未绑定手机号
                Intent intent;
                if (snsType.contains("wechat")) {
                    // WeChat first fetches the profile; WechatInfoListener then opens
                    // BindMobileActivity.
                    loginWithWechat();
                } else if (snsType.equals("qq")) {
                    // This new request answers later through its listener, so the map below uses
                    // the profile fields as they stand now: filled by an earlier response or still
                    // empty strings.
                    fetchQqUserInfo();
                    intent = new Intent(LoginActivity.this, BindMobileActivity.class);
                    SerializableMap map = new SerializableMap();
                    map.put("sns_type", "qq");
                    map.put("unionid", unionId);
                    map.put("nickname", nickname);
                    map.put("gender", gender);
                    map.put("figureurl", qqFigureUrl);
                    map.put("figureurl_1", qqFigureUrl1);
                    map.put("figureurl_2", qqFigureUrl2);
                    map.put("figureurl_qq_1", qqFigureUrlQq1);
                    map.put("figureurl_qq_2", qqFigureUrlQq2);
                    map.put("figureurl_qq", qqFigureUrlQq);
                    intent.putExtra("extraMap", map);
                    intent.putExtra("school_request_type", requestType);
                    // Request code 123 brings the bound user back through onActivityResult.
                    startActivityForResult(intent, 123);
                } else {
                    // This is the listener's own loginHelper, which shadows the activity's; when
                    // it is null, the else branch uses the activity's field.
                    if (loginHelper != null)
                        loginHelper.startBindMobile();
                    else LoginActivity.this.loginHelper.startBindMobile();
                }
                Log.i("BindMobileActivity", "BindMobileActivity-----------");
            } else {
                // Already bound: refreshes user info and closes unless the device limit is hit.
                // Unlike onLoginSuccess, nothing is saved and no login_action broadcast is sent.
                if (dataBean.getToo_many_device() != 1) {
                    Intent intent = new Intent();
                    intent.setAction("action.refreshUserInfo");
                    sendBroadcast(intent);
                    if (requestType != null)
                        setResult(RESULT_OK, new Intent().putExtra("school_request_type", requestType).
                                putExtra("user_data_info", dataBean));
                    finish();
                } else
                    new ToastDialog(LoginActivity.this, "超过设备数量，请联系客服", 0).show();
            }
        }

        @Override
        public void onSnsFailure(int code, String msg) {
            new ToastDialog(LoginActivity.this, "登录失败," + msg, 0).show();
            if (loadingDialog != null)
                hideLoading();
        }
    }

    public class WechatBroadcaastReceiver extends BroadcastReceiver {

        public WechatBroadcaastReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // The extras fill the shared WeChat fields before the server call; loginWithWechat
            // reads the openid and token later if binding is needed.
            unionId = intent.getStringExtra("unionid");
            wechatOpenId = intent.getStringExtra("openid");
            wechatAccessToken = intent.getStringExtra("access_token");
            showLoading();
            snsType = "wechat";

            LoginClient apiService = new LoginClient();
            apiService.loginBySns(AppInfo.loadDeviceId(LoginActivity.this),
                    unionId, "wechat", AppInfo.getVersionName(LoginActivity.this));
            apiService.setListener(new LoginResultListener());
        }
    }

    private void loginWithWechat() {
        WechatApi wechatApi = new WechatApi();
        // The profile arrives through WechatInfoListener.
        wechatApi.loadWechatUserInfo(wechatOpenId, wechatAccessToken);
        wechatApi.setListener(new WechatInfoListener());
    }

    class WechatInfoListener implements WechatApi.WechatListener {
        //        登录失败
        @Override
        public void onWechatError(int i, String s) {
            Toast.makeText(LoginActivity.this, s, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onWechatInfo(WechatInfo wechatInfo) {
            Log.i("wechatinfo", wechatInfo.getNickname());
            Log.i("wechatinfo", wechatInfo.getSex() + "s");
            Log.i("wechatinfo", wechatInfo.getHeadimgurl());
            Log.i("wechatmsg", "发送广播");
            String sex;
            // Sex 2 maps to female; every other value maps to male.
            if (wechatInfo.getSex() == 2) sex = "女";
            else sex = "男";
            nickname = wechatInfo.getNickname();
            gender = sex;
            headImgUrl = wechatInfo.getHeadimgurl();
            // The map keys differ from the QQ path: sex and headimgurl, rather than gender and the
            // figureurl set.
            Intent intent = new Intent(LoginActivity.this, BindMobileActivity.class);
            SerializableMap map = new SerializableMap();
            map.put("sns_type", "wechat");
            map.put("unionid", unionId);
            map.put("nickname", nickname);
            map.put("sex", gender);
            map.put("headimgurl", headImgUrl);
            intent.putExtra("extraMap", map);
            intent.putExtra("school_request_type", requestType);
            startActivityForResult(intent, 123);
        }
    }

    /**
     * Fills nickname, gender and the six avatar URLs from the QQ profile. A missing key throws
     * inside the try, leaving the later fields at their earlier values, while errors and cancels
     * are ignored.
     */
    private void fetchQqUserInfo() {
        QQToken qqToken = tencent.getQQToken();
        qqUserInfo = new UserInfo(this, qqToken);
        qqUserInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject qqJsonObject = (JSONObject) response;
                Log.i("123456", qqJsonObject.toString());
                try {
                    Log.i("QQInfo", qqJsonObject.toString());
                    nickname = qqJsonObject.getString("nickname");
                    qqFigureUrl = qqJsonObject.getString("figureurl");
                    qqFigureUrl1 = qqJsonObject.getString("figureurl_1");
                    qqFigureUrl2 = qqJsonObject.getString("figureurl_2");
                    qqFigureUrlQq1 = qqJsonObject.getString("figureurl_qq_1");
                    qqFigureUrlQq2 = qqJsonObject.getString("figureurl_qq_2");
                    qqFigureUrlQq = qqJsonObject.getString("figureurl_qq");
                    gender = qqJsonObject.getString("gender_type");
                    Log.i("QQInfo=", nickname);
                    Log.i("QQInfo=", gender);
                    Log.i("QQInfo=", headImgUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(UiError uiError) {
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
