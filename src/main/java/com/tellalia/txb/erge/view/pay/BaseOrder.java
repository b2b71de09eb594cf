package com.tellalia.txb.erge.view.pay;

import java.io.Serializable;

/** An order as a pay channel takes it; payment_name names the channel (wechat, ali, xiaomi...). */
public class BaseOrder implements Serializable {
    private String payment_name;

    public String getPayment_name() {
        return payment_name;
    }

    public void setPayment_name(String payment_name) {
        this.payment_name = payment_name;
    }
}
