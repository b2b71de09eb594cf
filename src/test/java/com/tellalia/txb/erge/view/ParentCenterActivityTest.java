/*
 * Drives ParentCenterActivity and the screens it opens under Robolectric against TestServer. The
 * tests cover the account and VIP display and logout, the WeChat share thumbnail, settings kept
 * across a new instance, the purchase list, and the update offer with its install attempt.
 * follow() turns the intent a screen just started into a running activity of the expected class,
 * and UserSettingActivityTest reuses it. TestServer.startPicasso runs before each test, and
 * CHANNEL_ID is put back to "1" after each one because the update test changes that static.
 */
package com.tellalia.txb.erge.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tellalia.txb.erge.setting.R;
import com.tellalia.txb.erge.view.activity.AppUpdateActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zendevio.erge.AppConstants;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testsupport.TestServer;
import testsupport.TestUsers;

@RunWith(RobolectricTestRunner.class)
public class ParentCenterActivityTest {

    @BeforeClass
    public static void startServer() {
        TestServer.baseUrl();
    }

    @Before
    public void setUpHost() {
        TestServer.startPicasso();
    }

    @After
    public void restoreChannel() {
        // The update test sets the channel to "13". Resetting it here keeps that value from
        // leaking into later tests.
        AppConstants.CHANNEL_ID = "1";
    }

