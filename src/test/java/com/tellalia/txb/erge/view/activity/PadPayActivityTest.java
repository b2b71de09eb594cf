/*
 * Robolectric tests of the VIP purchase page (PadPayActivity). buy signs a fresh user in, opens
 * the page with a month count, clicks the pay option in the dialog the page shows on setup, and
 * waits for the toast that ends the flow. assertNotVip then checks that the page stayed open and
 * that neither the app's user info nor the server's vip-status reports game_vip. The outcome is
 * steered by the month count sent to the server and by the pay code set on MiCommplatform; a last
 * test checks that the order amount is turned into fen by rounding.
 */
package com.tellalia.txb.erge.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.tellalia.txb.erge.model.pay.OrderInfo;
import com.tellalia.txb.erge.model.pay.XiaomiOrderInfo;
import com.tellalia.txb.erge.sdk.pay.Pay;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestServer;
import testsupport.TestUsers;

@RunWith(RobolectricTestRunner.class)
public class PadPayActivityTest {

    @BeforeClass
    public static void startServer() {
        // Called once before any test, for its effect only; the returned URL is dropped.
        TestServer.baseUrl();
    }

    /** Signs a new user in, opens the VIP page for the months and pays; returns the page once the toast says the end. */
    private static PadPayActivity buy(String mobile, int months, String endToast) {
        // Each test passes its own mobile number, so each purchase starts from a new account.
        TestUsers.signIn(mobile);
        Intent intent = new Intent(TxbappApplication.getInstance(), PadPayActivity.class).putExtra("month", months);
        PadPayActivity page = Robolectric.buildActivity(PadPayActivity.class, intent).setup().get();
        // The latest dialog is the payment chooser the page opens during setup.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_pay_text_ly).performClick();
        // endToast.equals(...) stays false, not null-failing, while no toast has been shown yet.
        TestServer.await(() -> endToast.equals(ShadowToast.getTextOfLatestToast()));
        return page;
    }

    private static void assertNotVip(PadPayActivity page) {
        assertFalse(page.isFinishing());
        assertEquals(0, TxbappApplication.getInstance().userInfo.getGame_vip());
        String status = TestUsers.get("v1/user/vip-status?user_id=" + TxbappApplication.getInstance().userInfo.getUser_id()
                + "&user_token=" + TxbappApplication.getInstance().userInfo.getUser_token());
        // The server is asked as well, so a VIP flag set only on the app side would also fail
        // here.
        assertEquals(0, JSON.parseObject(status).getJSONObject("data").getIntValue("game_vip"));
    }

    @Test
    public void aPurchaseGoesFromTheOrderToTheXiaomiStandInAndEndsUnpaid() {
        // A one-month purchase ends with the failure toast carrying code -1.
        assertNotVip(buy("13900001311", 1, "支付失败！（-1)"));
    }

    @Test
    public void aPaymentTheServerDoesNotConfirmGrantsNoVip() {
        // The pay code is static state shared by the whole test run, so the finally block restores
        // REFUSED for the other tests whatever happens here.
        MiCommplatform.setPayCode(0);
        try {
            assertNotVip(buy("13900001312", 12, TxbappApplication.getInstance().getString(R.string.str_pay_unconfirmed)));
        } finally {
            MiCommplatform.setPayCode(MiCommplatform.REFUSED);
        }
    }

    @Test
    public void anOrderTheServerRefusesGoesNoFurther() {
        // The server refuses the two-month order with an error message, and the flow stops there.
        assertNotVip(buy("13900001313", 2, "商品不存在"));
    }

    @Test
    public void theXiaomiFeeIsRoundedToFen() {
        OrderInfo order = new OrderInfo();
        order.setAmount(0.53f);
        order.setXiaomiPay(new XiaomiOrderInfo());
        // 0.53f is stored as slightly less than 0.53 (about 0.52999997), so truncating after
        // multiplying by 100 would give 52; rounding gives the expected 53.
        assertEquals(53, ((XiaomiOrderInfo) new Pay<>(null, null).createOrder(order)).getFeeValue());
    }
}
