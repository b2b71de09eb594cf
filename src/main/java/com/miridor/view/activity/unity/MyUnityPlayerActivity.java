/*
 * Hosts the game and answers its calls: it reads launch extras, returns settings JSON, and relays
 * login, payment and VIP results to named game objects through UnitySendMessage. onCreate runs the
 * base setup first, so loadStyle and unityPlayer exist before the player is attached and init
 * reads the intent. Payments go through PayManager, which reports back through the PayCallback
 * methods. Screens launched for a result answer in onActivityResult, keyed by request code. The
 * onDestroy and exitGame paths both end by killing the process.
 */
package com.miridor.view.activity.unity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import app.config.ApiConfig;
import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;
import com.tellalia.txb.erge.model.MyUserInfo;
import com.tellalia.txb.erge.model.pay.GameVipInfo;
import com.tellalia.txb.erge.model.pay.PayOrderInfo;
import com.tellalia.txb.erge.model.unity.UnitySettingInfo;
import com.tellalia.txb.erge.util.DeviceUtils;
import com.tellalia.txb.erge.util.AndroidUtils;
import com.tellalia.txb.erge.view.GuestServiceDialog;
import com.tellalia.txb.erge.view.LoginActivity;
import com.tellalia.txb.erge.view.PrivacyAcitivity;
import com.tellalia.txb.erge.view.activity.PadPayActivity;
import com.tellalia.txb.erge.view.pay.PayCallback;
import com.zendevio.erge.AppConstants;
import app.album.AppPrefs;
import app.storage.UserPrefs;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 游戏Activity
 */
@ContentView(R.layout.layout_activity_unity_player)
public class MyUnityPlayerActivity extends TxbUnityPlayerActivity implements PayCallback {
    /**
     * Handler codes 10 and 11 are handled here, and MSG_HIDE_LOADING from the base class hides the
     * loading layer; any other code goes to PayManager.
     */
    private static final int MSG_VERIFY_PAY = 11;
    /**
     * Broadcast actions are sent after a task game exits, after an exit with load style 3, and
     * after a VIP purchase is verified.
     */
    private static final String SCHOOL_TASK_ACTION = "school_task_acticon";
    private static final String RETURN_PLAYER_VIDEO_PAGE = "return_player_video_page_action";
    private static final String VERIFY_PAY_ACTION = "verify_pay_action";
    private static final int MSG_BACK_PRESSED = 10;
    /**
     * These are request codes for startActivityForResult. Login uses the literal 11, and
     * onActivityResult also accepts 12 for payment results.
     */
    private static final int REQUEST_VIP_OPEN = 123;
    private static final int REQUEST_SERVICE_AGREEMENT = 1234;
    @ViewInject(R.id.id_unity_content)
    private FrameLayout unityContent;
    @ViewInject(R.id.id_loading_ly)
    private FrameLayout loadingLayout;
    /**
     * Holds -1 when not supplied. The value -13 suppresses the task report on start and the task
     * broadcast on exit.
     */
    public int category_id;
    /**
     * A value of 1 marks a launch from a task.
     */
    private int fromTypeValue = 0;
    private UnityCallBack callBack;
    private String apiSecret;
    private String appId;
    private String channelId;
    private PayManager payHelper;
    /**
     * The user passed in the launch bundle; getUserInfo prefers it over the application-wide user.
     */
    private MyUserInfo.DataBean userBean;
    private GuestServiceDialog guestServiceDialog;

    @Override
    public void init() {
        // Created first so it exists before the game can call pay or initWeChat.
        payHelper = new PayManager(this, this);
        //处理传递过来的参数
        category_id = getIntent().getIntExtra("school_category_id", -1);
        fromTypeValue = getIntent().getIntExtra("from_type", 0);
        appId = getIntent().getStringExtra("API_APP_ID_VALUE");
        channelId = getIntent().getStringExtra("API_CHANNEL_ID_VALUE");
        apiSecret = getIntent().getStringExtra("APISECRET");
        // Missing extras fall back to defaults. channelId must parse as an integer because
        // getUserInfo and openVip pass it to Integer.parseInt.
        if (appId == null)
            appId = "YOUR_APP_ID";
        if (channelId == null)
            channelId = AppConstants.CHANNEL_ID;
        if (apiSecret == null)
            apiSecret = "YOUR_API_SECRET";
        // A bundle overrides category_id, falling back to -1 if the bundle lacks the key. It seeds
        // the application user only when none is set yet.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            userBean = (MyUserInfo.DataBean) bundle.getSerializable("user_bean");
            category_id = bundle.getInt("school_category_id", -1);
            if (TxbappApplication.getInstance().userInfo == null)
                TxbappApplication.getInstance().userInfo = userBean;
        }

