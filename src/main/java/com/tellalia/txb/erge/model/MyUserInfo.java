/*
 * Wraps a user answer and its user. Both levels implement Serializable because Java serialization
 * of the outer object also writes the nested DataBean, and it would throw NotSerializableException
 * if that class were not Serializable. Among the outer fields, only data has a setter, so the
 * stored user can be replaced while the code and message stay as received.
 */
package com.tellalia.txb.erge.model;

import java.io.Serializable;

/** The server's answer with a user: err_code, err_msg and the user under data. */
public class MyUserInfo implements Serializable {

    private int err_code;
    private String err_msg;
    /**
     * Null when nothing fills or sets it, so callers of getData() need a null check.
     */
    private DataBean data;

    public int getErr_code() {
        return err_code;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** The signed-in user, as the server sends it and as the app keeps it. */
    public static class DataBean implements Serializable {
        /**
         * Numeric fields default to 0 and string fields to null when not filled, so an absent flag
         * such as islogin or guest reads as 0.
         */
        private int user_id;
        /**
         * The token is kept with the user, so serializing this object also writes the token.
         */
        private String user_token;
        private String nickname;
        private String avatar;
        private int gender;
        private int age;
        private String birthday;
        private String mobile;
        private int credit;
        /**
         * The three post_ fields together hold one postal contact: name, phone and address, each a
         * plain string with no format check.
         */
        private String post_name;
        private String post_mobile;
        private String post_address;
        private int islogin;
        private int guest;
        private int game_vip;
        /**
         * A long, unlike its int neighbours, so values beyond int range fit; this class does not
         * fix its unit.
         */
        private long game_vip_expire_at;
        private int use_coupon;
        private int real_verify;
        private int need_real_verify;
        private int too_many_device;

        public int getUser_id() { return user_id; }
        public void setUser_id(int user_id) { this.user_id = user_id; }
        public String getUser_token() { return user_token; }
        public void setUser_token(String user_token) { this.user_token = user_token; }
        public String getNickname() { return nickname; }
        public void setNickname(String nickname) { this.nickname = nickname; }
        public String getAvatar() { return avatar; }
        public void setAvatar(String avatar) { this.avatar = avatar; }
        public int getGender() { return gender; }
        public void setGender(int gender) { this.gender = gender; }
        public int getAge() { return age; }
        public void setAge(int age) { this.age = age; }
        public String getBirthday() { return birthday; }
        public void setBirthday(String birthday) { this.birthday = birthday; }
        public String getMobile() { return mobile; }
        public void setMobile(String mobile) { this.mobile = mobile; }
        public int getCredit() { return credit; }
        public void setCredit(int credit) { this.credit = credit; }
        public String getPost_name() { return post_name; }
        public void setPost_name(String post_name) { this.post_name = post_name; }
        public String getPost_mobile() { return post_mobile; }
        public void setPost_mobile(String post_mobile) { this.post_mobile = post_mobile; }
        public String getPost_address() { return post_address; }
        public void setPost_address(String post_address) { this.post_address = post_address; }
        public int getIslogin() { return islogin; }
        public void setIslogin(int islogin) { this.islogin = islogin; }
        public int getGuest() { return guest; }
        public void setGuest(int guest) { this.guest = guest; }
        public int getGame_vip() { return game_vip; }
        public void setGame_vip(int game_vip) { this.game_vip = game_vip; }
        public long getGame_vip_expire_at() { return game_vip_expire_at; }
        public void setGame_vip_expire_at(long game_vip_expire_at) { this.game_vip_expire_at = game_vip_expire_at; }
        public int getUse_coupon() { return use_coupon; }
        public void setUse_coupon(int use_coupon) { this.use_coupon = use_coupon; }
        public int getReal_verify() { return real_verify; }
        public void setReal_verify(int real_verify) { this.real_verify = real_verify; }
        /**
         * Has no setter, unlike every other field of DataBean, so it keeps whatever value the
         * object was filled with, or 0.
         */
        public int getNeed_real_verify() { return need_real_verify; }
        public int getToo_many_device() { return too_many_device; }
        public void setToo_many_device(int too_many_device) { this.too_many_device = too_many_device; }
    }
}
