/*
 * The screen checks the number on each tap, then either asks for an SMS code or calls bind, and
 * every request reports to a fresh BindListener. A successful sign-in can still be held back: the
 * server may ask for a real name, in which case the form's entry calls bind again with the name
 * and ID card, or it may refuse because too many devices are in use. Only a full success saves the
 * user, sends the login broadcasts and returns the result. Once the real-name form exists, every
 * later outcome is shown in it.
 */
package com.tellalia.txb.erge.view;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tellalia.txb.erge.model.MyUserInfo;
import com.tellalia.txb.erge.setting.R;
import com.tellalia.txb.erge.view.Login.RealNameVerifier;
import com.tellalia.txb.erge.view.Login.ThirdPartyLogin;
import com.tellalia.txb.erge.view.Login.bubugao.SerializableMap;
import com.zendevio.erge.BaseActivity;

import java.util.Map;

import app.api.LoginClient;
import app.storage.UserPrefs;
import app.util.AppInfo;

/**
 * Binds a mobile number to a WeChat, QQ or phone-maker sign-in (extra extraMap, with sns_type and
 * unionid): the number and its SMS code sign in with the account's details. The signed-in user
 * goes back as user_data_info with RESULT_OK.
 */
public class BindMobileActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEditText;
    private EditText codeEditText;
    private Map<String, String> snsInfo;
    /**
     * This is null until the first sign-in that needs real-name verification, and it is reused
     * after that.
     */
    private RealNameVerifier realVerifyForm;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_mobile;
    }

    @Override
    public void initViews() {
        phoneEditText = findViewById(R.id.edt_phonenumber);
        codeEditText = findViewById(R.id.edt_code);
        findViewById(R.id.txt_getcode).setOnClickListener(this);
        findViewById(R.id.txt_login).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The account details are read once and sent unchanged with every bind attempt.
        snsInfo = ((SerializableMap) getIntent().getSerializableExtra("extraMap")).getMap();
    }

    @Override
    public void onClick(View v) {
        // The click sound plays for every tap before any check.
        AppInfo.playSound(this, true);
        String phone = phoneEditText.getText().toString();
        // The back button is handled before the number check, so it works with an empty field.
        if (v.getId() == R.id.img_back) {
            finish();
        } else if (phone.length() != 11) {
            Toast.makeText(this, "您输入的手机号码有误，请检查后重新输入", Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.txt_getcode) {
            showLoading();
            LoginClient client = new LoginClient();
            client.setListener(new BindListener());
            client.sendSmsCode(phone);
        } else if (codeEditText.getText().length() < 1) {
            Toast.makeText(this, "您输入的验证码有误，请检查后重新输入", Toast.LENGTH_SHORT).show();
        } else {
            // The first attempt sends no real name, and a retry from the real-name form supplies
            // one.
            bind(null, null);
        }
    }

    /** Signs in with the number, the code, the account's details and, when asked, a real name. */
    private void bind(String realName, String idCard) {
        showLoading();
        LoginClient client = new LoginClient(realName, idCard);
        client.setListener(new BindListener());
        client.loginByMobileWithExtras(phoneEditText.getText().toString(), codeEditText.getText().toString(),
                AppInfo.loadDeviceId(this), AppInfo.getVersionName(this), snsInfo);
    }

    private class BindListener implements LoginClient.LoginCallback {

        @Override
        public void onLoginSuccess(MyUserInfo user) {
            hideLoading();
            MyUserInfo.DataBean data = user.getData();
            // The order matters: the real-name check comes first, then the device limit, and only
            // then is the user saved.
            if (data.getNeed_real_verify() == 1) {
                if (realVerifyForm == null) {
                    realVerifyForm = new RealNameVerifier(BindMobileActivity.this, new ThirdPartyLogin.VerifyResultListener() {
                        @Override
                        public void onCodeChanged(int code) {
                            // Code 1 closes the screen, while any other code leaves it open.
                            if (code == 1) {
                                finish();
                            }
                        }

                        @Override
                        public void onRealNameEntered(String name, String idCard) {
                            bind(name, idCard);
                        }
                    });
                }
                realVerifyForm.verifyRealName();
            } else if (data.getToo_many_device() == 1) {
                new ToastDialog(BindMobileActivity.this, "超过设备数量，请联系客服", 0).show();
            } else {
                UserPrefs.saveUserInfo(data, BindMobileActivity.this);
                sendBroadcast(new Intent("login_action").putExtra("use_coupon", data.getUse_coupon()).putExtra("login_state", 1));
                sendBroadcast(new Intent("action.refreshUserInfo"));
                // The requesting screen's school_request_type is passed back as it came in.
                setResult(RESULT_OK, new Intent().putExtra("user_data_info", data)
                        .putExtra("school_request_type", getIntent().getStringExtra("school_request_type")));
                // After a real-name retry, success is shown in the form instead of closing the
                // screen here.
                if (realVerifyForm != null) {
                    realVerifyForm.showResult(true, "");
                } else {
                    finish();
                }
            }
        }

        @Override
        public void onLoginFailure(int code, String msg) {
            hideLoading();
            // Failures after the form exists are shown in it, and earlier failures appear in a
            // dialog.
            if (realVerifyForm != null) {
                realVerifyForm.showResult(false, msg);
            } else {
                new ToastDialog(BindMobileActivity.this, "绑定失败," + msg, 0).show();
            }
        }

        @Override
        public void onCaptchaSent(String text) {
            hideLoading();
            Toast.makeText(BindMobileActivity.this, "发送成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCaptchaFailure(int code, String msg) {
            hideLoading();
            new ToastDialog(BindMobileActivity.this, "发送验证码失败," + msg, 0).show();
        }

        /**
         * This screen does not handle social sign-in failure or a new bind request.
         */
        @Override
        public void onSnsFailure(int code, String msg) {
        }

        @Override
        public void onBindMobileRequired(int loginType, MyUserInfo.DataBean defaultUserInfo) {
        }
    }
}
