package com.tellalia.txb.erge.view.pay;

/** The answer of a pay SDK: success with the order id, or failure with the reason. */
public interface PayResultListener {
    void onPayResult(boolean success, String msg);
}
