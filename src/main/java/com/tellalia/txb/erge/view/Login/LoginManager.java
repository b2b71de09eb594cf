/*
 * Wraps one ThirdPartyLogin implementation chosen from the login type string and forwards sign-in
 * and teardown to it. Afterwards it launches BindMobileActivity with the login data that
 * implementation collected. Construct it with a callback, or call setLoginImpl, before signIn or
 * destroy, since both call loginImpl directly.
 */
package com.tellalia.txb.erge.view.Login;

import android.app.Activity;
import android.content.Intent;

import com.tellalia.txb.erge.view.BindMobileActivity;
import com.tellalia.txb.erge.view.Login.bubugao.BubugaoLogin;
import com.tellalia.txb.erge.view.Login.huawei.HuaweiLogin;

public class LoginManager {

    private Activity activity;
    private String snsType;//登录类型
    private ThirdPartyLogin loginImpl;
    private String schoolRequestType;

    public LoginManager(Activity activity, String snsType) {
        this(activity, snsType, null);
    }

    /**
     * Without a callback no implementation is created here, and loginImpl stays null until
     * setLoginImpl is called.
     */
    public LoginManager(Activity activity, String snsType, ThirdPartyLogin.LoginCallBack callBack) {
        this.activity = activity;
        this.snsType = snsType;
        if (callBack != null){
            createLoginImpl(callBack);
        }
    }

    public void setLoginImpl(ThirdPartyLogin loginImpl) {
        this.loginImpl = loginImpl;
    }

    /**
     * The substrings are checked in order, so a type containing both picks BubugaoLogin, and a
     * type matching neither leaves loginImpl null.
     */
    private void createLoginImpl(ThirdPartyLogin.LoginCallBack callBack) {
        if (snsType.contains("bubugao")) {
            loginImpl = new BubugaoLogin<>(activity, callBack);
        } else if (snsType.contains("huawei")) {
            loginImpl = new HuaweiLogin<>(activity, callBack);
        }
    }


    public void signIn() {
        loginImpl.signIn();
    }

    public void startBindMobile() {
        if (loginImpl != null) {//绑定手机，完成后返回数据
            Intent intent = new Intent(activity, BindMobileActivity.class);
            // sns_type goes into the implementation's own map, which loginSuccess clears on each
            // login, so it is put back on every launch; the result returns to the activity with
            // request code 123.
            loginImpl.getSerializableMap().put("sns_type", snsType);
            intent.putExtra("extraMap", loginImpl.getSerializableMap());
            if (schoolRequestType != null) {
                intent.putExtra("school_request_type", schoolRequestType);
            }
            activity.startActivityForResult(intent, 123);
        }

    }

    public void destroy() {
        loginImpl.onDestroy();
    }

    public ThirdPartyLogin getLoginImpl(){
        return loginImpl;
    }

    public void setSchoolRequestType(String schoolRequestType) {
        this.schoolRequestType = schoolRequestType;
    }
}
