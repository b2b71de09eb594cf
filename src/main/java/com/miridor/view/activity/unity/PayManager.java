/*
 * Payment channel for an activity: converts server OrderInfo into PayOrderInfo, classifies it by
 * payment name, and performs the payment on the activity's message handler. startPay posts MSG_PAY
 * and handleMessage, which the activity's handler must call, dispatches to a pay activity, a
 * WeChat SDK request, or a token-based registration path. Results come back through handler
 * message 3 for Alipay, through PayResultReceiver for WeChat codes and scan-code pushes, or
 * directly, and all of them reach PayCallback. init, with its MSG_REGIST_XG handled, must run
 * before a WeChat payment because wxApi is created there.
 */
package com.miridor.view.activity.unity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.zendevio.erge.R;
import com.tellalia.txb.erge.model.PushMessage;
import com.tellalia.txb.erge.model.pay.OrderInfo;
import com.tellalia.txb.erge.model.pay.PayOrderInfo;
import com.tellalia.txb.erge.util.SoundPoolUtil;
import com.tellalia.txb.erge.util.DeviceUtils;
import com.tellalia.txb.erge.util.PayResult;
import com.tellalia.txb.erge.util.ReflectUtils;
import com.tellalia.txb.erge.view.Login.bubugao.BbkMachineInfo;
import com.tellalia.txb.erge.view.Login.bubugao.ParentalPayHelper;
import com.tellalia.txb.erge.view.activity.BaseActivity;
import com.tellalia.txb.erge.view.pay.BaseOrder;
import com.tellalia.txb.erge.view.pay.PayCallback;
import com.tellalia.txb.erge.view.pay.PayChannel;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PayManager <T> extends PayChannel
{
    /**
     * Created only when MSG_REGIST_XG is handled; payByWechat dereferences it.
     */
    private IWXAPI wxApi;
    /**
     * The last order given to startPay; returned by getCurrentPayOrderInfo.
     */
    private PayOrderInfo payOrderInfo;
    private PayCallback payCallback;

    /**
     * Registered at most once by registerReceivers and unregistered in onDestroy.
     */
    private PayResultReceiver receiver;
    /**
     * Token cached after the first finishRegistration; once set, later calls reuse it.
     */
    private String xgToken = null;
    private BaseActivity activity;

    /**
     * Handler codes; handleMessage also uses the unnamed code 3 for the Alipay result string.
     */
    public static final int MSG_PAY = 0x1;
    private static final int MSG_REGIST_XG = 0x2;

    public PayManager(BaseActivity activity, PayCallback payCallback){
        this.activity = activity;
        this.payCallback = payCallback;
    }

    @Override
    public void init() {
        // Registration is posted to the activity's handler and so runs on its thread, not inside
        // init.
        if(wxApi == null) activity.sendEmptyMessage(MSG_REGIST_XG);
    }

    /**
     * payType comes from startPay: 0 and 3 both go to finishRegistration, which tells them apart;
     * 1 opens PayActivity; 2 sends a WeChat request; other values do nothing.
     */
    private void dispatchPay(int payType, PayOrderInfo payOrderInfo){
        switch (payType){
            case 0:
                finishRegistration(payType);
                break;
            case 1:
                openPayActivity(payOrderInfo);
                break;
            case 2:
                payByWechat(payOrderInfo);
                break;
            case 3:
                finishRegistration(payType);
                break;
            default: break;
        }
    }

    @Override
    public PayOrderInfo getCurrentPayOrderInfo(){
        return payOrderInfo;
    }

    /**
     * Checks run in order, so the substring tests win: "scancode_x" gives 3, exactly "wechat"
     * gives 2, while "wechat_app" falls through to 1. Any exception, such as a null payment name,
     * is caught and shown as a toast, and nothing is posted.
     */
    public void startPay(final PayOrderInfo payOrderInfo){
        this.payOrderInfo = payOrderInfo;

        try {
            int payType;
            if(payOrderInfo.getPayment_name().contains("bubugao")){
                payType = 0;
            }else if(payOrderInfo.getPayment_name().contains("scancode")){
                payType = 3;
            }else if(payOrderInfo.getPayment_name().equals("wechat")){
                payType = 2;
            } else {
                payType = 1;
            }
            // The payment is handed to the activity's handler, so dispatchPay runs on that
            // handler's thread.
            Message msg = Message.obtain();
            msg.what = MSG_PAY;
            msg.obj = payOrderInfo;
            msg.arg1 = payType;
            activity.sendMessage(msg);

            Log.e("fuck", "startPay payment_name=" + payOrderInfo.getPayment_name() + ",payType=" + payType);
        } catch (Exception e) {
            e.printStackTrace();
            DeviceUtils.showShortToast(activity, "打开支付失败");
        }
    }

    /**
     * The outcome returns through the activity's onActivityResult with request code 0x0c (12).
     */
    private void openPayActivity(PayOrderInfo payOrderInfo){
        activity.startActivityForResult(new Intent(activity, PayActivity.class).putExtra("order_info", payOrderInfo), 0x0c);
    }

    /**
     * PayTask.pay blocks, so it runs on a new thread; the raw result string is posted as message 3
     * and parsed in handleMessage.
     */
    private void payByAli(final PayOrderInfo payOrderInfo){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(payOrderInfo.getAli(), true);

                Message msg = Message.obtain();
                msg.what = 3;
                msg.obj = result;
                activity.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(runnable);
        payThread.start();
    }

    private void payByWechat(PayOrderInfo payOrderInfo){
        // minimum WeChat API level that supports payment
        if(wxApi.getWXAppSupportAPI() < 570425345){
            // Too old a WeChat reports failure for type 2 with a tip string; otherwise the request
            // is sent and the outcome arrives later as a "pay_action" broadcast. The appId is the
            // fixed string, not the order's appid.
            notifyResult(2, false, activity.getString(R.string.str_pay_wx_tip));
        } else {
            PayReq req = new PayReq();
            req.appId = "WX_PAY_APP_ID_PLACEHOLDER";
            req.partnerId = payOrderInfo.getPartnerid();
            req.prepayId = payOrderInfo.getPrepayid();
            req.nonceStr = payOrderInfo.getNoncestr();
            req.timeStamp = payOrderInfo.getTimestamp();
            req.packageValue = payOrderInfo.getPackageValue();
            req.sign = payOrderInfo.getSign();
            wxApi.sendReq(req);
        }
    }

    /**
     * Type 0 checks the device, attaches the token and reports isCanStartPlay as success with the
     * machine info as JSON; type 3 always reports success with the token as the message.
     */
    private void notifyBubugaoResult(int payType, String xgToken){
        if(payType == 0){
            BbkMachineInfo bbkMachineInfo = ParentalPayHelper.getInstance().checkMachine();
            bbkMachineInfo.setPushToken(xgToken);
            notifyResult(payType, bbkMachineInfo.isCanStartPlay(), JSON.toJSONString(bbkMachineInfo));
        } else {
            notifyResult(payType, true, xgToken);
        }
    }

    /**
     * Receivers are registered first so a scan-code broadcast can be received. The token is
     * fetched by reflection only while xgToken is null; a null, empty or "0" result is replaced by
     * the device id, which is then cached.
     */
    private void finishRegistration(int payType){
        registerReceivers();

        if(xgToken == null){
            xgToken = (String) ReflectUtils.newInstanceAndInvoke("com.tellalia.txb.erge.sdk.XGUtil", "getXgToken", activity);
        }

        Log.e("fuck", "Payment registXg xg_token="+xgToken);

        if (TextUtils.isEmpty(xgToken) || xgToken.equals("0")) {
            xgToken = SoundPoolUtil.getDeviceId(this.activity);
        }

        notifyBubugaoResult(payType, xgToken);
    }

    /**
     * Every result path ends here, so payCallback must be non-null.
     */
    private void notifyResult(int payType, boolean success, String msg){
        payCallback.payResultCallBack(payType, success, msg);
    }

    /**
     * Idempotent. From API 33 on, RECEIVER_NOT_EXPORTED keeps other apps from delivering these
     * actions to it.
     */
    private void registerReceivers(){
        if (receiver != null) return;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pay_action");
        intentFilter.addAction("sancode_pay_action");
        receiver = new PayResultReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        if(wxApi != null) wxApi.unregisterApp();
        if(receiver != null) activity.unregisterReceiver(receiver);
    }

    /**
     * Code 3 maps "9000" to success, "6001" to cancel and any other status to failure, each
     * reported as type 1. Returns false in every case.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case MSG_PAY:
                dispatchPay(msg.arg1, (PayOrderInfo)msg.obj);
                break;
            case MSG_REGIST_XG:
                wxApi = WXAPIFactory.createWXAPI(activity, "WX_APP_ID_PLACEHOLDER");
                wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
                registerReceivers();
                break;
            case 3:
                PayResult payResult = new PayResult((String) msg.obj);
                String resultStatus = payResult.getResultStatus();
                if (TextUtils.equals(resultStatus, "9000")) {
                    notifyResult(1, true, activity.getString(R.string.str_pay_success));
                } else {
                    notifyResult(1, false, activity.getString(TextUtils.equals(resultStatus, "6001") ? R.string.str_pay_cancel : R.string.str_pay_fail));
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * "pay_action" carries errCode; a missing extra defaults to -1 and is reported as a generic
     * failure. "sancode_pay_action" hands the pushed order id to payVerify; other actions are
     * ignored.
     */
    private class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null) return;

            String action = intent.getAction();
            if(action.equals("pay_action")){
                int errCode = intent.getIntExtra("errCode", -1);
                switch (errCode){
                    case 0://success
                        notifyResult(2, true, activity.getString(R.string.str_pay_success));
                        break;
                    case -2://cancel
                        notifyResult(2, false, activity.getString(R.string.str_pay_cancel));
                        break;
                    case -4://auth fail
                        notifyResult(2, false, activity.getString(R.string.str_pay_auth_fail));
                        break;
                    default://fail
                        notifyResult(2, false, activity.getString(R.string.str_pay_fail));
                        break;
                }
            }else if(action.equals("sancode_pay_action")){
                PushMessage pushMessage = (PushMessage) intent.getSerializableExtra("push_message");
                payCallback.payVerify(pushMessage.getOrder_id());
            }
        }
    }

    @Override
    public void doPay(BaseOrder baseOrder){
        startPay((PayOrderInfo) baseOrder);
    }

    @Override
    public BaseOrder createOrder(OrderInfo orderInfo){
        PayOrderInfo payOrderInfo = new PayOrderInfo();
        if(orderInfo.getPayment_name().contains("wechat")){
            payOrderInfo.setPayment_name(orderInfo.getPayment_name());
            payOrderInfo.setUser_id(orderInfo.getUser_id());
            payOrderInfo.setAmount(orderInfo.getAmount());
            payOrderInfo.setOrder_id(orderInfo.getOrder_id());
            payOrderInfo.setAppid(orderInfo.getWechat().getAppid());
            payOrderInfo.setPartnerid(orderInfo.getWechat().getPartnerid());
            payOrderInfo.setPrepayid(orderInfo.getWechat().getPrepayid());
            payOrderInfo.setPackageValue(orderInfo.getWechat().getPackageName());
            payOrderInfo.setNoncestr(orderInfo.getWechat().getNoncestr());
            payOrderInfo.setTimestamp(orderInfo.getWechat().getTimestamp());
            payOrderInfo.setSign(orderInfo.getWechat().getSign());
        }else if(orderInfo.getPayment_name().contains("ali")){
            payOrderInfo.setPayment_name(orderInfo.getPayment_name());
            payOrderInfo.setUser_id(orderInfo.getUser_id());
            payOrderInfo.setAmount(orderInfo.getAmount());
            payOrderInfo.setOrder_id(orderInfo.getOrder_id());
            payOrderInfo.setAli(orderInfo.getAli());
        }else{
            payOrderInfo.setPayment_name(orderInfo.getPayment_name());
        }
        return payOrderInfo;
    }

}
