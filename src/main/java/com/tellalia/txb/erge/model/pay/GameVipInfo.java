/*
 * Holds a user's game membership state: an availability flag, an expiry value, a status code and a
 * coupon-use flag, with no logic of its own. The int codes mean what the field comments give; this
 * class checks none of them.
 */
package com.tellalia.txb.erge.model.pay;

import java.io.Serializable;

public class GameVipInfo implements Serializable {
    private int user_id;
    private int game_vip; // 0 : 不可用； 1 : 可用
    /**
     * Stored as a long; no conversion or unit check happens in this class.
     */
    private long game_vip_expire_at; //游戏会员过期时间
    private int status; //会员状态 0:未生效 1:生效中 2:已过期
    private int use_coupon; //是否有过使用优惠券赠送会员记录 0:未有 1:有

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getGame_vip() {
        return game_vip;
    }

    public void setGame_vip(int game_vip) {
        this.game_vip = game_vip;
    }

    public long getGame_vip_expire_at() {
        return game_vip_expire_at;
    }

    public void setGame_vip_expire_at(long game_vip_expire_at) {
        this.game_vip_expire_at = game_vip_expire_at;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUse_coupon() {
        return use_coupon;
    }

    public void setUse_coupon(int use_coupon) {
        this.use_coupon = use_coupon;
    }
}
