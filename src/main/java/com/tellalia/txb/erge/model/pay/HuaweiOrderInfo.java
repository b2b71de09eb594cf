/*
 * Holds the order fields the server sends, which can only be read, plus retCode and errMsg, which
 * can only be written. The payment result is therefore written into the same object that carried
 * the order.
 */
package com.tellalia.txb.erge.model.pay;

import java.io.Serializable;

/** The server's Huawei order, and after payment the SDK's return code and message. */
public class HuaweiOrderInfo implements Serializable {
    private String amount;
    private String productName;
    private String productDesc;
    private String requestId;
    private String merchantName;
    private String extReserved;
    private String pubKey;
    private String privKey;
    /**
     * Reads 0 until setRetCode is called; this class adds no getter for either result field.
     */
    private int retCode;
    private String errMsg;

    public String getAmount() { return amount; }
    public String getProductName() { return productName; }
    public String getProductDesc() { return productDesc; }
    public String getRequestId() { return requestId; }
    public String getMerchantName() { return merchantName; }
    public String getExtReserved() { return extReserved; }
    public String getPubKey() { return pubKey; }
    public String getPrivKey() { return privKey; }
    public void setRetCode(int retCode) { this.retCode = retCode; }
    public void setErrMsg(String errMsg) { this.errMsg = errMsg; }
}
