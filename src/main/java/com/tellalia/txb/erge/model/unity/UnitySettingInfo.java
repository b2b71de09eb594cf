/*
 * Serializable settings bean with plain getters and setters, no checks and no derived values; it
 * also carries the user's MyUserInfo.DataBean, so one object holds both the device and channel
 * settings and the user details.
 */
package com.tellalia.txb.erge.model.unity;

import com.alibaba.fastjson.annotation.JSONField;
import com.tellalia.txb.erge.model.MyUserInfo;

import java.io.Serializable;

public class UnitySettingInfo implements Serializable {
    private int allow4G;
    private long timeInterval;
    private int channelId;
    private String channelTag;
    private String appId;
    /**
     * Pins the fastjson key to isPad; without it, the isPad()/setPad() accessor pair follows the
     * bean rule for booleans and the property would be named pad.
     */
    @JSONField(name = "isPad")
    private boolean isPad;
    private String deviceBrand;

    /**
     * Returns the stored reference as is; it stays null until setUserBean is called.
     */
    public MyUserInfo.DataBean getUserBean() {
        return userBean;
    }

    public void setUserBean(MyUserInfo.DataBean userBean) {
        this.userBean = userBean;
    }

    /**
     * 用户基本信息
     */
    private MyUserInfo.DataBean userBean;

    public int getAllow4G() {
        return allow4G;
    }

    public void setAllow4G(int allow4G) {
        this.allow4G = allow4G;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getChannelTag() {
        return channelTag;
    }

    public void setChannelTag(String channelTag) {
        this.channelTag = channelTag;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public long getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
    }

    public boolean isPad() {
        return isPad;
    }

    public void setPad(boolean pad) {
        isPad = pad;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    /**
     * Defaults to 0 until set; no range is checked here.
     */
    private int loadStyle;

    public int getLoadStyle() {
        return loadStyle;
    }

    public void setLoadStyle(int loadStyle) {
        this.loadStyle = loadStyle;
    }
}
