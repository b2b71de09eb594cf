// Stand-in for the Xiaomi game-center SDK's purchase order (a billing service, not rebuilt).
package com.xiaomi.gamecenter.sdk.entry;

/**
 * Holds an order's fields as set; only the order id is read back.
 */
public class MiBuyInfo {

    private String cpOrderId;
    private String cpUserInfo;
    private int feeValue;
    private String purchaseName;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCpUserInfo(String cpUserInfo) {
        this.cpUserInfo = cpUserInfo;
    }

    public void setFeeValue(int feeValue) {
        this.feeValue = feeValue;
    }

    public void setPurchaseName(String purchaseName) {
        this.purchaseName = purchaseName;
    }
}
