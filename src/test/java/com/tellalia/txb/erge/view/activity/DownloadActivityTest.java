/*
 * Robolectric tests of the downloads screen (DownloadActivity), backed by DownloadManager and the
 * app's xUtils database. Before each test the DownloadInfo table and the manager's list for index
 * 0 are emptied and storage figures are registered for the preferred storage root. Rows reach the
 * database in two ways: by driving the player's download drawer and delivering the started service
 * intents to a DownloadService built by hand, or by saving STOPPED rows directly with stopped().
 * list() finds the list a baby type's fragment is showing, preferring the detail list, and texts
 * and childWithText locate rows by their visible text. The tests cover listing, sizes, local
 * playback, deletion from disk and database, and header labels when resuming offline.
 */
package com.tellalia.txb.erge.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalia.txb.erge.download.DownloadInfo;
import com.tellalia.txb.erge.download.DownloadManager;
import com.tellalia.txb.erge.download.DownloadService;
import com.tellalia.txb.erge.download.DownloadState;
import com.tellalia.txb.erge.util.FileUtil;
import com.zendevio.erge.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.xutils.DbManager;

import app.commonlist.DownloadMainFragment;
import app.db.DatabaseHolder;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
public class DownloadActivityTest {

    /**
     * Initialised per test instance, so each test uses the application of its own Robolectric
     * environment.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final DbManager db = DatabaseHolder.getInstance().getDb();

    @BeforeClass
    public static void startServer() {
        TestServer.baseUrl();
    }

    @Before
    public void emptyDownloads() throws Exception {
        // Clears every DownloadInfo row so counts and groups start from nothing.
        db.delete(DownloadInfo.class);
        // Empties the manager's in-memory list for index 0 so entries from an earlier test do not
        // show up.
        DownloadManager.getInstance().getList(0).clear();
        // Registers StatFs figures for the storage root: 1000 blocks in all, 250 free and 250
        // available.
        ShadowStatFs.registerStats(FileUtil.getPreferredStorageRoot(), 1000, 250, 250);
    }

    private static List<String> texts(View view, List<String> out) {
        // Only TextViews that are shown (they and their ancestors visible) are collected, each as
        // its own list entry without a trailing space, so hidden labels never match.
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static DownloadActivity openDownloads(int babyType) {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class,
                new Intent().putExtra("babyType", babyType)).setup().get();
        // list(...) is null until the fragment's view exists, so that check comes first in the
        // condition.
        TestServer.await(() -> list(activity, babyType) != null && list(activity, babyType).getChildCount() > 0);
        return activity;
    }

    private static RecyclerView list(DownloadActivity activity, int babyType) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Picks the DownloadMainFragment whose babyType argument matches and whose view is
            // created; fragments of the other baby type are skipped.
            if (f instanceof DownloadMainFragment && f.getArguments().getInt("babyType") == babyType && f.getView() != null) {
                RecyclerView detail = f.getView().findViewById(R.id.id_sub_recyclerview);
                // The detail list wins only while it is showing; otherwise the group list is
                // returned, so callers see whichever list the user sees.
                return detail != null && detail.isShown() ? detail : f.getView().findViewById(R.id.id_recyclerview);
            }
        }
        return null;
    }

    private static void click(View view) {
        TestServer.tap(view);
        // Settles after the tap so the click's effects are in place before the next step.
        TestServer.await(() -> true);
    }

    private static View childWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), new ArrayList<>()).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists all the list's shown texts to make a missing row easy to
        // diagnose.
        throw new AssertionError(text + " not in " + texts(list, new ArrayList<>()));
    }

    /** Collects the videos the player drawer asks for at the download service and waits until they are finished. */
    private void downloadFromThePlayerDrawer(int count) {
        // Storage permissions are granted so the player's download path goes on without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class,
                new Intent().putExtra("album_id", 2).putExtra("album_name", "小星星儿歌")).setup().get();
        // Album 2 has two videos; the drawer grid is opened only once both are loaded.
        TestServer.await(() -> player.items.size() == 2);
        click(player.findViewById(R.id.id_more));
        click(player.findViewById(R.id.id_download_iv));
        RecyclerView grid = player.findViewById(R.id.id_popup_recyclerview);
        TestServer.await(() -> grid.getChildCount() == 2);
        for (int i = 0; i < count; i++) {
            // Clicks the first count cells, each asking for one download.
            grid.getChildAt(i).performClick();
        }
        // Robolectric does not run started services, so each recorded startService intent is
        // popped and delivered to this one service until getNextStartedService returns null.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(i).startCommand(0, 1);
        }
        TestServer.await(() -> {
            try {
                // Waits until exactly count rows are FINISHED; the lambda cannot throw checked
                // exceptions, so the selector's are wrapped.
                return db.selector(DownloadInfo.class).where("state", "=", DownloadState.FINISHED.value()).count() == count;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Saves a row in STOPPED state with no file on disk, placed by baby type and root category so
     * it forms a paused group.
     */
    private void stopped(int babyType, int vid, int category, String name) throws Exception {
        DownloadInfo info = new DownloadInfo();
        info.setVid(vid);
        info.setBabyType(babyType);
        info.setRoot_category_id(category);
        info.setName(name);
        info.setState(DownloadState.STOPPED);
        db.save(info);
    }

    @Test
    public void twoItemsFromThePlayerDrawerAreListedPlayedAndDeleted() throws Exception {
        downloadFromThePlayerDrawer(2);
        File dir = FileUtil.getMediaDownloadDir(0);
        File partial = new File(dir, "0_1_9.mp4.tmp");
        // A temporary file in the download directory that matches no download; the end of the test
        // checks that deleting everything leaves it in place.
        assertTrue(partial.createNewFile());

        DownloadActivity downloads = openDownloads(0);
        List<String> shown = texts(downloads.getWindow().getDecorView(), new ArrayList<>());
        // containsAll over the flattened texts checks the group label, category name, item count
        // and sizes without depending on their order.
        assertTrue(shown.toString(), shown.containsAll(List.of("全部下载完成", "儿歌专题", "2", "2.9M", "1000.0K")));
        click(downloads.findViewById(R.id.id_delete));
        // In edit mode the finished group's row shows a count and total size, 2 items and 8.0K
        // here.
        assertTrue(texts(childWithText(list(downloads, 0), "全部下载完成"), new ArrayList<>()).contains("2个/8.0K"));
        click(downloads.findViewById(R.id.id_delete_layout));

        childWithText(list(downloads, 0), "儿歌专题").performClick();
        // Opening the group shows its two videos in the detail list and sets the title to the
        // group name.
        TestServer.await(() -> list(downloads, 0).getChildCount() == 2);
        assertEquals("儿歌专题", ((TextView) downloads.findViewById(R.id.id_text_title)).getText().toString());
        childWithText(list(downloads, 0), "小星星").performClick();
        Intent play = shadowOf(downloads).getNextStartedActivity();
        assertEquals("download", play.getStringExtra("from_page"));
        // Every data source is reported with a duration of 95000 ms, so the player built from the
        // intent can prepare the local file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(95_000, 0));
        PlayVideoActivity local = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        // A downloaded video plays from its file in the download directory.
        assertEquals(new File(dir, "0_1_4.mp4").getPath(), local.items.get(0).getDataSource());

        click(downloads.findViewById(R.id.id_delete));
        childWithText(list(downloads, 0), "小星星").findViewById(R.id.id_checkbox).performClick();
        // In edit mode a single item's checkbox deletes it at once, rows and file alike.
        TestServer.await(() -> list(downloads, 0).getChildCount() == 1);
        assertFalse(new File(dir, "0_1_4.mp4").exists());
        click(downloads.findViewById(R.id.id_back));
        click(downloads.findViewById(R.id.id_back));
        click(downloads.findViewById(R.id.id_delete));
        childWithText(list(downloads, 0), "全部下载完成").findViewById(R.id.id_checkbox).performClick();
        // Checking a whole group asks first, and only the dialog's confirm button deletes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_confirm_tv).performClick();
        TestServer.await(() -> true);

        assertEquals(0, db.selector(DownloadInfo.class).count());
        assertFalse(new File(dir, "0_1_5.mp4").exists());
        // The unrelated temporary file survives the group deletion.
        assertTrue(partial.exists());
        assertEquals(0, list(downloads, 0).getAdapter().getItemCount());
    }

    @Test
    public void aVideoFinishedAfterTheDownloadingGroupWasDeletedIsListed() throws Exception {
        // One paused video in baby type 0 gives a paused group to delete.
        stopped(0, 9, 1, "小燕子");
        DownloadActivity downloads = openDownloads(0);
        click(downloads.findViewById(R.id.id_delete));
        childWithText(list(downloads, 0), "已暂停").findViewById(R.id.id_checkbox).performClick();
        TestServer.await(() -> list(downloads, 0).getAdapter().getItemCount() == 0);
        click(downloads.findViewById(R.id.id_delete_layout));

        downloadFromThePlayerDrawer(1);
        // A download that finishes after its group row was deleted must still appear as a new
        // finished group on the open screen.
        TestServer.await(() -> texts(list(downloads, 0), new ArrayList<>()).contains("全部下载完成"));
    }

    @Test
    public void startingOneAudioOfflineWithTheHeaderScrolledAwayRelabelsOnlyTheHeader() throws Exception {
        // Twenty paused audios in one category, so the detail list is long enough for its header
        // to scroll out of view.
        for (int vid = 1; vid <= 20; vid++) {
            stopped(1, vid, 11, "故事" + vid);
        }
        DownloadActivity downloads = openDownloads(1);
        childWithText(list(downloads, 1), "已暂停").performClick();
        TestServer.await(() -> list(downloads, 1).getChildCount() > 2);
        RecyclerView detail = list(downloads, 1);
        // Scrolling to position 20 pushes the header with the all-pause and all-start labels off
        // screen.
        detail.scrollToPosition(20);
        TestServer.await(() -> true);
        // Clears earlier service intents so the next one popped belongs to this click.
        shadowOf(app).clearStartedServices();
        // Offline, so the started download cannot proceed.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        childWithText(detail, "故事20").performClick();
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        TestServer.await(() -> true);
        List<String> shown = texts(detail, new ArrayList<>());
        // With the header off screen, neither header label may appear in a visible row;
        // relabelling must not land on a recycled item view.
        assertFalse(shown.toString(), shown.contains("全部暂停") || shown.contains("全部开始"));

        detail.scrollToPosition(0);
        TestServer.await(() -> true);
        // Back at the top, the header now shows the 全部暂停 label.
        assertTrue(texts(detail, new ArrayList<>()).contains("全部暂停"));
    }

    @Test
    public void aStoppedAudioShowsItsProgressAndResumesOnATap() throws Exception {
        stopped(1, 1, 11, "三只小猪");

        DownloadActivity downloads = openDownloads(1);
        childWithText(list(downloads, 1), "已暂停").performClick();
        TestServer.await(() -> list(downloads, 1).getChildCount() == 2);
        View row = childWithText(list(downloads, 1), "三只小猪");
        // Nothing was downloaded for the saved row, so its progress bar is at 0.
        assertEquals(0, ((ProgressBar) row.findViewById(R.id.id_progressBar)).getProgress());

        row.performClick();
        Intent resume = shadowOf(app).getNextStartedService();
        assertEquals(0, resume.getIntExtra("download_type", -1));
        // The tap only sends the service an intent with download_type 0 and the item marked
        // STARTED; the intent is not delivered here.
        assertEquals(DownloadState.STARTED, ((DownloadInfo) resume.getSerializableExtra("download_item")).getState());

        click(downloads.findViewById(R.id.id_back));
        // Back from the detail list returns to the group list and its title instead of finishing
        // the activity.
        assertFalse(downloads.isFinishing());
        assertEquals("我的下载", ((TextView) downloads.findViewById(R.id.id_text_title)).getText().toString());
    }
}
