/*
 * Wraps the single parent_order_id string that OrderInfo holds as its bubugao payment payload.
 */
package com.tellalia.txb.erge.model.pay;

import java.io.Serializable;

public class BbkOrderInfo implements Serializable {
    /**
     * 合作商户网站唯一订单号
     */
    private String parent_order_id;

    public String getParent_order_id() {
        return parent_order_id;
    }

    public void setParent_order_id(String parent_order_id) {
        this.parent_order_id = parent_order_id;
    }

}
