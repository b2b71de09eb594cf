/*
 * Holds a failed payment's order id, error code and message, each with a getter and a setter;
 * errorCode reads 0 until set.
 */
package com.tellalia.txb.erge.model.pay;

/** A failed Xiaomi payment, sent on as JSON. */
public class XiaomiPayResult {
    private String orderId;
    private int errorCode;
    private String errMsg;

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public String getErrMsg() { return errMsg; }
    public void setErrMsg(String errMsg) { this.errMsg = errMsg; }
}
