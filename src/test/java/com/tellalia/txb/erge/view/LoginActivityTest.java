/*
 * Drives LoginActivity and BindMobileActivity under Robolectric against the shared TestServer. The
 * tests cover sign-in with an SMS code, refusal of bad input, WeChat, QQ and xiaomi answers that
 * open mobile binding, and the per-account device limit. The helpers fill the number and code
 * fields, read the code the server recorded, complete the real-name dialog and replay WeChat's
 * reply through WXEntryActivity. Every mobile number, device id and account id comes from one
 * shared counter, so tests don't reuse each other's server-side accounts. The @Before hook gives
 * each test a fresh ANDROID_ID, and the device-limit test calls it again for each device.
 */
package com.tellalia.txb.erge.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellalia.txb.erge.sdk.login.Login;
import com.tellalia.txb.erge.setting.R;
import com.tellalia.txb.erge.view.Login.LoginManager;
import com.tellalia.txb.erge.view.Login.bubugao.SerializableMap;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.zendevio.erge.TxbappApplication;
import com.zendevio.erge.wxapi.WXEntryActivity;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.config.ApiConfig;
import app.storage.UserPrefs;
import appserver.AppServer;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Seeded from the low digits of System.nanoTime(), so separate runs are unlikely to start at
     * the same value. Every generated number, device id and account id draws from this counter.
     */
    private static final AtomicInteger numbers = new AtomicInteger((int) (System.nanoTime() % 1000000));

    @BeforeClass
    public static void startServer() {
        // Runs once before any test. The returned URL is unused; only the call matters.
        TestServer.baseUrl();
    }

    @Before
    public void setDeviceId() {
        // Each test, and each loop pass in the device-limit test, presents a new ANDROID_ID, such
        // as "i11-5001", so the server sees a different device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "i11-" + numbers.incrementAndGet());
    }

    private static String freshMobile() {
        // "139" plus the counter zero-padded to eight digits, so counter value 42 gives
        // "13900000042", an 11-digit number.
        return String.format("139%08d", numbers.incrementAndGet());
    }

    /** Types the number, asks for the code and types the code that the server issued. */
    private static <T extends Activity> T withIssuedCode(T screen, String mobile) {
        ((EditText) screen.findViewById(R.id.edt_phonenumber)).setText(mobile);
        // The click asks the server for a code. The next line polls AppServer.captcha until the
        // server has recorded one for this number, and that recorded code is what gets typed.
        screen.findViewById(R.id.txt_getcode).performClick();
        TestServer.await(() -> AppServer.captcha(mobile) != null);
        ((EditText) screen.findViewById(R.id.edt_code)).setText(AppServer.captcha(mobile));
        return screen;
    }

    /** The text of the next ToastDialog shown. */
    private static String awaitToastDialog() {
        // The dialog appears only after the asynchronous server reply, so this polls. Requiring
        // R.id.content tells the ToastDialog apart from other dialogs, such as the real-name form.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.content) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString();
    }

    /** Fills the real-name form the server asked for, agrees and confirms the result. */
    private static void giveRealName() {
        // Waits until the latest dialog is the real-name form, recognised by its agree button.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.id_agree_btn) != null);
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.id_name_edit_text)).setText("张三");
        ((EditText) form.findViewById(R.id.id_number_edit_text)).setText("11010519491231002X");
        form.findViewById(R.id.id_check_box).performClick();
        form.findViewById(R.id.id_agree_btn).performClick();
        // The verification runs against the server, so this waits for the result layout before
        // asserting that the success text is the visible outcome.
        TestServer.await(() -> form.findViewById(R.id.id_verify_result_ly).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, form.findViewById(R.id.id_verify_sucess_text).getVisibility());
        // Confirming the result closes the form and lets the calling screen finish its sign-in.
        form.findViewById(R.id.id_result_sure).performClick();
    }

    /** WeChat's answer to the sign-in, with the code that names the account, handed to WXEntryActivity as WeChat hands it. */
    private static void wechatAnswers(String code) {
        // The reply carries the given code as the account's id, and the tests reuse that value as
        // the unionid they expect in the binding map.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "none";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "";
        args.bundle = bundle;
        // MMessageActV2.send turns the args into an Intent started on the application. The next
        // line picks that Intent up, the way WeChat would deliver it.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric also lists it among the activities started for a result, which nextBindMap reads.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The token extra is added because the WeChat SDK looks for it when WXEntryActivity hands
        // the incoming intent over for handling.
        Robolectric.buildActivity(WXEntryActivity.class, answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token")).setup();
    }

    /**
     * Waits until the login screen starts an activity for a result, checks that it is
     * BindMobileActivity, and returns the account fields passed in its "extraMap" extra.
     */
    private static Map<String, String> nextBindMap(LoginActivity login) {
        TestServer.await(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(BindMobileActivity.class.getName(), next.intent.getComponent().getClassName());
        return ((SerializableMap) next.intent.getSerializableExtra("extraMap")).getMap();
    }

    @Test
    public void newUserLogsInWithTheIssuedCodeAndRealNameAndIsKept() {
        String mobile = freshMobile();
        // A fresh number means the server has no account yet, so the flow must pass through the
        // real-name form.
        LoginActivity login = withIssuedCode(Robolectric.buildActivity(LoginActivity.class).setup().get(), mobile);
        login.findViewById(R.id.txt_login).performClick();
        giveRealName();
        assertTrue(login.isFinishing());
        TxbappApplication app = TxbappApplication.getInstance();
        assertEquals(mobile, app.userInfo.getMobile());
        assertEquals(mobile, UserPrefs.loadUserInfo(app).getMobile());
        // Clearing the in-memory user and re-running onCreate proves that the application restores
        // the signed-in user from storage, not just from the field.
        app.userInfo = null;
        app.onCreate();
        assertEquals(mobile, app.userInfo.getMobile());
    }

    @Test
    public void wrongCodeAndBadNumberAreRefused() {
        String mobile = freshMobile();
        LoginActivity login = withIssuedCode(Robolectric.buildActivity(LoginActivity.class).setup().get(), mobile);
        ((EditText) login.findViewById(R.id.edt_code)).setText("wrong");
        login.findViewById(R.id.txt_login).performClick();
        assertEquals("登录失败,验证码错误", awaitToastDialog());

        ((EditText) login.findViewById(R.id.edt_phonenumber)).setText("");
        // With an empty number the check fails on the device as a plain toast, before anything
        // reaches the server.
        login.findViewById(R.id.txt_login).performClick();
        assertEquals("您输入的手机号码有误，请检查后重新输入", ShadowToast.getTextOfLatestToast());
        // Neither attempt may leave a signed-in user behind.
        assertNull(TxbappApplication.getInstance().userInfo);
    }

    @Test
    public void wechatAndQqAnswersOpenMobileBindingWithTheirProfiles() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.rl_wechatlogin).performClick();
        // No WeChat client is installed under Robolectric, so the click only shows this toast, and
        // the reply is then injected directly.
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
        String unionid = "wx" + numbers.incrementAndGet();
        wechatAnswers(unionid);
        Map<String, String> wechat = nextBindMap(login);
        assertEquals(unionid, wechat.get("unionid"));
        // The expected nickname ends with the last four characters of the unionid, so "wx123456"
        // gives "微信用户3456".
        assertEquals("微信用户" + unionid.substring(unionid.length() - 4), wechat.get("nickname"));

        login.findViewById(R.id.rl_qqlogin).performClick();
        // QQ sign-in fails the same way, so the private qqListener is then called by reflection
        // with a reply in the shape QQ returns.
        assertEquals("登录失败", awaitToastDialog());
        ReflectionHelpers.<IUiListener>getField(login, "qqListener")
                .onComplete(new JSONObject("{\"openid\":\"qq1\",\"access_token\":\"" + unionid + "\",\"expires_in\":\"7776000\"}"));
        Map<String, String> qq = nextBindMap(login);
        assertEquals("qq", qq.get("sns_type"));
        // The expected unionid is "UID_" followed by the access_token sent in that reply.
        assertEquals("UID_" + unionid, qq.get("unionid"));
    }

    /** Binds the account to a new mobile number on the binding screen, with the real name it asks for. */
    private static void bindsANewMobile(Map<String, String> account) {
        // BindMobileActivity reads its account from a SerializableMap, so the plain map's entries
        // are copied into one.
        SerializableMap map = new SerializableMap();
        account.forEach(map::put);
        String mobile = freshMobile();
        BindMobileActivity bind = withIssuedCode(Robolectric.buildActivity(BindMobileActivity.class,
                new Intent().putExtra("extraMap", map)).setup().get(), mobile);
        bind.findViewById(R.id.txt_login).performClick();
        giveRealName();
        assertTrue(bind.isFinishing());
        // Binding signs the user in under the new number, and that number is kept in the stored
        // user info.
        assertEquals(mobile, UserPrefs.loadUserInfo(bind).getMobile());
    }

    @Test
    public void aBoundMobileSignsTheWechatAccountInUpToTheDeviceLimit() {
        String unionid = "wx" + numbers.incrementAndGet();
        // The binding itself runs on the device id set by @Before, before the loop changes it.
        bindsANewMobile(Map.of("sns_type", "wechat", "unionid", unionid));

        // Each pass sets a new device id and replays the same WeChat answer. The first two new
        // devices sign in, and the third must be refused with the device-limit message.
        for (int device = 1; device <= 3; device++) {
            setDeviceId();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            wechatAnswers(unionid);
            if (device < 3) {
                TestServer.await(login::isFinishing);
                assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals("超过设备数量，请联系客服", awaitToastDialog());
            }
        }
    }

    @Test
    public void xiaomiChannelSignsInThroughItsStandInAndBindsAMobile() {
        // CLIENT_VERSION is a shared static, so the old value is saved and put back in the finally
        // block even when an assertion fails. With "15" the third-party button is tagged "xiaomi".
        String channel = ApiConfig.CLIENT_VERSION;
        ApiConfig.CLIENT_VERSION = "15";
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            View button = login.findViewById(R.id.rl_bbklogin);
            assertEquals("xiaomi", button.getTag());
            button.performClick();
            // The real xiaomi sign-in fails under Robolectric with errCode -1. The test then
            // reaches the login implementation held by the private loginHelper and reports a
            // finished login for a new account directly.
            assertEquals("授权登录失败！errCode:-1", awaitToastDialog());

            String uid = "mi" + numbers.incrementAndGet();
            LoginManager manager = ReflectionHelpers.getField(login, "loginHelper");
            ((Login) manager.getLoginImpl()).finishLoginProcess(0, new MiAccountInfo(uid, "小米宝宝"));
            Map<String, String> bind = nextBindMap(login);
            assertEquals("xiaomi", bind.get("sns_type"));
            assertEquals(uid, bind.get("unionid"));
            // The map the login screen passed on is then used to bind a mobile, as a user would.
            bindsANewMobile(bind);
        } finally {
            ApiConfig.CLIENT_VERSION = channel;
        }
    }
}