        //来自任务时上报任务完成
        if (fromTypeValue == 1) {
            // Reports the finished task for every category except -13.
            if (category_id != -13) {
                taskFinishRequest("game");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must come first because it sets loadStyle and creates unityPlayer, both
        // used below.
        super.onCreate(savedInstanceState);
        // The loading layer is shown for any style other than 0; style 0 uses the player's splash
        // instead. The layer is hidden once the game asks for its settings.
        if (loadStyle !=0){
            loadingLayout.setVisibility(View.VISIBLE);
        }
        unityContent.addView(unityPlayer);
        unityPlayer.requestFocus();
        init();
        AppInstallHelper.getInstance().onStartCheck(this, loadStyle);
    }

    @Override
    protected void onDestroy() {
        // The web view is released before the base class destroys the Unity player.
        if (guestServiceDialog != null){
            guestServiceDialog.releaseWebView();
        }
        super.onDestroy();
        if (payHelper != null)
            payHelper.onDestroy();
        AppInstallHelper.getInstance().onStopCheck(this, loadStyle);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_BACK_PRESSED) {
            onBackPressed();
            return true;
        } else if (msg.what == MSG_VERIFY_PAY) {
            // obj carries the VIP expiry time as a Long, set in verifyPaySuccess.
            startSleepTimer((long) msg.obj);
            return false;
        } else if (msg.what == MSG_HIDE_LOADING) {
            if (loadStyle != 0) {
                loadingLayout.setVisibility(View.GONE);
            }
            return false;
        } else
            return payHelper.handleMessage(msg);
    }

    /**
     * When set, login results go to this callback on a background thread, and the SetUserInfo
     * message is not sent.
     */
    public void setOnCallBack(UnityCallBack callBack) {
        this.callBack = callBack;
    }

    public void finishActivity() {
        // May be called from any thread; the work is posted to the UI thread. Example: with
        // from_type 1, category 5 and load style 0, only the task action is broadcast; with load
        // style 3, only the return-to-video action is sent.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fromTypeValue == 1) {
                    if (category_id != -13) {
                        if (loadStyle == 0)
                            sendBroadcast(new Intent().setAction(SCHOOL_TASK_ACTION));
                    }
                }
                if (loadStyle == 3) {
                    sendBroadcast(new Intent().setAction(RETURN_PLAYER_VIDEO_PAGE));
                }

