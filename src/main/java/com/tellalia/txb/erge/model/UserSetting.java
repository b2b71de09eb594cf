/*
 * Plain holder for four user settings with no logic. The is-prefixed getters for eyeset and
 * sitpose return ints, not booleans; timecontrol is a boxed Long, so it reads as null until set,
 * while the others default to 0 or false.
 */
package com.tellalia.txb.erge.model;

public class UserSetting {
    private int eyeset;
    private int sitpose;
    private boolean setwlan;
    private Long timecontrol;

    public int isEyeset() {
        return eyeset;
    }

    public void setEyeset(int eyeset) {
        this.eyeset = eyeset;
    }

    public int isSitpose() {
        return sitpose;
    }

    public void setSitpose(int sitpose) {
        this.sitpose = sitpose;
    }

    public boolean isSetwlan() {
        return this.setwlan;
    }

    public void setSetwlan(boolean setwlan) {
        this.setwlan = setwlan;
    }

    public Long getTimecontrol() {
        return timecontrol;
    }

    public void setTimecontrol(Long timecontrol) {
        this.timecontrol = timecontrol;
    }
}
