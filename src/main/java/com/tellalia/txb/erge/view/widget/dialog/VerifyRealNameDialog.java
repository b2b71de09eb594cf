/*
 * Shows a full-screen real-name form and reports the outcome to a
 * ThirdPartyLogin.VerifyResultListener. Callers drive it through the LoginActionListener methods:
 * onVerifyRequested shows and resets the form and supplies the listener, setUser provides the user
 * id and token, and onResultReceived displays a result. When a user id is known, the agree button
 * posts the fields to the real-verify endpoint and feeds each reply into onResultReceived.
 * Otherwise the trimmed inputs go to the listener's onRealNameEntered. The result panel's tag
 * carries the last outcome, which the confirm button turns into a close or a retry plus a code.
 */
package com.tellalia.txb.erge.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.config.ApiConfig;
import com.alibaba.fastjson.JSONObject;
import com.zendevio.erge.BaseActivity;
import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;
import com.tellalia.txb.erge.util.DeviceUtils;
import com.tellalia.txb.erge.util.SoundPoolUtil;
import com.tellalia.txb.erge.view.Login.ThirdPartyLogin;
import com.tellalia.txb.erge.view.PrivacyAcitivity;
import com.tellalia.txb.erge.data.remote.ApiClient;
import com.tellalia.txb.erge.data.remote.ApiRequest;

import org.xutils.http.RequestParams;

public class VerifyRealNameDialog implements View.OnClickListener, ThirdPartyLogin.LoginActionListener {
    private View rootView;
    private Dialog dialog;
    private Button sureButton, agreeButton;
    private View resultLayout;
    private TextView failText, successText;
    private EditText nameInput, idNumberInput;
    private CheckBox agreeCheckBox;
    private String userToken;
    /**
     * A value of -1 means no user is known; any other value sends agree clicks through
     * submitVerification instead of the callback.
     */
    private int userId = -1;
    private BaseActivity activity;
    /**
     * Set by onVerifyRequested only while still null, so the first listener passed in is kept for
     * the dialog's lifetime.
     */
    private ThirdPartyLogin.VerifyResultListener callback;
    private final String nameEmptyTip = "请输入您的姓名！";
    private final String idEmptyTip = "请输入你的身份证号！";

    public VerifyRealNameDialog(BaseActivity activity) {
        this.activity = activity;
        initLayout(activity);
    }

    public VerifyRealNameDialog(BaseActivity activity, int id) {
        this.activity = activity;
        this.userId = id;
        // setUser can later replace this id, which switches the agree button to the server
        // path.
        Log.e("fuck", "VerifyRealNameDialog custuctor userId=" + id);
        initLayout(activity);
    }


