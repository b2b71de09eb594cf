package com.tellalia.txb.erge.view.Login;

/** A phone maker's sign-in: the account's union id, name and picture. */
public class LoginResult {
    private String unionid;
    private String name;
    private String pictureurl;

    public String getUnionid() { return unionid; }
    public void setUnionid(String unionid) { this.unionid = unionid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPictureurl() { return pictureurl; }
    public void setPictureurl(String pictureurl) { this.pictureurl = pictureurl; }
}
