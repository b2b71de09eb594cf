/*
 * Base for third-party logins. Subclasses implement login, which signIn runs, and report back
 * through loginSuccess or loginFail. loginSuccess pulls a nickname and picture URL out of the
 * provider-specific result, stores them with the union id in the map that getSerializableMap
 * exposes, then notifies the LoginCallBack. loginFail shows a ToastDialog on the UI thread, and
 * onDestroy dismisses the latest one.
 */
package com.tellalia.txb.erge.view.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.eebbk.bfc.account.auth.client.response.UserInfoResponse;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import app.config.ApiConfig;
import com.tellalia.txb.erge.view.Login.bubugao.SerializableMap;
import com.tellalia.txb.erge.view.ToastDialog;

public abstract class ThirdPartyLogin<T> {

    protected Activity activity;

    /**
     * Called only after the map has been filled, so the receiver can read it at once.
     */
    public interface LoginCallBack{
        void onUnionIdReceived(String unionid);
    }

    private LoginCallBack iLoginCallBack;

    /**
     * RealNameVerifier casts its reflectively built dialog to this type; the dialog receives the
     * listener, the user and the final result through these methods.
     */
    public interface LoginActionListener {
        void onVerifyRequested(VerifyResultListener listener);
        void onStepChanged(int steps);
        void dismiss();
        void onResultReceived(boolean result, String message);
        String CAPTION_ONE = "验证码";
        String CAPTION_TWO = "实名认证失败";
        void setUser(int userId, String userToken);
    }

    public interface VerifyResultListener {
        void onCodeChanged(int code);
        void onRealNameEntered(String name, String idCard);
    }


    public ThirdPartyLogin(Activity activity, LoginCallBack callBack){
        this.activity = activity;
        iLoginCallBack = callBack;
    }

    public void signIn(){
        login();
    }

    public void onDestroy(){
        if (toastDialog != null){
            toastDialog.dismiss();
        }
    }

    /**
     * Holds the last dialog shown, which onDestroy dismisses.
     */
    private ToastDialog toastDialog;

    public abstract void init();

    public abstract void login();

    private void showDialog(String message){
        Log.e("fuck", "showDialog message=" + message);
        Log.e("fuck", "activity=" + activity);
        // A Dialog must be built and shown on the main thread, so calls from other threads are
        // posted through runOnUiThread.
        if (Looper.getMainLooper() != Looper.myLooper()) {// 不在主线程
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toastDialog = new ToastDialog(activity, message, 0);
                    toastDialog.show();
                }
            });
        } else {// 在主线程
            toastDialog = new ToastDialog(activity, message, 0);
            toastDialog.show();
        }
    }

    private SerializableMap map = new SerializableMap();

    protected void loginSuccess(String unionId, T data){
        String nickName = "";
        String pictureUrl = "";
        // ApiConfig.PLATFORM must hold a decimal integer or parseInt throws. The platform number
        // and the runtime type of data together pick the branch, and data matching none leaves
        // both fields empty.
        int platform = Integer.parseInt(ApiConfig.PLATFORM);
        if (platform == 3 && data instanceof SignInHuaweiId){
            SignInHuaweiId accountInfo = (SignInHuaweiId) data;
            nickName = accountInfo.getDisplayName();
            pictureUrl = accountInfo.getPhotoUrl();
        } else if (platform == 6 && data instanceof UserInfoResponse){
            UserInfoResponse accountInfo = (UserInfoResponse) data;
            nickName = accountInfo.getNickName();
            pictureUrl = accountInfo.getPictureUrl();
        } else if (data instanceof LoginResult){
            nickName = ((LoginResult) data).getName();
            pictureUrl = ((LoginResult) data).getPictureurl();
        }

        // Clearing first drops keys from an earlier login, including the sns_type that
        // LoginManager adds, and a null picture URL is stored as an empty string.
        map.getMap().clear();
        map.put("unionid", unionId);
        map.put("name", nickName);
        map.put("pictureurl", pictureUrl == null ? "" : pictureUrl);

        Log.e("fuck", "unionid=" + unionId);
        Log.e("fuck", "name=" + nickName);
        Log.e("fuck", "pictureurl=" + pictureUrl);

        iLoginCallBack.onUnionIdReceived(unionId);
    }

    protected void loginFail(String message){
        showDialog(message);
    }

    public SerializableMap getSerializableMap(){
        return map;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


}
