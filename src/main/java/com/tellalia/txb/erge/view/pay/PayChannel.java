package com.tellalia.txb.erge.view.pay;

import com.tellalia.txb.erge.model.pay.OrderInfo;

/**
 * One pay channel: turns the server's order into the channel's own order and pays it, reporting
 * to payResult.
 */
public abstract class PayChannel {

    protected PayResultListener payResult;

    /** Prepares the channel's SDK; nothing to do by default. */
    public void init() {
    }

    /** The order being paid, when the channel keeps one. */
    public BaseOrder getCurrentPayOrderInfo() {
        return null;
    }

    public void onDestroy() {
    }

    public abstract BaseOrder createOrder(OrderInfo orderInfo);

    public abstract void doPay(BaseOrder order);
}
