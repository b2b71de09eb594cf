/*
 * Robolectric tests of the baby screen (BabyActivity) in a 960x600 dp landscape configuration, run
 * against a local test server. openFromHome reaches the screen the way a user does: it builds
 * HomeActivity, clicks the tile tagged with the baby type, then builds BabyActivity from the
 * intent the home screen started. albums then hands back a tab page's list once it holds a header
 * row and at least one album. The tests click rows, scroll, and switch the shadow
 * ConnectivityManager off and on, checking the started intents, paging, the mini player, the login
 * redirect and the offline tip. The helpers are package-visible statics so CommonActivityTest can
 * reuse openFromHome.
 */
package com.tellalia.txb.erge.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tellalia.txb.erge.view.LoginActivity;
import com.zendevio.erge.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
public class BabyActivityTest {

    @BeforeClass
    public static void startServer() {
        // Called once per class before any test, for its effect only; the returned URL is dropped.
        TestServer.baseUrl();
    }

    /** Opens the baby screen through the home screen's tile for the given baby type. */
    static BabyActivity openFromHome(int babyType) {
        // setup() drives the activity through create, start and resume, so its server requests are
        // already under way when this returns.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.id_recyclerview);
        // The list fills asynchronously from the server, so this waits for both a first row and
        // its tile container; clicking earlier would hit a null view.
        TestServer.await(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.id_image_lyaout) != null);
        // findViewWithTag compares tags with equals, so the int is turned into a String first;
        // babyType 0 looks up the tag "0", and an Integer 0 would not match.
        list.getChildAt(0).findViewById(R.id.id_image_lyaout).findViewWithTag("" + babyType).performClick();
        // getNextStartedActivity pops the intent the tile click recorded, so the new activity gets
        // the extras the home screen set.
        BabyActivity baby = Robolectric.buildActivity(BabyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TestServer.await(() -> baby.getSupportFragmentManager().getFragments().size() > 0);
        return baby;
    }

