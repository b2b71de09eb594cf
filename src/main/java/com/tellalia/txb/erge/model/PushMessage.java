package com.tellalia.txb.erge.model;

import java.io.Serializable;

/** A pushed message about an order, e.g. a scan-code payment that went through. */
public class PushMessage implements Serializable {
    private String order_id;

    public String getOrder_id() {
        return order_id;
    }
}
