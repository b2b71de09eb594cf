/*
 * Runs one VIP purchase as a chain of callbacks into this one object. requestOrder asks the server
 * to create an order. onSucess receives the OrderInfo and hands it to the channel object built by
 * reflection, which pays it and reports to onPayResult. A successful payment starts
 * activity.checkVip with this object as its listener, so onSucess runs a second time, now with the
 * VIP check's JSON object. Loading, error and network callbacks arrive through the same ApiClient
 * listener methods for both requests.
 */
package com.tellalia.txb.erge.view.pay;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tellalia.txb.erge.data.remote.ApiClient;
import com.tellalia.txb.erge.data.remote.ApiRequest;
import com.tellalia.txb.erge.model.MyUserInfo;
import com.tellalia.txb.erge.model.pay.GameVipInfo;
import com.tellalia.txb.erge.model.pay.OrderInfo;
import com.tellalia.txb.erge.model.pay.XiaomiPayResult;
import com.tellalia.txb.erge.util.DeviceUtils;
import com.tellalia.txb.erge.view.activity.BaseActivity;
import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;

import app.config.ApiConfig;
import app.storage.UserPrefs;

/**
 * Buys VIP: the server creates the order, the build's pay SDK (sdk.pay.Pay) pays it, and then the
 * server is asked whether the user is VIP. Only its yes saves the VIP state and answers the screen
 * with RESULT_OK, gameVipInfo and game_vip_expire_at.
 */
public class PayManager implements PayResultListener, ApiClient.ResultListener {
    /**
     * The screen that receives the toasts, the loading dialog and the final result; it also runs
     * the VIP check.
     */
    private final BaseActivity activity;
    /**
     * The build's pay channel, loaded by class name; every order from requestOrder is paid through
     * it.
     */
    private PayChannel handler;

    /** The user must be signed in (TxbappApplication.userInfo); initNow signs in to the pay SDK. */
    public PayManager(String channel, BaseActivity activity, boolean initNow) {
        this.activity = activity;
        try {
            // The class named here must have a public constructor taking (Activity,
            // PayResultListener), and it must extend PayChannel. When the class is absent,
            // construction fails with IllegalStateException; the channel argument is used only in
            // that message.
            handler = (PayChannel) Class.forName("com.tellalia.txb.erge.sdk.pay.Pay")
                    .getConstructor(Activity.class, PayResultListener.class).newInstance(activity, this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no " + channel + " payment in this build", e);
        }
        // With initNow false this constructor does not call the SDK's init.
        if (initNow) {
            handler.init();
        }
    }

    /**
     * The dialog opened here is closed by onFinished.
     */
    public void showLoading(String message) {
        DeviceUtils.showShortToast(activity, message);
        activity.showLoadingDialog(activity);
    }

    /** Orders months of VIP, to be paid through the channel. */
    public void requestOrder(String channel, int months) {
        MyUserInfo.DataBean user = TxbappApplication.getInstance().userInfo;
        // OrderInfo is the result class that onSucess tests with instanceof, and that test is how
        // it tells this reply from the VIP check's.
        ApiRequest request = new ApiRequest(0, 0, "data", OrderInfo.class);
        request.getQueryParams().put("user_id", String.valueOf(user.getUser_id()));
        request.getQueryParams().put("user_token", user.getUser_token());
        request.getQueryParams().put("months", String.valueOf(months));
        request.getQueryParams().put("payment_name", channel);
        request.load(ApiConfig.BASE_URL + "v1/order/create");
        ApiClient.getInstance().requestGet(activity, request, this);
    }

    @Override
    public void onPayResult(boolean success, String msg) {
        // msg is parsed as XiaomiPayResult JSON only on failure, and its errMsg is what the user
        // sees; success leads to the server check rather than being trusted alone.
        if (success) {
            activity.checkVip(this, 0);
        } else {
            DeviceUtils.showShortToast(activity, JSON.parseObject(msg, XiaomiPayResult.class).getErrMsg());
        }
    }

    @Override
    public void onSucess(ApiRequest request, Object data) {
        // First pass, the order reply: the channel converts it and starts paying, and nothing is
        // saved yet.
        if (data instanceof OrderInfo) {
            handler.doPay(handler.createOrder((OrderInfo) data));
            return;
        }
        // Any reply that is not an OrderInfo is read as the VIP check's JSON object.
        GameVipInfo vip = ((JSONObject) data).toJavaObject(GameVipInfo.class);
        // Only game_vip == 1 counts as paid; any other value leaves the stored user unchanged and
        // the screen open.
        if (vip.getGame_vip() != 1) {
            DeviceUtils.showShortToast(activity, R.string.str_pay_unconfirmed);
            return;
        }
        // The cached user is updated and saved before the screen closes, so screens that read it
        // afterwards already see VIP.
        MyUserInfo.DataBean user = TxbappApplication.getInstance().userInfo;
        user.setGame_vip(1);
        user.setGame_vip_expire_at(vip.getGame_vip_expire_at());
        UserPrefs.saveUserInfo(user, activity);
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("gameVipInfo", vip)
                .putExtra("game_vip_expire_at", vip.getGame_vip_expire_at()));
        activity.finish();
    }

    @Override
    public void onFail(ApiRequest request, String errorMessage) {
        DeviceUtils.showShortToast(activity, errorMessage);
    }

    @Override
    public void onNoData(ApiRequest request) {
    }

    /**
     * Runs after either request ends, whatever the outcome, so the loading dialog never stays up.
     */
    @Override
    public void onFinished() {
        activity.dismissLoadingDialog();
    }

    @Override
    public void onNetworkError(ApiRequest request) {
        DeviceUtils.showShortToast(activity, R.string.no_network_search_result);
    }
}
