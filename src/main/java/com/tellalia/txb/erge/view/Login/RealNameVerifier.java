/*
 * Drives a real-name verification dialog that it builds by reflection from a class name, so the
 * dialog class is only looked up at run time. verifyRealName creates the dialog once, hands it the
 * listener on that first call and the user on every call. showResult then forwards a pass or fail
 * outcome to it, and the stored name and ID card are plain values kept for callers.
 */
package com.tellalia.txb.erge.view.Login;

import com.zendevio.erge.BaseActivity;

import java.lang.reflect.Constructor;

public class RealNameVerifier {
    private BaseActivity activity;
    /**
     * -1 marks no user, and the constructor without a userId keeps it.
     */
    private int userId = -1;
    private ThirdPartyLogin.LoginActionListener dialog;
    private ThirdPartyLogin.VerifyResultListener listener;

    private String realName;
    private String idCard;

    public RealNameVerifier(BaseActivity activity, int userId, ThirdPartyLogin.VerifyResultListener listener) {
        this.activity = activity;
        this.userId = userId;
        this.listener = listener;
    }

    public RealNameVerifier(BaseActivity activity, ThirdPartyLogin.VerifyResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    private ThirdPartyLogin.LoginActionListener createDialog(BaseActivity activity, int userId) {
        Class<?> classz = null;
        ThirdPartyLogin.LoginActionListener form = null;
        try {
            classz = Class.forName("com.tellalia.txb.erge.view.widget.dialog.VerifyRealNameDialog");
            // A userId of -1 selects the (BaseActivity) constructor and anything else selects
            // (BaseActivity, int); for example, userId 42 gives parameter types {BaseActivity,
            // int} and arguments {activity, 42}.
            Class<?>[] parameters = new Class<?>[userId == -1 ? 1 : 2];
            Object[] ob = new Object[userId == -1 ? 1 : 2];
            //指定构造方法里的参数及参数类型
            if (userId != -1) {
                parameters[0] = BaseActivity.class;
                parameters[1] = int.class;
                ob[0] = activity;
                ob[1] = userId;
            } else {
                parameters[0] = BaseActivity.class;
                ob[0] = activity;
            }

            Constructor<?> con = classz.getConstructor(parameters);
            Object object = con.newInstance(ob);
            form = (ThirdPartyLogin.LoginActionListener) object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return form;
    }

    public void verifyRealName() {
        verifyRealName(-1, null);
    }

    public void verifyRealName(int userId, String userToken) {
        // Only the first call builds the dialog and registers listener. Later calls pass null and
        // reuse that dialog, so their userId no longer affects which constructor was chosen,
        // though setUser still receives it.
        if (dialog == null){
            dialog = createDialog(activity, userId);
            dialog.onVerifyRequested(listener);
        }else {
            dialog.onVerifyRequested(null);
        }
        passUser(userId, userToken);
    }

    private void passUser(int userId, String userToken) {
        if (dialog != null) {
            dialog.setUser(userId, userToken);
        }
    }

    public void showResult(boolean passed, String message) {
        if (dialog != null) {
            dialog.onResultReceived(passed, message);
        }
    }

    public void setRealName(String realName, String idCard) {
        this.realName = realName;
        this.idCard = idCard;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public ThirdPartyLogin.LoginActionListener getDialog() {
        return dialog;
    }
}