    private static ParentCenterActivity open() {
        return Robolectric.buildActivity(ParentCenterActivity.class).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the next intent the screen started and fails unless it targets the expected class.
     * It then builds that screen from the same intent, so any extras reach it.
     */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void showsTheAccountAndVipStateAndLogsOut() {
        // The tests expect this number to be a member account with the nickname, id and expiry
        // checked below.
        TestUsers.signIn("13800000001");
        ParentCenterActivity screen = open();
        assertEquals("会员宝宝", text(screen, R.id.txt_nickname));
        assertEquals("Id:1001", text(screen, R.id.txt_idnum));
        // The expiry is accepted as either of two formatted day strings.
        assertTrue(text(screen, R.id.txt_viptime).matches("2099/12/31|2100/01/01"));
        // Members are not offered the open-VIP button.
        assertEquals(View.GONE, screen.findViewById(R.id.id_open_vip).getVisibility());

        screen.findViewById(R.id.txt_quit).performClick();
        TestServer.await(() -> true);
        assertEquals("未登录", text(screen, R.id.txt_nickname));
        assertEquals("非VIP会员", text(screen, R.id.txt_viptime));
        assertEquals("登录", text(screen, R.id.txt_quit));
        // The reload after the logout leaves the screen listening for refreshes once.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("action.refreshUserInfo")).size());
    }

    @Test
    public void theWechatShareCarriesTheShareImageAsItsThumbnail() throws Exception {
        // WeChat's package, signed as the screen's SDK (which checks signatures) expects.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The WeChat SDK checks the installed package's signature, so the fake package carries the
        // signature constant read by reflection from the SDK's own class.
        wechat.signatures = new Signature[]{new Signature(ReflectionHelpers.<String>getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        ParentCenterActivity screen = open();
        screen.findViewById(R.id.rl_sharetofriend).performClick();
        screen.findViewById(R.id.rl_wechatshare).performClick();
        Intent[] sent = new Intent[1];
        // The share is sent asynchronously. The one-element array lets the lambda keep the intent
        // it found.
        TestServer.await(() -> (sent[0] = shadowOf(screen).getNextStartedActivity()) != null);

        assertEquals("com.tencent.mm", sent[0].getComponent().getPackageName());
        // The request is rebuilt from the intent's extras, as WeChat would read it.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent[0].getExtras());
        assertEquals("儿歌故事", req.message.title);
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        Bitmap served;
        try (InputStream in = new URL(TestServer.baseUrl() + "img/share.png").openStream()) {
            served = BitmapFactory.decodeStream(in);
        }
        // sameAs compares pixels, so the thumbnail must decode to exactly the image the server
        // serves at img/share.png.
        assertTrue(thumb != null && thumb.sameAs(served));
    }

    @Test
    public void theSettingsAreKeptAcrossARestart() {
        ParentCenterActivity screen = open();
        screen.findViewById(R.id.rl_protecteyes).performClick();
        screen.findViewById(R.id.switch_eyes).performClick();
        screen.findViewById(R.id.switch_wlan).performClick();
        // The toast confirms that switching the WLAN switch turned off downloads over 3G/4G. The
        // new instance must then show that switch unchecked.
        assertEquals("已关闭3G/4G网络下载", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.img_closeprotecteyesdialog).performClick();
        screen.findViewById(R.id.rl_timesetting).performClick();
        GridView times = screen.findViewById(R.id.single_choice_view_goods);
        // Picks the time option at position 1, which the new instance must show as "10分钟" with
        // that option drawn in white.
        times.performItemClick(null, 1, 1);
        // Finishing and opening a new instance checks that the choices were stored, not just held
        // by views.
        screen.finish();

        ParentCenterActivity again = open();
        assertTrue(((Switch) again.findViewById(R.id.switch_eyes)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.switch_wlan)).isChecked());
        assertEquals("10分钟", text(again, R.id.txt_time));
        GridView options = again.findViewById(R.id.single_choice_view_goods);
        assertEquals(ContextCompat.getColor(again, R.color.account_white),
                ((TextView) options.getAdapter().getView(1, null, options)).getCurrentTextColor());
    }

    @Test
    public void purchaseRecordsComeFromTheServer() {
        TestUsers.signIn("13800000001");
        ParentCenterActivity centre = open();
        centre.findViewById(R.id.ll_shopping).performClick();
        ShoppingRecordActivity screen = follow(centre, ShoppingRecordActivity.class);
        ListView orders = screen.findViewById(R.id.listview);
        // The list fills after the server replies, so this waits for exactly one row before
        // reading the totals.
        TestServer.await(() -> orders.getAdapter() != null && orders.getChildCount() == 1);
        assertEquals("1", text(screen, R.id.txt_ordercount));
        assertEquals("30.0", text(screen, R.id.txt_money));
        assertEquals("VIP会员(3个月)", ((TextView) orders.getChildAt(0).findViewById(R.id.txt_row_name)).getText().toString());
    }

    private static AppUpdateActivity openUpdate() {
        ParentCenterActivity centre = open();
        centre.findViewById(R.id.id_app_update_ly).performClick();
        return follow(centre, AppUpdateActivity.class);
    }

    @Test
    public void theServersNewerVersionIsOfferedAndDownloaded() {
        // Channel "13" and mounted external storage are set before the screen opens. The tests
        // expect the server to offer a newer version for this channel, and the download needs the
        // storage.
        AppConstants.CHANNEL_ID = "13";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppUpdateActivity screen = openUpdate();
        // The offer dialog uses views from com.zendevio.erge.R, not this module's R.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(com.zendevio.erge.R.id.id_ok) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("修复已知问题", ((TextView) offer.findViewById(com.zendevio.erge.R.id.id_detail)).getText().toString());

        offer.findViewById(com.zendevio.erge.R.id.id_ok).performClick();
        TestServer.await(() -> shadowOf(screen).getLastRequestedPermission() != null);
        // Answers the permission request directly, with request code 101 and a grant. The test
        // expects the install to fail with a toast and the screen to close.
        screen.onRequestPermissionsResult(101, new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("安装失败", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theSameVersionIsReportedUpToDate() {
        // Setting the installed versionName to "1.1" makes the app match the version the test
        // expects the server to report, so it must say it is up to date.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.1";
        AppUpdateActivity screen = openUpdate();
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof ToastDialog);
        Dialog upToDate = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) upToDate.findViewById(R.id.content)).getText().toString().startsWith("当前已是最新版本"));
        // Cancelling the up-to-date dialog must close the update screen.
        upToDate.findViewById(R.id.txt_cancel).performClick();
        TestServer.await(screen::isFinishing);
    }
}
