/*
 * Robolectric tests of the audio screens against TestServer: the full player PlayAudioActivity and
 * its variant, the mini player on BabyActivity, the floating icon on HomeActivity and the
 * SoundPoolUtil click sounds. Each test starts from host(), which builds one PlayAudioService and
 * keeps it and its PlayerBinder in fields. host() also registers that binder for bindService, so
 * the screens and the assertions share a single player. Most tests open a screen with open(), act
 * through tap() or performClick(), and read the outcome back from the binder, AppPrefs, the
 * application's floatAudioState or the shadowed start intents.
 */
package com.tellalia.txb.erge.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.album.AppPrefs;
import com.tellalia.txb.erge.model.AudioPlayAlbum;
import com.tellalia.txb.erge.util.SoundPoolUtil;
import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import testsupport.TestServer;

/**
 * The host's part: PlayAudioService is created and started as the system would and its binder is
 * handed to bindService. A screen's own start reaches the service before its binding and finds
 * nothing to stop in these runs; the float icon's start is delivered. The Choreographer is paused
 * so that the turning discs do not move the looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
public class PlayAudioTest {

    private Application app;
    /**
     * Kept so a start intent captured from the application can be handed to onStartCommand by
     * hand, as the floating-icon test does.
     */
    private PlayAudioService service;
    /**
     * The binder the screens receive from bindService; tests read the playing state, index, title
     * and playlist from it.
     */
    private PlayAudioService.PlayerBinder binder;

    @BeforeClass
    public static void startServer() {
        TestServer.baseUrl();
    }

    @Before
    public void host() {
        ShadowChoreographer.setPaused(true);
        // MediaInfo(5000, 0) gives every source a 5000 ms duration and no preparation delay, so
        // the total time reads "00:05" and a track ends after five seconds.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        app = RuntimeEnvironment.getApplication();
        // The active network is a connected Wi-Fi one, so the screens see a connected network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // create() then startCommand(0, 1) passes flags 0 and start id 1; the floating-icon test
        // later delivers its own start with id 2.
        service = Robolectric.buildService(PlayAudioService.class, new Intent()).create().startCommand(0, 1).get();
        binder = (PlayAudioService.PlayerBinder) service.onBind(null);
        // Registered only after onBind has produced the binder; any screen that binds to
        // PlayAudioService then receives this same binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayAudioService.class), binder);
    }

    private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // setClass points the given intent at the screen, so intents captured from other screens
        // can be reopened as they are; setup() takes the activity to the resumed, visible state.
        return Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup();
    }

    /** xUtils drops a click that comes within 300 ms (wall clock) of the one before. */
    private static void tap(Activity screen, int id) throws InterruptedException {
        TestServer.tap(screen.findViewById(id));
    }

    private static String text(Activity screen, int id) {
        // Starts from the window's decor view, so the whole window is searched.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String loadedMiniTitle(BabyActivity baby) {
        // The condition needs the view present as well as a non-empty title, because reading the
        // text of a missing view would throw.
        TestServer.await(() -> baby.findViewById(R.id.id_mini_player_title) != null
                && text(baby, R.id.id_mini_player_title).length() > 0);
        return text(baby, R.id.id_mini_player_title);
    }

    @Test
    public void anAlbumPlaysWithItsListTimeAndTurningCover() throws InterruptedException {
        // Album 21 goes in as an int extra; the screen later stores it as the string "21" in
        // AppPrefs.
        ActivityController<PlayAudioActivity> screen = open(PlayAudioActivity.class,
                new Intent().putExtra("album_id", 21).putExtra("album_name", "睡前故事"));
        PlayAudioActivity player = screen.get();
        TestServer.await(() -> binder.getPlayer().isPlaying());
        RecyclerView list = player.findViewById(R.id.id_recyclerview);
        assertEquals("睡前故事专辑", text(player, R.id.id_album_name));
        assertEquals("第02集_小红帽", text(list.getChildAt(1), R.id.id_item_text));
        // The row shows the duration from the list data, "04:40", while the total-time field below
        // shows "00:05", the 5000 ms that host() gives every source.
        assertEquals("04:40", text(list.getChildAt(1), R.id.id_id_item_text_duration));
        assertEquals("00:05", text(player, R.id.id_totalTime));
        // The turning disc is read straight from the screen; the play/stop tap pauses it rather
        // than ending it.
        assertTrue(player.rotateAnimator.isRunning());

        tap(player, R.id.id_playAndStop);
        assertFalse(binder.getPlayer().isPlaying());
        assertTrue(player.rotateAnimator.isPaused());
        // Next from the first audio selects index 1, so the second row's title takes the selected
        // color.
        tap(player, R.id.id_next);
        TestServer.await(() -> binder.getPlayer().isPlaying());
        assertEquals(app.getColor(R.color.color_item_play_audio_title_selected),
                ((TextView) list.getChildAt(1).findViewById(R.id.id_item_text)).getCurrentTextColor());

        player.onBackPressed();
        // Back puts the album's two audios into the result intent under "videoItemList" and saves
        // the album to AppPrefs; the id given as int 21 comes back as the string "21".
        assertEquals(2, ((List<?>) shadowOf(player).getResultIntent().getSerializableExtra("videoItemList")).size());
        AudioPlayAlbum remembered = AppPrefs.getInstance().getAudioPlayAlbum(app);
        assertEquals("21", remembered.getAlbumId());
        assertEquals("睡前故事", remembered.getAlbumName());
    }

    @Test
    public void theServicePlaysOnAfterTheScreenClosesWrapsAfterTheLastAudioAndTheFloatingIconReopensIt() {
        // currentIndex 1 starts on the second and last of the album's two audios.
        ActivityController<PlayAudioActivity> screen = open(PlayAudioActivity.class, new Intent()
                .putExtra("album_id", 21).putExtra("album_name", "睡前故事").putExtra("currentIndex", 1));
        TestServer.await(() -> binder.getPlayer().isPlaying());
        // Back and then a full destroy do not stop the service: floatAudioState still records that
        // audio is playing.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        assertTrue(TxbappApplication.getInstance().floatAudioState.isPlaying);

        // The 5000 ms track ends, the service wraps from index 1 to index 0 and plays again, and
        // the floating state takes that audio's image.
        TestServer.await(() -> binder.getCurrentIndex() == 0 && binder.getPlayer().isPlaying());
        assertEquals(binder.getPlaylist().get(0).getImage(), TxbappApplication.getInstance().floatAudioState.imageUrl);

        HomeActivity home = open(HomeActivity.class, new Intent()).get();
        View floating = home.findViewById(R.id.id_mini_player_float_layout);
        assertEquals(View.VISIBLE, floating.getVisibility());
        // Clearing first makes getNextStartedService return the start sent by the floating icon
        // and nothing from earlier screens.
        shadowOf(app).clearStartedServices();
        floating.performClick();
        // The captured start is delivered by hand with start id 2; after it the player is stopped.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertFalse(binder.getPlayer().isPlaying());
        // The click also starts PlayAudioActivity with need_stop_audio_service set; opening that
        // intent plays the same album again.
        Intent reopen = shadowOf(home).getNextStartedActivity();
        assertTrue(reopen.getBooleanExtra("need_stop_audio_service", false));
        PlayAudioActivity player = open(PlayAudioActivity.class, reopen).get();
        TestServer.await(() -> binder.getPlayer().isPlaying());
        assertEquals("睡前故事", text(player, R.id.id_album_name));
    }

    @Test
    public void theMiniPlayerPlaysTheLatestListSkipsPausesAndHandsOverToTheFullPlayer() throws InterruptedException {
        // With babyType 1, BabyActivity loads a list whose first item becomes the mini player's
        // title.
        BabyActivity baby = open(BabyActivity.class, new Intent().putExtra("babyType", 1)).get();
        assertEquals("1.狐狸和葡萄", loadedMiniTitle(baby));

        tap(baby, R.id.id_mini_play_btn);
        TestServer.await(() -> binder.getPlayer().isPlaying());
        tap(baby, R.id.id_mini_next_btn);
        TestServer.await(() -> binder.getPlayer().isPlaying());
        assertEquals("2.小红帽", text(baby, R.id.id_mini_player_title));
        // Skipping saves the new place, index 1, to AppPrefs.
        assertEquals(1, AppPrefs.getInstance().getAudioPlayAlbum(app).getCurrentIndex());
        // The same button toggles pause and play; both checks follow the tap with no wait.
        tap(baby, R.id.id_mini_play_btn);
        assertFalse(binder.getPlayer().isPlaying());
        tap(baby, R.id.id_mini_play_btn);
        assertTrue(binder.getPlayer().isPlaying());

        tap(baby, R.id.id_player_layout);
        // Tapping the mini player starts the full player with the latest list's album name and the
        // current index.
        Intent full = shadowOf(baby).getNextStartedActivity();
        assertEquals("最新故事", full.getStringExtra("album_name"));
        PlayAudioActivity player = open(PlayAudioActivity.class, full).get();
        TestServer.await(() -> binder.getPlayer().isPlaying());
        // The full player opens at index 1, the audio the mini player had reached.
        assertEquals(1, player.currentIndex);
    }

    @Test
    public void afterARestartTheMiniPlayerLoadsTheRememberedAlbumAtItsPlace() {
        // An album saved to AppPrefs before the screen opens stands for one remembered from an
        // earlier run.
        AudioPlayAlbum album = new AudioPlayAlbum();
        album.setAlbumId("21");
        album.setAlbumName("睡前故事");
        album.setCurrentIndex(1);
        AppPrefs.getInstance().setAudioPlayAlbum(app, album);
        BabyActivity baby = open(BabyActivity.class, new Intent().putExtra("babyType", 1)).get();
        // Index 1 of album 21 is its second audio; the binder takes the album name as its title.
        assertEquals("2.小红帽", loadedMiniTitle(baby));
        assertEquals(1, binder.getCurrentIndex());
        assertEquals("睡前故事", binder.getTitle());
    }

    @Test
    public void aRememberedPlaceBeyondTheAlbumsEndGivesItsLastAudio() {
        AudioPlayAlbum album = new AudioPlayAlbum();
        album.setAlbumId("21");
        album.setAlbumName("睡前故事");
        // 5 is past the end of album 21's two audios; the place is clamped to the last index, 1,
        // so the mini player shows the second title.
        album.setCurrentIndex(5);
        AppPrefs.getInstance().setAudioPlayAlbum(app, album);
        BabyActivity baby = open(BabyActivity.class, new Intent().putExtra("babyType", 1)).get();
        assertEquals("2.小红帽", loadedMiniTitle(baby));
        assertEquals(1, binder.getCurrentIndex());
    }

    @Test
    public void leavingTheScreenBeforeTheMiniPlayerHasAListRaisesNoError() throws InterruptedException {
        AudioPlayAlbum album = new AudioPlayAlbum();
        album.setAlbumId("99");
        album.setAlbumName("旧专辑");
        // No current index is set for album 99, so the screen is left while the mini player has
        // only a title and no list.
        AppPrefs.getInstance().setAudioPlayAlbum(app, album);
        BabyActivity baby = open(BabyActivity.class, new Intent().putExtra("babyType", 1)).get();
        TestServer.await(() -> baby.findViewById(R.id.id_mini_player_title) != null
                && "旧专辑".equals(binder.getTitle()));
        TestServer.await(() -> true);
        // Clearing here leaves only what the back tap logs; the assertion prints any EventBus
        // entries as its message.
        ShadowLog.clear();
        tap(baby, R.id.id_back);
        assertTrue(baby.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("EventBus").toString(), ShadowLog.getLogsForTag("EventBus").isEmpty());
    }

    @Test
    public void playAudioActivityNewPlaysAnAlbumAndStopsWhenClosed() throws InterruptedException {
        ActivityController<PlayAudioActivityNew> screen = open(PlayAudioActivityNew.class,
                new Intent().putExtra("album_id", 22).putExtra("album_name", "寓言故事"));
        PlayAudioActivityNew player = screen.get();
        // This variant plays through its own player field rather than the service's binder, and
        // destroying the screen stops it.
        TestServer.await(() -> player.player.isPlaying());
        tap(player, R.id.id_playAndStop);
        assertTrue(player.rotateAnimator.isPaused());
        tap(player, R.id.id_playAndStop);
        assertTrue(player.player.isPlaying());
        screen.pause().stop().destroy();
        assertFalse(player.player.isPlaying());
    }

    @Test
    public void aCategoryNamePlaysTheClickAndItsSoundAnyOtherNameTheClickOnly() {
        // The SoundPool is read from SoundPoolUtil's private soundPool field so its shadow can
        // record plays.
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(SoundPoolUtil.getInstance(), "soundPool"));
        sounds.clearPlayed();
        SoundPoolUtil.getInstance().playSoundEffect(app, "故事");
        // Both raw resources are reported loaded before checking that the click and the category's
        // own sound were each played.
        sounds.notifyResourceLoaded(R.raw.common_click, true);
        sounds.notifyResourceLoaded(R.raw.story, true);
        assertTrue(sounds.wasResourcePlayed(R.raw.common_click) && sounds.wasResourcePlayed(R.raw.story));

        sounds.clearPlayed();
        // A name that is not a category gets the click alone.
        SoundPoolUtil.getInstance().playSoundEffect(app, "动画");
        assertTrue(sounds.wasResourcePlayed(R.raw.common_click));
        assertFalse(sounds.wasResourcePlayed(R.raw.story));
    }
}
