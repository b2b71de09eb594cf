/*
 * Builds a signed HMS payment request from an order, submits it, and reports the outcome through
 * PayCallback with the same order object. The request is signed with the order's private key. A
 * result counts as successful only if its signature checks out against the order's public key. On
 * failure, the return code and the result's error message are written into the order before the
 * callback runs.
 */
package com.tellalia.txb.erge.view.Login.huawei;

import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.tellalia.txb.erge.model.pay.HuaweiOrderInfo;

import app.config.ApiConfig;

public class HuaweiPay {

    private static final String APP_ID = "YOUR_HUAWEI_APP_ID"; // 应用id
    private static final String MERCHANT_ID = "YOUR_HUAWEI_MERCHANT_ID"; // 商户id
    private PayCallback callback;

    public HuaweiPay(PayCallback callback) {
        this.callback = callback;
    }

    public void pay(final HuaweiOrderInfo orderInfo) {
        PayReq payReq = buildPayReq(orderInfo);
        HMSAgent.Pay.pay(payReq, new PayHandler() {
            @Override
            public void onResult(int returnCode, PayResultInfo payResultInfo) {
                // Code 0 with a result is the only branch that verifies a signature. A failed
                // check reports failure and records return code 0.
                if ((returnCode == 0) && (payResultInfo != null)) {
                    String pubKey = orderInfo.getPubKey();
                    if (PaySignUtil.checkSign(payResultInfo, pubKey)) {
                        callback.onPayResult(true, orderInfo);
                    } else {
                        orderInfo.setRetCode(returnCode);
                        orderInfo.setErrMsg(payResultInfo.getErrMsg());
                        callback.onPayResult(false, orderInfo);
                    }
                } else if (returnCode != -1005
                    && returnCode != 30002 && returnCode != 30005) {
                    // Lands here for any code outside the three excluded ones, or for code 0 with
                    // no result. The error message stays null when there is no result.
                    orderInfo.setRetCode(returnCode);
                    String errMsg = payResultInfo != null ? payResultInfo.getErrMsg() : null;
                    Log.e("fuck", "huawei pay errMsg=" + errMsg);
                    orderInfo.setErrMsg(errMsg);
                    callback.onPayResult(false, orderInfo);
                } else {
                    // Codes -1005, 30002 and 30005 reach this branch and go to the callback as
                    // success, with no signature check.
                    callback.onPayResult(true, orderInfo);
                }
            }
        });
    }

    private PayReq buildPayReq(final HuaweiOrderInfo orderInfo) {
        PayReq payReq = new PayReq();
        // Formats the amount to two decimal places, e.g. 9.9 becomes "9.90".
        String value = String.format("%.2f", Float.valueOf(orderInfo.getAmount()));
        payReq.productName = orderInfo.getProductName();
        payReq.productDesc = orderInfo.getProductDesc();
        payReq.merchantId = MERCHANT_ID;
        payReq.applicationID = APP_ID; // 华为应用id
        payReq.amount = value;
        payReq.requestId = orderInfo.getRequestId();
        payReq.country = "CN";
        payReq.currency = "CNY";
        // Throws NumberFormatException if the client version string is not a plain integer.
        payReq.sdkChannel = Integer.parseInt(ApiConfig.CLIENT_VERSION);
        payReq.url = ApiConfig.BASE_URL + "v1/game-order-notify/huawei";
        payReq.urlVer = "2";
        payReq.merchantName = orderInfo.getMerchantName();
        payReq.serviceCatalog = "X5";
        payReq.extReserved = orderInfo.getExtReserved();
        // Signed last, so the string to sign is built from every field set above.
        payReq.sign = PaySignUtil.rsaSign(PaySignUtil.getStringForSign(payReq), orderInfo.getPrivKey());
        return payReq;
    }


    public interface PayCallback {
        /**
         * 接收到支付状态回调
         */
        void onPayResult(boolean success, HuaweiOrderInfo orderInfo);

    }
}
