/*
 * Implements the app's PayChannel with Xiaomi's unified payment. The constructor stores the
 * activity and result listener. createOrder fills a XiaomiOrderInfo with the order id and the fee
 * in fen; doPay turns that into a MiBuyInfo and calls miUniPay on the UI thread. The payment
 * callback reports back through payResult. init() separately logs the current app user into
 * Xiaomi.
 */
package com.tellalia.txb.erge.sdk.pay;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.zendevio.erge.TxbappApplication;
import com.tellalia.txb.erge.model.pay.OrderInfo;
import com.tellalia.txb.erge.model.pay.XiaomiOrderInfo;
import com.tellalia.txb.erge.model.pay.XiaomiPayResult;
import com.tellalia.txb.erge.view.pay.BaseOrder;
import com.tellalia.txb.erge.view.pay.PayChannel;
import com.tellalia.txb.erge.view.pay.PayResultListener;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class Pay<T> extends PayChannel {

    /**
     * Used for login, the payment call and every runOnUiThread hop; set only by init(Activity,
     * PayResultListener).
     */
    private Activity mContext;

    public Pay(Activity context, PayResultListener payResult) {
        init(context, payResult);
    }

    @Override
    public void init() {
        // Needs mContext, so it works only after the constructor has stored the activity; the
        // login result is only logged or toasted and never passed to payResult.
        super.init();
        MiCommplatform.getInstance().miLogin(mContext, new OnLoginProcessListener(){
            @Override
            public void finishLoginProcess(int errCode, @Nullable MiAccountInfo miAccountInfo) {
                if (errCode == 0) {
                    Log.e("fuck", "小米登录成功");

                } else {
                    Toast.makeText(mContext, "小米登录失败（"+errCode+"）", Toast.LENGTH_SHORT).show();
                }

            }
        }, 0, "app", "" + TxbappApplication.getInstance().userInfo.getUser_id());
    }

    public void init(Activity context, PayResultListener payResult) {
        Log.e("fuck", "xiaomi pay init=" + MiCommplatform.getInstance());
        this.mContext = context;
        // payResult is inherited from PayChannel; pay() reads it when reporting results.
        this.payResult = payResult;
    }

    @Override
    public void doPay(final BaseOrder order) {
        //在主线程发起支付
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cast means doPay expects the object createOrder returned; any other
                // BaseOrder subtype throws ClassCastException on the UI thread.
                pay(createXiaomiOrder((XiaomiOrderInfo) order));

            }
        });
    }

    @Override
    public BaseOrder createOrder(OrderInfo info) {
        // info.getXiaomiPay() must be non-null, or the next line throws; the order id, user info
        // and fee are then written into it.
        XiaomiOrderInfo orderInfo = info.getXiaomiPay();
        orderInfo.setCpOrderId(info.getOrder_id());
        orderInfo.setCpUserInfo("xiaomiPay");
        // Yuan to fen, rounded: an amount of 12.5 becomes 1250 and 0.53 becomes 53.
        orderInfo.setFeeValue(Math.round(info.getAmount() * 100.0F));
        return orderInfo;
    }

    private MiBuyInfo createXiaomiOrder(XiaomiOrderInfo orderInfo) {
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(orderInfo.getCpOrderId());
        miBuyInfo.setCpUserInfo(orderInfo.getCpUserInfo());
        miBuyInfo.setFeeValue(orderInfo.getFeeValue());
        // createOrder does not set the product name, so it has to arrive already filled in
        // getXiaomiPay().
        miBuyInfo.setPurchaseName(orderInfo.getProductName());
        return miBuyInfo;
    }

    private void pay(final MiBuyInfo miBuyInfo) {
        Log.e("fuck", "开始支付 pay(MiBuyInfo miBuyInfo)");
        try {
            MiCommplatform.getInstance().miUniPay(mContext, miBuyInfo, new OnPayProcessListener() {
                @Override
                public void finishPayProcess(final int errCode, @Nullable String msg) {
                    // Moves the SDK callback onto the UI thread before payResult is called.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Failure sends a JSON XiaomiPayResult with the order id and SDK code,
                            // while success sends only the plain order id, so the listener must
                            // read the string according to the boolean.
                            if (errCode != 0) {
                                //购买失败
                                Log.e("fuck", "OnPayProcessListener  fail code=" + errCode);

                                XiaomiPayResult failure = new XiaomiPayResult();
                                failure.setOrderId(miBuyInfo.getCpOrderId());
                                failure.setErrorCode(errCode);
                                failure.setErrMsg("支付失败！（" + errCode + ")");
                                payResult.onPayResult(false, JSON.toJSONString(failure));
                            } else {
                                payResult.onPayResult(true, miBuyInfo.getCpOrderId());
                            }
                        }
                    });



                }
            });
        } catch (Exception e) {
            Log.e("fuck", "调用支付失败Exception=" + e.getMessage());
            // An exception thrown by miUniPay itself is reported as a failure with code -1, and
            // only when a listener is set.
            if (payResult != null) {
                XiaomiPayResult failure = new XiaomiPayResult();
                failure.setOrderId(miBuyInfo.getCpOrderId());
                failure.setErrorCode(-1);
                failure.setErrMsg("小米支付调用失败！");
                payResult.onPayResult(false, JSON.toJSONString(failure));
            }
        }
    }

}
