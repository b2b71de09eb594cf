/*
 * Robolectric tests of PlayVideoActivity against TestServer: playback through an album and its
 * list, full-screen drag gestures, the side drawer's collect and download actions for signed-in
 * users, VIP-only videos, and the parent check that guards the sleep lock and turning eye
 * protection off. open() hands back every screen already playing, and idle() moves the main
 * looper's clock so timed work runs. get() reads lists back from the server, and answer() and
 * drag() drive the multiplication dialog and the touch gestures. setUp() gives every source a
 * 60000 ms duration, which fixes the times, the seeks and the end of a video that the tests
 * expect.
 */
package com.tellalia.txb.erge.view.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.tellalia.txb.erge.download.DownloadInfo;
import com.tellalia.txb.erge.model.MyUserInfo;
import com.tellalia.txb.erge.util.FileUtil;
import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import app.album.AppPrefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testsupport.TestServer;
import testsupport.TestUsers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class PlayVideoActivityTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        TestServer.baseUrl();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // MediaInfo(60000, 0) makes a one-minute video with no preparation delay, so the total
        // time reads "01:00".
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private static ActivityController<PlayVideoActivity> open(int albumId) {
        // blur_url is built from the server base as img/album-<id>.png, for example
        // img/album-2.png for album 2.
        ActivityController<PlayVideoActivity> c = Robolectric.buildActivity(PlayVideoActivity.class, new Intent()
                .putExtra("album_id", albumId).putExtra("album_name", "专辑")
                .putExtra("blur_url", TestServer.baseUrl() + "img/album-" + albumId + ".png")).setup();
        // Returns only once the player plays, so each test starts mid-playback.
        TestServer.await(() -> c.get().player.isPlaying());
        return c;
    }

    private static void idle(long ms) {
        // Runs the main looper's tasks as its clock moves forward by ms milliseconds; the playback
        // clock and the sleep timer advance through this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static JSONArray get(String path) {
        try (InputStream in = new URL(TestServer.baseUrl() + path).openStream()) {
            // Reads the whole body, parses it as a JSON object and returns its "data" array.
            return JSON.parseObject(new String(in.readAllBytes(), UTF_8)).getJSONArray("data");
        } catch (java.io.IOException e) {
            // IOException is rethrown unchecked so callers, including the await lambdas, need not
            // handle it.
            throw new IllegalStateException(e);
        }
    }

    /** Taps the digits of the parent check's product, or of a wrong one. */
    private static void answer(boolean right) {
        // Reads the two factors shown in the latest dialog, which must be the parent check.
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        int product = Integer.parseInt(text(d, R.id.number_one)) * Integer.parseInt(text(d, R.id.number_two));
        // A wrong answer keeps the tens and changes the last digit: 42 gives 40 + 43 % 10 = 43,
        // and 9 gives 0 + 10 % 10 = 0. The last digit always differs, so the answer is always
        // wrong.
        for (char digit : String.valueOf(right ? product : product / 10 * 10 + (product + 1) % 10).toCharArray()) {
            // The keys sit in two rows, each key being the first child of a row's child; a key is
            // matched by its first character, so a digit is tapped in whichever row holds it.
            for (int row : new int[]{R.id.id_number_one_ly, R.id.id_number_two_ly}) {
                ViewGroup keys = d.findViewById(row);
                for (int i = 0; i < keys.getChildCount(); i++) {
                    TextView key = (TextView) ((ViewGroup) keys.getChildAt(i)).getChildAt(0);
                    if (key.getText().charAt(0) == digit) key.performClick();
                }
            }
        }
        // One second of looper time lets the dialog act on the entered answer.
        idle(1000);
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // All four events share one timestamp; a MOVE at the start point comes before the move to
        // the end point, so the whole distance arrives in one step.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
        // Ten milliseconds of looper time let the updates posted by the gesture run.
        idle(10);
    }

    @Test
    public void playsAnAlbumAndTheVideoChosenInTheListAndGoesOnAtTheEnd() throws Exception {
        // An empty file with this name in download directory 0 makes the first item play from its
        // local path instead of a URL.
        File downloaded = new File(FileUtil.getMediaDownloadDir(0), "0_1_4.mp4");
        downloaded.getParentFile().mkdirs();
        assertTrue(downloaded.createNewFile());
        PlayVideoActivity a = open(2).get();
        assertEquals(downloaded.getAbsolutePath(), a.items.get(0).getDataSource());
        assertEquals("小星星", text(a, R.id.id_title_text));
        assertEquals("01:00", text(a, R.id.id_totalTime));
        // Three seconds of looper time move the current time to "00:03".
        idle(3000);
        assertEquals("00:03", text(a, R.id.id_currentTime));

        TestServer.tap(a.findViewById(R.id.id_playAndStop));
        assertFalse(a.player.isPlaying());
        TestServer.tap(a.findViewById(R.id.id_playAndStop));
        assertTrue(a.player.isPlaying());

        // the second video, chosen in the list, is not downloaded: its URL comes from the server
        a.recyclerView.getChildAt(1).performClick();
        TestServer.await(() -> a.player.isPlaying());
        assertEquals("一闪一闪亮晶晶", text(a, R.id.id_title_text));
        assertEquals(TestServer.baseUrl() + "media/video/5.mp4", a.items.get(1).getDataSource());

        // 61000 ms passes the end of the 60 s video; the title then returns to the first item's.
        idle(61000);
        TestServer.await(() -> a.player.isPlaying());
        assertEquals("小星星", text(a, R.id.id_title_text));
    }

    @Test
    public void fullScreenDragsSeekAndSetBrightnessAndVolumeAndClosingRestoresBrightness() throws Exception {
        // 102 of 255 is 0.4, the starting brightness the drags build on and the value destroy must
        // restore.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        ActivityController<PlayVideoActivity> c = open(2);
        PlayVideoActivity a = c.get();
        idle(5500);
        long position = a.player.getCurrentPosition();
        // a sixth of the width seeks a sixth of the duration
        drag(a.player, 480, 300, 640, 300);
        // 640 − 480 = 160 px of the 960 width; a sixth of 60000 ms is 10000 ms, checked within 100
        // ms.
        assertEquals(position + 10000, a.player.getCurrentPosition(), 100);
        // the left third sets brightness from the system's 0.4: 60 px of 600 up adds 0.2
        drag(a.player, 100, 400, 100, 340);
        assertEquals(0.6f, a.getWindow().getAttributes().screenBrightness, 0.01f);
        // the right third sets the volume from 1: 150 px up adds 0.25, shown as 10 of 16
        drag(a.player, 900, 400, 900, 250);
        // The voice button shows the volume bar whose progress is checked.
        TestServer.tap(a.findViewById(R.id.id_voice));
        assertEquals(10, ((SeekBar) a.findViewById(R.id.id_volumn_seekbar)).getProgress());

        c.pause().stop().destroy();
        assertEquals(0.4f, a.getWindow().getAttributes().screenBrightness, 0.01f);
    }

    @Test
    public void theDrawerCollectsWhenSignedInAndHandsDownloadsToTheService() throws Exception {
        // "139" plus 10000000 + a random int from 0 to 89999998 gives eight more digits, 10000000
        // to 99999998, so each run signs in as a new user in all likelihood.
        MyUserInfo.DataBean user = TestUsers.signIn("139" + (10000000 + (int) (Math.random() * 89999999)));
        // Appended to an API path, as in v1/history/video-list?user_id=…&user_token=…, to list
        // this user's history or collections.
        String auth = "-list?user_id=" + user.getUser_id() + "&user_token=" + user.getUser_token();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PlayVideoActivity a = open(13).get();
        View drawer = a.drawerFrame;
        // Opening album 13 records video 16 in the user's history on the server.
        TestServer.await(() -> get("v1/history/video" + auth).toString().contains("\"video_id\":16"));

        TestServer.tap(a.findViewById(R.id.id_more));
        assertFalse(a.player.isPlaying());
        // With userInfo cleared, collecting sends the user to LoginActivity; restoring it lets the
        // next tap reach the server.
        TxbappApplication.getInstance().userInfo = null;
        TestServer.tap(drawer.findViewById(R.id.id_collected_iv));
        assertEquals("com.tellalia.txb.erge.view.LoginActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        TxbappApplication.getInstance().userInfo = user;
        TestServer.tap(drawer.findViewById(R.id.id_collected_iv));
        assertEquals(app.getString(R.string.str_collect_success), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tipdialog_txt));
        TestServer.await(() -> get("v1/collect/video" + auth).size() == 1);
        // A second tap on the same icon removes the collection, leaving the list empty.
        TestServer.tap(drawer.findViewById(R.id.id_collected_iv));
        TestServer.await(() -> get("v1/collect/video" + auth).isEmpty());

        TestServer.tap(drawer.findViewById(R.id.id_download_iv));
        // 100 ms let the download popup's list lay out before its first row is clicked.
        idle(100);
        ((ViewGroup) drawer.findViewById(R.id.id_popup_recyclerview)).getChildAt(0).performClick();
        // A single download goes to a service as a DownloadInfo under "download_item".
        assertEquals(16, ((DownloadInfo) shadowOf(app).getNextStartedService().getSerializableExtra("download_item")).getVid());
        TestServer.tap(drawer.findViewById(R.id.id_download_all));
        ShadowDialog.getLatestDialog().findViewById(R.id.id_confirm_tv).performClick();
        // Download-all, once confirmed, sends a list under "download_item_list" that holds video
        // 17 alone, without video 16.
        List<?> rest = (List<?>) shadowOf(app).getNextStartedService().getSerializableExtra("download_item_list");
        assertEquals(17, ((DownloadInfo) rest.get(0)).getVid());
        assertEquals(1, rest.size());
    }

    @Test
    public void aPaidVipVideoPlaysOnlyForAVipUser() throws Exception {
        PlayVideoActivity a = Robolectric.buildActivity(PlayVideoActivity.class, new Intent()
                .putExtra("album_id", 1).putExtra("category_id", "999999")).setup().get();
        TestServer.await(() -> a.player.isPlaying());
        TestServer.tap(a.findViewById(R.id.id_next));
        assertEquals(app.getString(R.string.str_must_login), ShadowToast.getTextOfLatestToast());
        // 13800000002 is signed in without VIP, so the same tap now gives the VIP-only toast.
        TestUsers.signIn("13800000002");
        TestServer.tap(a.findViewById(R.id.id_next));
        assertEquals(app.getString(R.string.str_vip_video_only), ShadowToast.getTextOfLatestToast());
        idle(1000);
        assertFalse(a.player.isPlaying());
        // The refused item at index 2 was given no source, and playback stays stopped.
        assertNull(a.items.get(2).getDataSource());

        // 13800000001 has VIP; prev then plays "龟兔赛跑".
        TestUsers.signIn("13800000001");
        TestServer.tap(a.findViewById(R.id.id_prev));
        TestServer.await(() -> a.player.isPlaying());
        assertEquals("龟兔赛跑", text(a, R.id.id_title_text));
    }

    @Test
    public void theSleepLockAndTurningEyeProtectionOffNeedTheParentsAnswer() throws Exception {
        // Both eye settings are switched on before the screen opens; setting 1101 is checked again
        // at the end.
        AppPrefs.getInstance().setEyeSetting(app, 1101, 1);
        AppPrefs.getInstance().setEyeSetting(app, 1102, 1);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer has to exist before open so the screen can find it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<PlayVideoActivity> c = open(2);
        PlayVideoActivity a = c.get();
        // the sitting reminder: lying with the screen facing down pauses behind a cover
        Sensor gravity = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A z of −9.8 means the screen faces down, which pauses playback; +9.8 plays again.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{0, 0, -9.8f}).build());
        assertFalse(a.player.isPlaying());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{0, 0, 9.8f}).build());
        assertTrue(a.player.isPlaying());
        // the sleep timer, set by the parent, counts from the screen's next resume
        AppPrefs.getInstance().setLongValue(app, "timecontrole", 2000);
        // Pause and resume make the screen pick up the 2000 ms timer just stored.
        c.pause().resume();
        TestServer.await(() -> a.sleepLayout != null);
        assertFalse(a.player.isPlaying());
        TestServer.tap(a.sleepLayout.findViewById(R.id.lock));
        // A wrong product leaves the sleep layout shown; the right one removes it and playback
        // goes on.
        answer(false);
        assertTrue(a.sleepLayout.isShown());
        answer(true);
        assertNull(a.sleepLayout);
        assertTrue(a.player.isPlaying());

        assertEquals(View.VISIBLE, a.eyeProtectCover.getVisibility());
        TestServer.tap(a.findViewById(R.id.id_more));
        assertTrue(a.drawerFrame.isPopupShowing());
        TestServer.tap(a.drawerFrame.findViewById(R.id.id_eye_iv));
        // The eye settings popup is reached through the drawer's private settingsDialog and its
        // popupView.
        View eye = ReflectionHelpers.getField(ReflectionHelpers.getField(a.drawerFrame, "settingsDialog"), "popupView");
        eye.findViewById(R.id.id_bluray_image).performClick();
        // The bluray click needs the right answer; after it the drawer closes, the cover goes and
        // setting 1101 is stored as 0.
        answer(true);
        assertFalse(a.drawerFrame.isPopupShowing());
        assertEquals(View.GONE, a.eyeProtectCover.getVisibility());
        assertEquals(0, AppPrefs.getInstance().getEyeSetting(app, 1101));
        c.pause().stop().destroy();
    }

    @Test
    public void aSleepEndingWhileTheScreenIsAwayLeavesNoTimerAfterTheNextPause() throws Exception {
        ActivityController<PlayVideoActivity> c = open(2);
        PlayVideoActivity a = c.get();
        // A 1000 ms timer, picked up at the next resume, brings up the sleep screen.
        AppPrefs.getInstance().setLongValue(app, "timecontrole", 1000);
        c.pause().resume();
        TestServer.await(() -> a.sleepLayout != null);
        // the sleep screen's five minutes run out while the screen is away
        c.pause();
        // 300000 ms is five minutes; the sleep screen removes itself while the activity is paused.
        idle(300000);
        assertNull(a.sleepLayout);
        idle(100);
        c.resume().pause();
        // A real two-second wait, then 50 ms of looper time, let any timer set by the last pause
        // fire before checking that sleep was not entered again.
        Thread.sleep(2000);
        idle(50);
        assertFalse(AppPrefs.getInstance().isEnterSleep(app));
        assertNull(a.sleepLayout);
        c.stop().destroy();
    }
}