    /**
     * The page index is the fragment's position in the fragment manager, which the tests treat as
     * the tab position.
     */
    static RecyclerView albums(BabyActivity baby, int page) {
        RecyclerView albums = baby.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.id_recyclerview);
        // More than one child is required because child 0 is a header row (it holds the latest
        // button and, on the listen screen, the mini player), so at least one album is bound.
        TestServer.await(() -> albums.getChildCount() > 1);
        return albums;
    }


    static String text(View item, int id) {
        // Throws if the id is missing or is not a TextView, which fails the calling test at that
        // point.
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void watchShowsAlbumsByCategoryLoadsTheNextPageAndPlays() {
        BabyActivity baby = openFromHome(0);
        TabLayout tabs = baby.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("VIP", tabs.getTabAt(0).getText());
        // The pager opens on the second tab (index 1), not on the first one, labelled VIP.
        assertEquals(1, ((ViewPager) baby.findViewById(R.id.viewpager)).getCurrentItem());

        RecyclerView songs = albums(baby, 1);
        assertEquals("小星星儿歌", text(songs.getChildAt(1), R.id.id_item_text));
        songs.getChildAt(1).performClick();
        Intent play = shadowOf(baby).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // A plain album click passes its album_id (2 here) and no category_id.
        assertEquals(2, play.getIntExtra("album_id", 0));
        assertNull(play.getStringExtra("category_id"));

        // The latest button sits in the header row at child 0 and opens the player with from_page
        // "new".
        songs.getChildAt(0).findViewById(R.id.id_latest).performClick();
        play = shadowOf(baby).getNextStartedActivity();
        assertEquals("new", play.getStringExtra("from_page"));
        assertEquals("最新儿歌", play.getStringExtra("album_name"));

        albums(baby, 0).getChildAt(1).performClick();
        // An album on the VIP page (index 0) also passes category_id, as a String extra.
        assertEquals("999999", shadowOf(baby).getNextStartedActivity().getStringExtra("category_id"));

        // The first page is one header plus 10 albums, 11 items; scrolling 5000 px to the end
        // loads the next page, which adds one album, giving 12.
        assertEquals(1 + 10, songs.getAdapter().getItemCount());
        songs.smoothScrollBy(5000, 0);
        TestServer.await(() -> songs.getAdapter().getItemCount() == 1 + 11);
    }

    @Test
    public void aPageThatFailedOfflineLoadsAtTheNextScroll() {
        BabyActivity baby = openFromHome(0);
        RecyclerView songs = albums(baby, 1);
        ConnectivityManager manager = (ConnectivityManager) baby.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A null active network makes the app see itself offline; the previous NetworkInfo is kept
        // so it can be restored.
        shadowOf(manager).setActiveNetworkInfo(null);
        songs.smoothScrollBy(5000, 0);
        // Waiting for the scroll to stop makes sure the end-of-list load was tried while offline;
        // the count staying at 11 shows nothing was added.
        TestServer.await(() -> songs.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(1 + 10, songs.getAdapter().getItemCount());

        shadowOf(manager).setActiveNetworkInfo(online);
        // A short scroll back of 200 px, not reaching the end again, is enough to retry the page
        // that failed.
        songs.smoothScrollBy(-200, 0);
        TestServer.await(() -> songs.getAdapter().getItemCount() == 1 + 11);
    }

    @Test
    public void listenShowsAlbumsAndTheMiniPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        // startCommand(0, 1) passes flags 0 and start id 1.
        PlayAudioService service = Robolectric.buildService(PlayAudioService.class).create().startCommand(0, 1).get();
        // Robolectric does not connect bindService on its own; registering the binder here hands
        // the activity this service instance when it binds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayAudioService.class), service.onBind(null));
        // Baby type 1 is the listen screen, which shows the mini player in its header.
        BabyActivity baby = openFromHome(1);

        View header = albums(baby, 0).getChildAt(0);
        assertEquals("寓言故事", text(albums(baby, 0).getChildAt(2), R.id.id_item_text));
        assertEquals(View.VISIBLE, header.findViewById(R.id.id_player_layout).getVisibility());
        // The mini player title is filled asynchronously, so the test waits for it rather than
        // reading it at once.
        TestServer.await(() -> text(header, R.id.id_mini_player_title).contains("狐狸和葡萄"));
        assertEquals("三字经", text(albums(baby, 1).getChildAt(1), R.id.id_item_text));
    }

    @Test
    public void leadsToDownloadsAndToLoginForTheHistory() {
        BabyActivity baby = openFromHome(0);
        baby.findViewById(R.id.id_download).performClick();
        Intent next = shadowOf(baby).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
        // The download screen receives the current baby type, 0 here.
        assertEquals(0, next.getIntExtra("babyType", -1));

        TestServer.tap(baby.findViewById(R.id.id_history));
        // No user is signed in for this test, so the history button leads to LoginActivity and
        // shows a toast instead of the history screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(baby).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShowsTheNoNetworkTipAndRetryLoads() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // The network is cut before the activity is built so its first load in onCreate already
        // sees no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        // Built directly, without extras, rather than from the home screen.
        BabyActivity baby = Robolectric.buildActivity(BabyActivity.class).setup().get();
        View tip = baby.findViewById(R.id.id_no_network_ly);
        assertEquals(View.VISIBLE, tip.getVisibility());

        shadowOf(manager).setActiveNetworkInfo(online);
        // Clicking the tip retries the load now that the network is back.
        tip.performClick();
        // Four tabs appearing marks the retry's success; the tip hides and the pager gets pages.
        TestServer.await(() -> ((TabLayout) baby.findViewById(R.id.tabs)).getTabCount() == 4);
        assertEquals(View.GONE, tip.getVisibility());
        assertTrue(((ViewGroup) baby.findViewById(R.id.viewpager)).getChildCount() > 0);
    }
}
