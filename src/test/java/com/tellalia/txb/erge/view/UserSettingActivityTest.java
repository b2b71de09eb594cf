/*
 * Drives UserSettingActivity under Robolectric against TestServer. The tests cover the child's
 * nickname and gender, the avatar upload, task claims and credits, stopping the countdown timer
 * when the screen is destroyed, and the arithmetic gate in front of the parent centre. open() and
 * awaitTasks wait until the server's four tasks are shown, then clear any intents the screen
 * started while loading. After that, getNextStartedActivity returns only intents caused by the
 * test's own clicks. ParentCenterActivityTest.follow is reused to reach the screen from
 * HomeActivity.
 */
package com.tellalia.txb.erge.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tellalia.txb.erge.setting.R;
import com.tellalia.txb.erge.view.activity.BabyActivity;
import com.tellalia.txb.erge.view.activity.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import app.storage.UserPrefs;
import testsupport.TestServer;
import testsupport.TestUsers;

@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {

    @BeforeClass
    public static void startServer() {
        TestServer.baseUrl();
    }

    @Before
    public void setUpHost() {
        TestServer.startPicasso();
    }

    private static UserSettingActivity open() {
        return awaitTasks(Robolectric.buildActivity(UserSettingActivity.class).setup().get());
    }

    private static UserSettingActivity awaitTasks(UserSettingActivity screen) {
        GridView tasks = screen.findViewById(R.id.gv_task);
        // The grid fills from the server, so the wait needs both an adapter and four laid-out
        // children.
        TestServer.await(() -> tasks.getAdapter() != null && tasks.getChildCount() == 4);
        // Drops intents started while loading, so later checks see only those the test's clicks
        // cause.
        shadowOf(screen).clearNextStartedActivities();
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theChildsNicknameAndGenderAreSavedAndShownAfterARestart() {
        TestUsers.signIn("13900001201");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(com.zendevio.erge.R.id.id_user).performClick();
        // Reaching the screen from HomeActivity's user button also checks that the button opens
        // UserSettingActivity.
        UserSettingActivity screen = ParentCenterActivityTest.follow(home, UserSettingActivity.class);
        awaitTasks(screen);
        screen.findViewById(R.id.rl_userinfo).performClick();
        ((EditText) screen.findViewById(R.id.edt_nickname)).setText("小豆豆");
        screen.findViewById(R.id.btnWoman).performClick();
        screen.findViewById(R.id.txt_submitinfo).performClick();
        TestServer.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Finishing and reopening proves the nickname and gender come back from storage or the
        // server, not from the old views.
        screen.finish();

        UserSettingActivity again = open();
        assertEquals("小豆豆", text(again, R.id.txt_nickname));
        again.findViewById(R.id.rl_userinfo).performClick();
        assertEquals("小豆豆", text(again, R.id.edt_nickname));
        assertTrue(((RadioButton) again.findViewById(R.id.btnWoman)).isChecked());
    }

    @Test
    public void aPickedAvatarIsUploadedAndKept() throws Exception {
        // Registers a MediaStore provider whose methods return only null, 0 or true, so the
        // screen's calls to that authority reach a provider that does nothing.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
        });
        TestUsers.signIn("13900001202");
        UserSettingActivity screen = open();
        screen.findViewById(R.id.rl_setheadlogo).performClick();
        File picked = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // Writes a 48×48 PNG to a temp file, which stands for the picture the user picked.
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK with the file path under "image_Path" as the answer to the intent the
        // avatar click started.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("image_Path", picked.getPath()));
        TestServer.await(() -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful upload, the stored avatar must be a server path containing
        // "/avatar/".
        assertTrue(UserPrefs.loadUserInfo(screen).getAvatar().contains("/avatar/"));
    }

    @Test
    public void claimingADoneTaskRaisesTheCreditsAndAnOpenTaskLeadsToItsBook() {
        TestUsers.signIn("13900001203");
        UserSettingActivity screen = open();
        GridView tasks = screen.findViewById(R.id.gv_task);
        // The first task is already done for this account, so clicking it claims it. The diamond
        // count becomes "X1", the row reads "已完成", and the stored credit becomes 1.
        tasks.performItemClick(tasks.getChildAt(0), 0, 0);
        TestServer.await(() -> "X1".equals(text(screen, R.id.txt_diamond)) && "已完成".equals(
                ((TextView) tasks.getChildAt(0).findViewById(R.id.txt_row_note)).getText().toString()));
        assertEquals(1, UserPrefs.loadUserInfo(screen).getCredit());
        screen.findViewById(R.id.ll_diamond).performClick();
        ListView credits = screen.findViewById(R.id.lv_credit);
        // Opening the diamond panel lists the credit history, which must hold that one claim.
        TestServer.await(() -> credits.getAdapter() != null && credits.getAdapter().getCount() == 1);

        screen.findViewById(R.id.img_closeexchangedialog).performClick();
        // The third task is still open, so clicking it starts BabyActivity with babyType 1 and
        // from_type 1.
        tasks.performItemClick(tasks.getChildAt(2), 2, 2);
        Intent book = shadowOf(screen).getNextStartedActivity();
        assertEquals(BabyActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(1, book.getIntExtra("babyType", -1));
        assertEquals(1, book.getIntExtra("from_type", 0));
    }

    private static Set<Thread> timerThreads() {
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        // java.util.Timer names its threads "Timer-" plus a number, so this keeps just those
        // threads.
        threads.removeIf(thread -> !thread.getName().startsWith("Timer-"));
        return threads;
    }

    @Test
    public void leavingTheScreenAfterAClaimStopsItsCountdown() {
        Set<Thread> before = timerThreads();
        TestUsers.signIn("13900001204");
        ActivityController<UserSettingActivity> controller = Robolectric.buildActivity(UserSettingActivity.class).setup();
        UserSettingActivity screen = awaitTasks(controller.get());
        GridView tasks = screen.findViewById(R.id.gv_task);
        tasks.performItemClick(tasks.getChildAt(0), 0, 0);
        TestServer.await(() -> "X1".equals(text(screen, R.id.txt_diamond)));

        controller.pause().stop().destroy();
        // Passes only once every Timer thread started after the snapshot has ended, meaning
        // destroy stopped the countdown the claim started.
        TestServer.await(() -> before.containsAll(timerThreads()));
    }

    private static void answer(UserSettingActivity screen, int product) {
        int[] keys = {R.id.txt_num0, R.id.txt_num1, R.id.txt_num2, R.id.txt_num3, R.id.txt_num4,
                R.id.txt_num5, R.id.txt_num6, R.id.txt_num7, R.id.txt_num8, R.id.txt_num9};
        // Two-digit answers press the tens key first, so 56 presses 5 and then 6.
        if (product >= 10) {
            screen.findViewById(keys[product / 10]).performClick();
        }
        screen.findViewById(keys[product % 10]).performClick();
        // Lets the screen's delayed handling of the entered digits run on the main looper before
        // the caller checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void theRightProductOpensTheParentCentreAndAWrongOneIsRefused() {
        UserSettingActivity screen = open();
        screen.findViewById(R.id.img_parent).performClick();
        // The gate shows two numbers and expects their product.
        int product = Integer.parseInt(text(screen, R.id.txt_str1)) * Integer.parseInt(text(screen, R.id.txt_str2));
        // The wrong answer always differs from the product: below 10 it is product % 9 + 1, so 9
        // gives 1 and 4 gives 5; otherwise it is product + 1, so 81 gives 82.
        answer(screen, product < 10 ? product % 9 + 1 : product + 1);
        assertEquals("您输入的答案错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        answer(screen, product);
        assertEquals(ParentCenterActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A right answer opens the parent centre and hides the check dialog.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_checkdialog).getVisibility());
    }
}
