/*
 * Carries one created order: its id, user, amount and one payload slot for each payment channel,
 * on top of whatever BaseOrder holds. Each channel field is a separate object or string; nothing
 * here picks one or enforces that only one is filled, so callers decide which channel to read and
 * must cope with the others being null.
 */
package com.tellalia.txb.erge.model.pay;

import com.tellalia.txb.erge.view.pay.BaseOrder;

import java.io.Serializable;

public class OrderInfo extends BaseOrder implements Serializable {
    private String user_id;
    /**
     * Kept as a float, so fractional amounts are held at float precision.
     */
    private float amount; //订单金额
    private String order_id; //订单生成ID
    private String ali; //支付宝加密订单信息
    private WechatOrderInfo wechat;//微信支付加密订单信息
    private BbkOrderInfo bubugao; //步步高支付信息
    private HuaweiOrderInfo huaweiPay; //华为支付信息
    /**
     * Like huaweiPay, these two channel payload objects stay null until set.
     */
    private XiaomiOrderInfo xiaomiPay;
    private OppoOrderInfo oppoPay;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getAli() {
        return ali;
    }

    public void setAli(String ali) {
        this.ali = ali;
    }

    public WechatOrderInfo getWechat() {
        return wechat;
    }

    public void setWechat(WechatOrderInfo wechat) {
        this.wechat = wechat;
    }

    public BbkOrderInfo getBubugao() {
        return bubugao;
    }

    public void setBubugao(BbkOrderInfo bubugao) {
        this.bubugao = bubugao;
    }

    public HuaweiOrderInfo getHuaweiPay() {
        return huaweiPay;
    }

    public void setHuaweiPay(HuaweiOrderInfo huaweiPay) {
        this.huaweiPay = huaweiPay;
    }

    public XiaomiOrderInfo getXiaomiPay() {
        return xiaomiPay;
    }

    public void setXiaomiPay(XiaomiOrderInfo xiaomiPay) {
        this.xiaomiPay = xiaomiPay;
    }

    public OppoOrderInfo getOppoPay() {
        return oppoPay;
    }

    public void setOppoPay(OppoOrderInfo oppoPay) {
        this.oppoPay = oppoPay;
    }
}
