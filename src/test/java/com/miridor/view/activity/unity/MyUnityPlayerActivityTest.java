/*
 * Drives MyUnityPlayerActivity as the game would, against the local test server.
 * UnityPlayer.sentMessages records each message sent to the game as an array: index 1 is the
 * method name and index 2 the argument. The tests compare that list to check which callbacks the
 * game receives and in what order. Tests that change the global client channel restore it in a
 * finally block.
 */
package com.miridor.view.activity.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.tellalia.txb.erge.model.MyUserInfo;
import com.tellalia.txb.erge.model.PushMessage;
import com.tellalia.txb.erge.view.LoginActivity;
import com.tellalia.txb.erge.view.ParentCenterActivity;
import com.tellalia.txb.erge.view.activity.PadPayActivity;
import com.unity3d.player.UnityPlayer;
import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import app.config.ApiConfig;
import testsupport.TestServer;
import testsupport.TestUsers;

@RunWith(RobolectricTestRunner.class)
public class MyUnityPlayerActivityTest {

    @BeforeClass
    public static void startServer() {
        // Calling baseUrl once per class makes sure the test server is up before any request.
        TestServer.baseUrl();
    }

    @Before
    public void clearMessages() {
        // Messages are kept in a static list, so it is emptied before each test to keep counts per
        // test.
        UnityPlayer.sentMessages.clear();
    }

    private static MyUnityPlayerActivity open(String channel) {
        Intent intent = new Intent(TxbappApplication.getInstance(), MyUnityPlayerActivity.class)
                .putExtra("API_CHANNEL_ID_VALUE", channel);
        return Robolectric.buildActivity(MyUnityPlayerActivity.class, intent).setup().get();
    }

    /**
     * Only the method names are compared, so argument changes do not break the order checks.
     */
    private static List<String> sentMethods() {
        return UnityPlayer.sentMessages.stream().map(m -> m[1]).collect(Collectors.toList());
    }

    @Test
    public void opensFromTheParentCentreAndAnswersTheGame() {
        MyUserInfo.DataBean user = TestUsers.signIn("13900001301");
        TestServer.startPicasso();
        String channel = ApiConfig.CLIENT_VERSION;
        // The channel is global state; it stays at 13 only while the parent centre handles the
        // click, and the finally block puts it back for the following tests.
        ApiConfig.CLIENT_VERSION = "13"; // the pad build, whose parent centre sells VIP in the games
        Intent opened;
        try {
            ParentCenterActivity parent = Robolectric.buildActivity(ParentCenterActivity.class).setup().get();
            parent.findViewById(R.id.id_open_vip).performClick();
            opened = shadowOf(parent).getNextStartedActivity();
        } finally {
            ApiConfig.CLIENT_VERSION = channel;
        }
        // The game screen opens from exactly the intent that the parent centre started.
        MyUnityPlayerActivity games = Robolectric.buildActivity(MyUnityPlayerActivity.class, opened).setup().get();

        JSONObject settings = JSON.parseObject(games.getUserInfo());
        // The settings handed to the game carry channel 13 and the signed-in user's id.
        assertEquals(13, settings.getIntValue("channelId"));
        assertEquals(user.getUser_id(), settings.getJSONObject("userBean").getIntValue("user_id"));

        games.showLogin("LoginCanvas");
        Intent login = shadowOf(games).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Answering the login screen with the LoginCanvas request type must send SetUserInfo and
        // then LoginSuccessCallback, in that order.
        shadowOf(games).receiveResult(login, Activity.RESULT_OK, new Intent()
                .putExtra("school_request_type", "LoginCanvas").putExtra("user_data_info", user));
        assertEquals(List.of("SetUserInfo", "LoginSuccessCallback"), sentMethods());

        games.finishActivity();
        // The process kill is checked only after the main looper is idle, because it is posted
        // rather than run inside finishActivity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void theGamesPaymentsAnswerUnpaidBackToTheGameOnce() {
        MyUnityPlayerActivity games = open("1");
        games.initWeChat();
        // Three payments of different kinds: WeChat fails because it is not installed, bubugao
        // cannot start, and scancode waits for a pushed confirmation.
        games.pay("{\"payment_name\":\"wechat\",\"order_id\":\"G1\"}");
        games.pay("{\"payment_name\":\"bubugao\",\"order_id\":\"G2\"}");
        games.pay("{\"payment_name\":\"scancode\",\"order_id\":\"G3\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // SupportNonPublicField lets fastjson fill order_id without a public setter.
        PushMessage paid = JSON.parseObject("{\"order_id\":\"G3\"}", PushMessage.class, Feature.SupportNonPublicField);
        games.sendBroadcast(new Intent("sancode_pay_action").putExtra("push_message", paid));
        shadowOf(Looper.getMainLooper()).idle();

        // WeChat is not installed and the BBK parental payment cannot start here
        assertEquals(List.of("WechatPayFailCallback", "BbkPayCallBack", "PaymentScancodeCallBack", "pushMessgeCallBack"), sentMethods());
        // The BBK answer's JSON must have canStartPlay false, and the scan-code confirmation must
        // carry the pushed order id G3.
        assertFalse(JSON.parseObject(UnityPlayer.sentMessages.get(1)[2]).getBooleanValue("canStartPlay"));
        assertEquals("G3", UnityPlayer.sentMessages.get(3)[2]);
    }

    @Test
    public void anAlipayPaymentOfTheServersOrderTellsTheGameNotPaid() {
        MyUserInfo.DataBean user = TestUsers.signIn("13900001302");
        // A real alipay order is created on the test server for this user, and its data field is
        // what the game passes to pay.
        String order = JSON.parseObject(TestUsers.get("v1/order/create?user_id=" + user.getUser_id()
                + "&user_token=" + user.getUser_token() + "&months=1&payment_name=alipay")).getString("data");
        MyUnityPlayerActivity games = open("1");
        games.pay(order);
        shadowOf(Looper.getMainLooper()).idle();
        Intent payPage = shadowOf(games).getNextStartedActivity();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payPage).setup().get();
        // The pay page is awaited until it finishes by itself; its result code and intent are then
        // passed back to the game unchanged.
        TestServer.await(pay::isFinishing);
        shadowOf(games).receiveResult(payPage, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());

        assertEquals(List.of("AliPayFailCallback"), sentMethods());
        // An unpaid Alipay order must produce exactly one AliPayFailCallback, carrying the failure
        // text.
        assertEquals("支付失败", UnityPlayer.sentMessages.get(0)[2]);
    }

    @Test
    public void aVipPageLeftUnpaidHandsThePausesBackToTheGame() {
        // Channel 15 sends VIP to the pad pay page; openVip("3") must return "third" and pass
        // month 3.
        MyUnityPlayerActivity games = open("15");
        assertEquals("third", games.openVip("3"));
        Intent vipPage = shadowOf(games).getNextStartedActivity();
        assertEquals(PadPayActivity.class.getName(), vipPage.getComponent().getClassName());
        assertEquals(3, vipPage.getIntExtra("month", 0));

        // A cancelled VIP page must clear launchingExternal and send nothing to the game.
        shadowOf(games).receiveResult(vipPage, Activity.RESULT_CANCELED, null);
        assertFalse(games.launchingExternal);
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }
}
