package com.tellalia.txb.erge.view.Login;

import com.zendevio.erge.BaseActivity;

import java.lang.reflect.Constructor;

public class RealNameVerifier {
    private BaseActivity activity;
    private int requestCode = -1;
    private ThirdPartyLogin.LoginActionListener dialog;
    private ThirdPartyLogin.VerifyResultListener listener;

    private String firstExtra;
    private String secondExtra;

    public RealNameVerifier(BaseActivity activity, int requestCode, ThirdPartyLogin.VerifyResultListener listener) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.listener = listener;
    }

    public RealNameVerifier(BaseActivity activity, ThirdPartyLogin.VerifyResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    private ThirdPartyLogin.LoginActionListener createDialog(BaseActivity activity, int requestCode) {
        Class<?> classz = null;
        ThirdPartyLogin.LoginActionListener loginActionImpl = null;
        try {
            classz = Class.forName("com.tellalia.txb.erge.view.widget.dialog.VerifyRealNameDialog");
            Class<?>[] parameters = new Class<?>[requestCode == -1 ? 1 : 2];
            Object[] ob = new Object[requestCode == -1 ? 1 : 2];
            //指定构造方法里的参数及参数类型
            if (requestCode != -1) {
                parameters[0] = BaseActivity.class;
                parameters[1] = int.class;
                ob[0] = activity;
                ob[1] = requestCode;
            } else {
                parameters[0] = BaseActivity.class;
                ob[0] = activity;
            }

            Constructor<?> con = classz.getConstructor(parameters);
            Object object = con.newInstance(ob);
            loginActionImpl = (ThirdPartyLogin.LoginActionListener) object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginActionImpl;
    }

    public void verifyRealName() {
        showVerifyResult(-1, null);
    }

    public void showVerifyResult(int requestCode, String action) {
        if (dialog == null){
            dialog = createDialog(activity, requestCode);
            dialog.onVerifyRequested(listener);
        }else {
            dialog.onVerifyRequested(null);
        }
        notifyResult(requestCode, action);
    }

    private void notifyResult(int requestCode, String action) {
        if (dialog != null) {
            dialog.onLoginError(requestCode, action);
        }
    }

    public void dispatchProgress(boolean isPass, String message) {
        if (dialog != null) {
            dialog.onResultReceived(isPass, message);
        }
    }

    public void setExtras(String firstExtra, String secondExtra) {
        this.firstExtra = firstExtra;
        this.secondExtra = secondExtra;
    }

    public String getFirstExtra() {
        return firstExtra;
    }

    public String getSecondExtra() {
        return secondExtra;
    }

    public ThirdPartyLogin.LoginActionListener getDialog() {
        return dialog;
    }
}
