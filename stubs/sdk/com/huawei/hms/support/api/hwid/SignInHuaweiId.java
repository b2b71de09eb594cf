// Stand-in for the Huawei account of HMS sign-in (a sign-in service, not rebuilt).
package com.huawei.hms.support.api.hwid;

public class SignInHuaweiId {

    private String unionId;
    private String displayName;
    private String photoUrl;

    public String getUnionId() {
        return unionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
