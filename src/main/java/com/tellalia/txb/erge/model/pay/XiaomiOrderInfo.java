package com.tellalia.txb.erge.model.pay;

import com.tellalia.txb.erge.view.pay.BaseOrder;

/** A Xiaomi order: the app's order id, a tag, the fee in fen and the product's name. */
public class XiaomiOrderInfo extends BaseOrder {
    private String cpOrderId;
    private String cpUserInfo;
    private int feeValue;
    private String productName;

    public String getCpOrderId() { return cpOrderId; }
    public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }
    public String getCpUserInfo() { return cpUserInfo; }
    public void setCpUserInfo(String cpUserInfo) { this.cpUserInfo = cpUserInfo; }
    public int getFeeValue() { return feeValue; }
    public void setFeeValue(int feeValue) { this.feeValue = feeValue; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
}
