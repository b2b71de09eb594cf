/*
 * Lists the game membership offer: prices in yuan for a base term and for 1, 3 and 12 months, the
 * number of free days given to new users, and one image for each of the monthly, seasonal and
 * yearly plans. It only stores values; no price is derived from another, so each period price
 * comes straight from whatever set it. The getters and setters do not follow the field order.
 */
package com.tellalia.txb.erge.model.pay;

import java.io.Serializable;

public class ProductInfo implements Serializable {
    /**
     * The plain game_vip_price stands apart from the three period prices; nothing here relates it
     * to them.
     */
    private float game_vip_price ; //游戏价格 元
    private float game_vip_price1; //游戏价格 元 （1个月）
    private float game_vip_price3; //游戏价格 元 （3个月）
    private float game_vip_price12; //游戏价格 元 （1年）
    /**
     * A whole number of days; it reads as 0 when never set.
     */
    private int game_free_day; //赠送会员天数 给新用户 单位天
    private String month_image; //月会员图
    private String season_image; //季会员图
    private String year_image; //年会员图

    public float getGame_vip_price() {
        return game_vip_price;
    }

    public void setGame_vip_price(float game_vip_price) {
        this.game_vip_price = game_vip_price;
    }

    public int getGame_free_day() {
        return game_free_day;
    }

    public void setGame_free_day(int game_free_day) {
        this.game_free_day = game_free_day;
    }

    public String getMonth_image() {
        return month_image;
    }

    public void setMonth_image(String month_image) {
        this.month_image = month_image;
    }

    public String getSeason_image() {
        return season_image;
    }

    public void setSeason_image(String season_image) {
        this.season_image = season_image;
    }

    public String getYear_image() {
        return year_image;
    }

    public void setYear_image(String year_image) {
        this.year_image = year_image;
    }

    public float getGame_vip_price1() {
        return game_vip_price1;
    }

    public void setGame_vip_price1(float game_vip_price1) {
        this.game_vip_price1 = game_vip_price1;
    }

    public float getGame_vip_price3() {
        return game_vip_price3;
    }

    public void setGame_vip_price3(float game_vip_price3) {
        this.game_vip_price3 = game_vip_price3;
    }

    public float getGame_vip_price12() {
        return game_vip_price12;
    }

    public void setGame_vip_price12(float game_vip_price12) {
        this.game_vip_price12 = game_vip_price12;
    }
}
