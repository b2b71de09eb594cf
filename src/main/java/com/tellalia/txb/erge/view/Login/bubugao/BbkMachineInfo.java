/*
 * Serializable result holder for a device check: ParentalPayHelper.checkMachine sets the start
 * flag, the device model and id, and an error message, and the object can be passed where
 * Serializable is required.
 */
package com.tellalia.txb.erge.view.Login.bubugao;

import java.io.Serializable;

public class BbkMachineInfo implements Serializable {
    /**
     * Defaults to false, so an instance nobody filled in reports that play cannot start.
     */
    private boolean canStartPlay = false;
    private String machineInfo;
    private String machineId;
    private String errMsg;
    private String pushToken;

    public boolean isCanStartPlay() {
        return canStartPlay;
    }

    public void setCanStartPlay(boolean canStartPlay) {
        this.canStartPlay = canStartPlay;
    }

    public String getMachineInfo() {
        return machineInfo;
    }

    public void setMachineInfo(String machineInfo) {
        this.machineInfo = machineInfo;
    }

    public String getMachineId() {
        return machineId;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
