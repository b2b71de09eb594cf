/*
 * Extends BaseOrder with the fields for two payment routes: ali for Alipay, and partnerid,
 * prepayid, packageValue, noncestr, timestamp and sign for WeChat.
 */
package com.tellalia.txb.erge.model.pay;

import com.tellalia.txb.erge.view.pay.BaseOrder;

/**
 * An order as the game hands it over for Alipay (ali, the signed order string) or WeChat (the
 * prepay fields).
 */
public class PayOrderInfo extends BaseOrder {
    /**
     * user_id, amount, order_id and appid have setters but no getters in this class, so nothing
     * here reads them back.
     */
    private String user_id;
    private float amount;
    private String order_id;
    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * This class's name for the package field; WechatOrderInfo calls the same role packageName, so
     * copying between the two classes must map this field by hand.
     */
    private String packageValue;
    private String noncestr;
    private String timestamp;
    private String sign;
    /**
     * Filled for the Alipay route; the WeChat fields stay null when only this is set, and the
     * reverse holds for the WeChat route.
     */
    private String ali;

    public void setUser_id(String user_id) { this.user_id = user_id; }
    public void setAmount(float amount) { this.amount = amount; }
    public void setOrder_id(String order_id) { this.order_id = order_id; }
    public void setAppid(String appid) { this.appid = appid; }
    public String getPartnerid() { return partnerid; }
    public void setPartnerid(String partnerid) { this.partnerid = partnerid; }
    public String getPrepayid() { return prepayid; }
    public void setPrepayid(String prepayid) { this.prepayid = prepayid; }
    public String getPackageValue() { return packageValue; }
    public void setPackageValue(String packageValue) { this.packageValue = packageValue; }
    public String getNoncestr() { return noncestr; }
    public void setNoncestr(String noncestr) { this.noncestr = noncestr; }
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    public String getAli() { return ali; }
    public void setAli(String ali) { this.ali = ali; }
}
