package com.tellalia.txb.erge.view.pay;

/**
 * Hands a payment's outcome to the screen that started it. type: 0 BBK parental pay, 1 Alipay,
 * 2 WeChat, 3 scan code.
 */
public interface PayCallback {
    void payResultCallBack(int type, boolean success, String tip);

    /** A pushed message confirmed the order with this id. */
    void payVerify(String orderId);
}