                exitGame();
            }
        });
    }

    /**
     * The process is killed without finishing the activity, so this method releases the web view,
     * share bridge, install checks and pay helper itself rather than leaving them to onDestroy.
     */
    private void exitGame() {
        if (null != guestServiceDialog) {
            guestServiceDialog.releaseWebView();
        }
        destroyShareBridge();
        AppInstallHelper.getInstance().onStopCheck(this, loadStyle);
        if (payHelper != null)
            payHelper.onDestroy();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 点击登录按钮
     */
    public void showLogin(String gameObject) {
        Intent intent = new Intent(this, LoginActivity.class);
        // The game object name travels as an extra and comes back in the result, so
        // handleLoginResult knows which object to answer.
        intent.putExtra("school_request_type", gameObject);
        this.startActivityForResult(intent, 11);
    }

    public void showCustomerService() {
        // The dialog is built on the main looper, so calls from other threads are posted there.
        if (AndroidUtils.isMainLooper()) {
            showGuestServiceDialog();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showGuestServiceDialog();
                }
            });
        }
    }

    private void showGuestServiceDialog() {
        // The special channel gets a dialog fixed at 700 by 434 dp; other channels use the default
        // size.
        if (TxbappApplication.getInstance().isSpecialChannel) {
            guestServiceDialog = new GuestServiceDialog(this, AndroidUtils.dpToPx(context, 700.0F), AndroidUtils.dpToPx(context, 434.0F));
        } else {
            guestServiceDialog = new GuestServiceDialog(this);
        }
        guestServiceDialog.show();
    }

    /**
     * 点击会员服务协议
     */
    public void showServiceAgreement() {
        // Set before launching so onPause leaves the game running; onActivityResult clears it.
        launchingExternal = true;
        Intent intent = new Intent(context, PrivacyAcitivity.class);
        intent.putExtra("url", ApiConfig.BASE_URL + "h5/vip_terms.html");
        intent.putExtra("title", "VIP会员服务协议");
        startActivityForResult(intent, REQUEST_SERVICE_AGREEMENT);
    }

    public void pay(final String orderInfoJson) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A parse result of null shows a toast, and no payment starts.
                PayOrderInfo orderInfo = JSON.parseObject(orderInfoJson, PayOrderInfo.class);
                if (orderInfo != null) {
                    payHelper.startPay(orderInfo);
                } else {
                    DeviceUtils.showShortToast(MyUnityPlayerActivity.this, R.string.str_order_info_fail);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for every result, cancelled ones included, so the next onPause pauses the game
        // again.
        launchingExternal = false;
        // Only RESULT_OK is handled. A cancelled login or payment screen sends nothing to the
        // game.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 11:
                    if (null != data) {
                        handleLoginResult(data);
                    }
                    break;
                case 12:  //支付宝、微信
                    if (null != data) {
                        handlePayResult(data);
                    }
                    break;
                case REQUEST_SERVICE_AGREEMENT:
                    launchingExternal = false;
                    break;
                case REQUEST_VIP_OPEN:
                    launchingExternal = false;
                    if (data != null) {
                        GameVipInfo gameVipInfo = (GameVipInfo) data.getSerializableExtra("gameVipInfo");
                        payOnActivityResult(gameVipInfo);
                    }
                    break;
            }
        }

    }

    public void payOnActivityResult(GameVipInfo gameVipInfo) {
        if (gameVipInfo != null) {
            // A null info sends nothing.
            CustomUnityPlayer.UnitySendMessage("OrderMainCamera", "PaySuccessForAndroid", JSON.toJSONString(gameVipInfo));
        }
    }

    private void handleLoginResult(Intent intent) {
        String gameObject = intent.getStringExtra("school_request_type");
        MyUserInfo.DataBean userBean = (MyUserInfo.DataBean) intent.getSerializableExtra("user_data_info");

        // With a user, the game gets SetUserInfo (or the callback gets the JSON instead), then
        // LoginSuccessCallback. Without a user, a cancel text goes to the ActivityCamera object
        // and the callback gets a failure.
        if (null != userBean) {
            String userInfo = new Gson().toJson(userBean);
            if (callBack == null) {
                CustomUnityPlayer.UnitySendMessage(gameObject, "SetUserInfo", userInfo);
            } else {
                notifyLoginAsync(userInfo);
            }
            CustomUnityPlayer.UnitySendMessage(gameObject, "LoginSuccessCallback", "success");
        } else {
            if (callBack != null) {
                notifyLoginAsync(null);
            }
            CustomUnityPlayer.UnitySendMessage("ActivityCamera", "SetUserInfo", "登录取消*****");
        }
    }

    private void notifyLoginAsync(String userInfo) {
        // Callback methods therefore run off the UI thread.
        new Thread(() -> deliverLoginResult(userInfo)).start();
    }

    private void deliverLoginResult(String userInfo) {
        if (userInfo == null) {
            callBack.onFailure("登录失败~~~");
        } else {
            callBack.onSuccess(userInfo);
        }
    }

    private void handlePayResult(Intent intent) {
        // Missing extras default to type 1 and failure.
        int type = intent.getIntExtra("pay_type", 1);
        boolean flag = intent.getBooleanExtra("pay_flag", false);
        String resultTip = intent.getStringExtra("pay_result_tip");
        payResultCallBack(type, flag, resultTip);
    }

    public String getUserInfo() {
        // Asking for settings also hides the loading layer through the handler.
        sendEmptyMessage(MSG_HIDE_LOADING);
        UnitySettingInfo unitySettingInfo = new UnitySettingInfo();
        // The launch-bundle user wins, then the application user. With neither, no user is set.
        if (userBean != null) {
            unitySettingInfo.setUserBean(userBean);
        } else if (TxbappApplication.getInstance().userInfo != null) {
            unitySettingInfo.setUserBean(TxbappApplication.getInstance().userInfo);
        }
        unitySettingInfo.setAllow4G(AppPrefs.getInstance().isDownloadAllow4G(context) ? 1 : 0);
        // Throws NumberFormatException if channelId is not numeric.
        unitySettingInfo.setChannelId(Integer.parseInt(channelId));
        unitySettingInfo.setChannelTag(apiSecret);
        unitySettingInfo.setAppId(appId);
        unitySettingInfo.setTimeInterval(TxbappApplication.getInstance().serverTimeOffset);
        unitySettingInfo.setPad(TxbappApplication.getInstance().isSpecialChannel);
        unitySettingInfo.setDeviceBrand(Build.BRAND);
        unitySettingInfo.setLoadStyle(loadStyle);
        return JSON.toJSONString(unitySettingInfo);

    }

    /**
     * 支付回调
     */
    @Override
    public void payResultCallBack(int type, boolean flag, String resultTip) {
        String callBack = "";
        // Maps type and flag to a method on the CanvasPay object. Types 0 and 3 ignore the flag.
        // Type 1 picks the AliPay pair, and any other type picks the Wechat pair: type 2 with flag
        // false gives WechatPayFailCallback.
        if (type == 0) {
            callBack = "BbkPayCallBack";
        } else if (type == 3) {
            callBack = "PaymentScancodeCallBack";
        } else {
            if (flag) {
                if (type == 1) {
                    callBack = "AliPaySuccessCallback";
                } else {
                    callBack = "WechatPaySuccessCallback";
                }
            } else {
                if (type == 1) {
                    callBack = "AliPayFailCallback";
                } else {
                    callBack = "WechatPayFailCallback";
                }
            }
        }
        CustomUnityPlayer.UnitySendMessage("CanvasPay", callBack, resultTip);
    }

    @Override
    public void payVerify(String playCallBack) {
        CustomUnityPlayer.UnitySendMessage("CanvasPay", "pushMessgeCallBack", playCallBack);
    }

    public void initWeChat() {
        payHelper.init();
    }

    public void verifyPaySuccess(String startTime) {
        Message msg = Message.obtain();
        msg.what = MSG_VERIFY_PAY;
        // A non-numeric string throws here, on the calling thread, before anything is queued.
        msg.obj = Long.parseLong(startTime);
        sendMessage(msg);
    }

    private void startSleepTimer(long startTime) {
        // Requires an application user. It is marked VIP with the given expiry, saved, and
        // broadcast in a bundle under user_bean.
        TxbappApplication.getInstance().userInfo.setGame_vip(1);
        TxbappApplication.getInstance().userInfo.setGame_vip_expire_at(startTime);
        UserPrefs.saveUserInfo(TxbappApplication.getInstance().userInfo, this);
        Intent intent = new Intent();
        intent.setAction(VERIFY_PAY_ACTION);
        Bundle bundle = new Bundle();

        bundle.putSerializable("user_bean", TxbappApplication.getInstance().userInfo);

        intent.putExtra("bundle", bundle);
        sendBroadcast(intent);
    }

    @Override
    public void doWhenSleepTimeArrival() {
        super.doWhenSleepTimeArrival();
        // The game is paused at sleep time and resumed on cancel, because the base onPause and
        // onResume skip the player while sleeping.
        if (unityPlayer != null) {
            unityPlayer.pause();
        }
    }

    @Override
    public void doWhenCancelSleep() {
        super.doWhenCancelSleep();
        if (unityPlayer != null) {
            unityPlayer.resume();
        }
    }

    /**
     * 打开VIP
     */
    public String openVip(String month) {
        // Channel 15 or the special channel opens the VIP screen and returns third. Otherwise the
        // method returns self and launches nothing. month must parse as an integer.
        if (Integer.parseInt(channelId) == 15 || TxbappApplication.getInstance().isSpecialChannel) {
            launchingExternal = true;
            Intent intent = new Intent(this, PadPayActivity.class);
            intent.putExtra("prePage", "unity");
            intent.putExtra("month", Integer.parseInt(month));
            startActivityForResult(intent, REQUEST_VIP_OPEN);
            return "third";
        } else {
            return "self";
        }
    }

    public void activityUtilsInvoke(String methodName, Object params) {
        // params must be a String array or the cast fails. A null params fails earlier, in the log
        // line.
        Log.e("fuck", "activityUtilsInvoke methodName=" + methodName + ",params=" + params.toString());
        AppInstallHelper.getInstance().dispatchCommand(this, methodName, (String[]) params);
    }

    /**
     * 查询是否安装app
     *
     * @param packageName 包名
     * @return 安装标识
     */
    public boolean isInstallPackageName(String packageName) {
        // Delegates to AppInstallHelper with this activity as context.
        return AppInstallHelper.getInstance().isPackageInstalled(this, packageName);
    }
}