    private void initLayout(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_verify_real_name, null);
        bindViews(rootView);
        createDialog(rootView);
    }

    private void bindViews(View root) {
        sureButton = root.findViewById(R.id.id_result_sure);
        agreeButton = root.findViewById(R.id.id_agree_btn);
        nameInput = root.findViewById(R.id.id_name_edit_text);
        idNumberInput = root.findViewById(R.id.id_number_edit_text);
        agreeCheckBox = root.findViewById(R.id.id_check_box);
        successText = root.findViewById(R.id.id_verify_sucess_text);
        failText = root.findViewById(R.id.id_verify_fail_text);
        resultLayout = root.findViewById(R.id.id_verify_result_ly);
        sureButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        agreeCheckBox.setOnClickListener(this);
        root.findViewById(R.id.id_img_close).setOnClickListener(this);
        root.findViewById(R.id.id_user_text).setOnClickListener(this);
        root.findViewById(R.id.id_privacy_text).setOnClickListener(this);
    }

    /**
     * Back, outside touches and cancel are all blocked. The dialog closes only through the close
     * image, the result confirm button or dismiss.
     */
    private void createDialog(View rootView) {
        dialog = new Dialog(activity, R.style.TipDialogStyleFullScreen);
        dialog.setContentView(rootView);
        DeviceUtils.setImmersiveMode(dialog.getWindow());
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void adjustWindowSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        Point point = new Point();
        display.getSize(point);
        layoutParams.height = point.x;
        layoutParams.width = point.y;
        dialog.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // The click sound plays for every handled view before the switch, including an agree click
        // that is then rejected.
        SoundPoolUtil.getInstance().playSoundEffect(activity);
        switch (v.getId()) {
            case R.id.id_agree_btn:
                // Nothing proceeds until the agreement box is checked; a toast explains why.
                if (!agreeCheckBox.isChecked()) {
                    DeviceUtils.showShortToast(activity, R.string.str_verify_agree_tip);
                    return;
                }
                Log.e("fuck", "VerifyRealNameDialog userId=" + this.userId);
                if (userId != -1) {
                    submitVerification(userId);
                } else {
                    Log.e("fuck", "callBack=" + callback);
                    // validateInput returns true when a field is empty, so the callback receives
                    // the trimmed name and ID number only when both are filled. With no callback,
                    // && skips validateInput, so nothing happens and no toast appears.
                    if (callback != null && !validateInput()) {
                        callback.onRealNameEntered(nameInput.getText().toString().trim(), idNumberInput.getText().toString().trim());
                    }
                }
                break;
            case R.id.id_check_box: {
                // Only swaps the agree button's image to match the box; the real gate is the
                // isChecked test on the agree click.
                agreeButton.setBackgroundResource(agreeCheckBox.isChecked() ? R.mipmap.icon_verify_result_sure_btn : R.mipmap.icon_verify_result_sure_btn_off);

            }
            break;
            case R.id.id_img_close: {
                dialog.dismiss();
                if (callback != null) {
                    // Closing reports code 2 to the callback; the result button reports 1 after a
                    // success and 0 after a failure.
                    callback.onCodeChanged(2);
                }
            }
            break;
            case R.id.id_privacy_text: {
                Intent intent = new Intent(activity, PrivacyAcitivity.class);
                activity.startActivity(intent);
            }
            break;
            case R.id.id_user_text: {
                Intent intent = new Intent(activity, PrivacyAcitivity.class);
                intent.putExtra("user_agreement", ApiConfig.BASE_URL + "h5/terms.html");
                activity.startActivity(intent);
            }
            break;

            case R.id.id_result_sure:
                // With no tag yet, the button just hides the panel. After a success it closes the
                // dialog; after a failure it hides the panel so the form can be retried.
                if (resultLayout.getTag() == null) {
                    resultLayout.setVisibility(View.GONE);
                    return;
                }
                if ((Boolean) resultLayout.getTag()) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onCodeChanged(1);
                    }
                    return;
                }
                resultLayout.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onCodeChanged(0);
                }
                break;
        }
    }

    @Override
    public void onStepChanged(int step) {

    }

    @Override
    public void onVerifyRequested(ThirdPartyLogin.VerifyResultListener callback) {
        // Shows first, then resets both inputs and the failure text, so each request starts with
        // an empty form. The result panel's visibility and tag are left as they were.
        dialog.show();
        if (this.callback == null) this.callback = callback;
        nameInput.setText("");
        idNumberInput.setText("");
        failText.setText("实名认证失败");
    }

    @Override
    public void setUser(int userId, String userToken) {
        // Replacing userId here switches later agree clicks to the server path; userToken is read
        // only by buildVerifyRequest.
        this.userId = userId;
        this.userToken = userToken;
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onResultReceived(boolean isSuccessful, String message) {
        // Stores the outcome as the panel's tag for the result button to read. On success, the
        // app-wide user info, when loaded, gets real_verify set to 1.
        resultLayout.setVisibility(View.VISIBLE);
        resultLayout.setTag(isSuccessful);
        if (isSuccessful) {
            successText.setVisibility(View.VISIBLE);
            failText.setVisibility(View.GONE);
            if (TxbappApplication.getInstance().userInfo != null) {
                TxbappApplication.getInstance().userInfo.setReal_verify(1);
            }
        } else {
            successText.setVisibility(View.GONE);
            failText.setVisibility(View.VISIBLE);
            failText.setText(message);
        }
    }

    /**
     * Returns true when there is an error, not when the input is valid. If both fields are empty,
     * the toast asks for the name, since the name is checked first.
     */
    private boolean validateInput() {
        String userName = nameInput.getText().toString().trim();
        String idCardNumber = idNumberInput.getText().toString().trim();
        boolean hasError;
        Log.e("fuck", "name is null =" + TextUtils.isEmpty(userName));
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(idCardNumber)) {
            String tip = TextUtils.isEmpty(userName) ? nameEmptyTip : idEmptyTip;
            Log.e("fuck", "Helper.showShortToast");
            DeviceUtils.showShortToast(activity, tip);
            hasError = true;
        } else {
            hasError = false;
        }
        return hasError;
    }

    private void submitVerification(int uid) {
        // The loading indicator starts only after both fields pass the empty check. onFinished
        // hides it, or buildVerifyRequest does when it returns null.
        if (validateInput()) {
            return;
        }
        activity.showLoading();
        String userName = nameInput.getText().toString().trim();
        String idcard = idNumberInput.getText().toString().trim();
        ApiRequest request = buildVerifyRequest(uid, userToken, userName, idcard);
        if (request == null) {
            return;
        }
        ApiClient.getInstance().requestPost(activity, request, new ApiClient.ResultListener() {
            @Override
            public void onSucess(ApiRequest apiRequest, Object obj) {
                JSONObject jsonObject = ((JSONObject) obj);
                // A real_verify of 1 in the response counts as success; any other value, including
                // a missing field read as 0, is a failure.
                int state = jsonObject.getIntValue("real_verify");
                if (state == 1) {
                    onResultReceived(true, "");
                } else {
                    onResultReceived(false, "实名认证失败!");
                }
            }

            @Override
            public void onNoData(ApiRequest apiRequest) {
                onResultReceived(false, "数据返回为空！");
            }

            @Override
            public void onFail(ApiRequest apiRequest, String msg) {
                onResultReceived(false, "实名认证失败：" + msg);
            }

            @Override
            public void onFinished() {
                activity.hideLoading();
            }

            @Override
            public void onNetworkError(ApiRequest apiRequest) {
                onResultReceived(false, "连接超时，请检查网络！");
            }
        });
    }

    private ApiRequest buildVerifyRequest(int uid, String token, String userName, String idcard) {
        ApiRequest request = new ApiRequest(1, 2, "data", JSONObject.class);
        Log.e("fuck", "userToken is null =" + (token == null));
        // Without a token the request is never sent. Loading is hidden here, the failure is shown
        // through onResultReceived, and the null return tells submitVerification to stop.
        if (token == null) {
            activity.hideLoading();
            onResultReceived(false, "实名认证失败：获取用户Token为空，请退出重新登录！");
            return null;
        }
        // The token goes in the query string, while name, ID number and user id go in the form
        // body.
        request.getQueryParams().put("user_token", token);
        RequestParams params = request.getRequestParams();
        params.addBodyParameter("name", userName);
        params.addBodyParameter("id_card", idcard);
        params.addBodyParameter("user_id", uid);
        request.load(ApiConfig.BASE_URL + "v1/user/real-verify");
        return request;
    }
}
