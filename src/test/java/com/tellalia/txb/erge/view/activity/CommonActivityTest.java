/*
 * Robolectric tests of the play-history screen (CommonActivity). Each test signs a new user in,
 * records played videos straight at the server with HTTP GETs, and then opens the history the
 * user's way: home, watch screen, history button. The screen has a video tab and an audio tab,
 * each with a category strip and a child ViewPager of per-category pages. pages() reaches those
 * child fragments, and texts() flattens a view's text into one string for comparison. The tests
 * check the listing, the player intent, deletion in edit mode both on screen and at the server,
 * VIP gating, and the empty and failed tips.
 */
package com.tellalia.txb.erge.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tellalia.txb.erge.model.MyUserInfo;
import com.tellalia.txb.erge.model.VideoItem;
import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestServer;
import testsupport.TestUsers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
public class CommonActivityTest {

    /**
     * Static, so it keeps counting across the tests of this class and each sign-in gets its own
     * mobile number: the first is "1390000" + 6100 = 13900006100, the next 13900006101.
     */
    private static int users = 0;

    @BeforeClass
    public static void startServer() {
        TestServer.baseUrl();
    }

    private static JSONObject get(String path) {
        // Reads the whole body as UTF-8 and parses it as JSON; IOException is rethrown unchecked
        // so the method can be called inside the lambdas passed to await.
        try (InputStream in = new URL(TestServer.baseUrl() + path).openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs a fresh user in at the server, plays the given videos there and hands the user to the app. */
    private static String signInWithHistory(int... videos) {
        String mobile = "1390000" + (6100 + users++);
        MyUserInfo.DataBean user = TestUsers.signIn(mobile);
        // The auth query string is reused for each add-video call and returned so tests can query
        // the server as this user later.
        String auth = "user_id=" + user.getUser_id() + "&user_token=" + user.getUser_token();
        for (int video : videos) {
            get("v1/history/add-video?video_id=" + video + "&" + auth);
        }
        return auth;
    }

    /** Home, the watch screen, then its history button. */
    private static CommonActivity openHistory() {
        // Called after a sign-in, so the history button starts CommonActivity here rather than the
        // login screen BabyActivityTest reaches.
        BabyActivity baby = BabyActivityTest.openFromHome(0);
        TestServer.tap(baby.findViewById(R.id.id_history));
        Intent next = shadowOf(baby).getNextStartedActivity();
        CommonActivity common = Robolectric.buildActivity(CommonActivity.class, next).setup().get();
        // Waits until both tabs have built more than one category page, so tests can index pages
        // without racing the load.
        TestServer.await(() -> pages(common, 0).size() > 1 && pages(common, 1).size() > 1);
        return common;
    }

    private static List<Fragment> pages(CommonActivity common, int tab) {
        List<Fragment> tabs = common.getSupportFragmentManager().getFragments();
        // Returns an empty list while the tab fragment is not yet added, so await can poll without
        // an IndexOutOfBoundsException.
        return tabs.size() > tab ? tabs.get(tab).getChildFragmentManager().getFragments() : List.of();
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            // Each non-empty TextView adds its text plus a trailing space, so expected strings end
            // with a space: two rows give "A B ". Empty TextViews add nothing, and visibility is
            // not checked.
            return ((TextView) view).length() > 0 ? ((TextView) view).getText() + " " : "";
        }
        StringBuilder out = new StringBuilder();
        // The instanceof check in the loop condition makes any view that is neither a TextView nor
        // a ViewGroup give "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void historyListsTheCategoriesWithTheirItemsAndPlaysOne() {
        signInWithHistory(4, 16);
        CommonActivity common = openHistory();
        assertEquals("播放历史", ((TextView) common.findViewById(R.id.id_text_title)).getText());
        View videoTab = common.getSupportFragmentManager().getFragments().get(0).getView();
        View audioTab = common.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals("全部 VIP知识专区 儿歌 动画 英语 ", texts(videoTab.findViewById(R.id.id_recyclerview)));
        assertEquals("全部 故事 国学 ", texts(audioTab.findViewById(R.id.id_recyclerview)));

        RecyclerView all = pages(common, 0).get(0).getView().findViewById(R.id.id_recyclerview);
        // Two played videos give two rows on the all page.
        TestServer.await(() -> all.getChildCount() == 2);
        assertEquals("起床啦 小星星 ", texts(all));

        RecyclerView categories = videoTab.findViewById(R.id.id_recyclerview);
        // Child 2 is the third label of the strip, and clicking it moves the tab's pager to page
        // 2.
        categories.getChildAt(2).performClick();
        // An already-true condition: the call is used only for the settling await does before it
        // checks.
        TestServer.await(() -> true);
        assertEquals(2, ((ViewPager) videoTab.findViewById(R.id.fragment_viewpager)).getCurrentItem());
        RecyclerView songs = pages(common, 0).get(2).getView().findViewById(R.id.id_recyclerview);
        assertEquals("小星星 ", texts(songs));

        songs.getChildAt(0).performClick();
        Intent play = shadowOf(common).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // The player gets only the clicked category's items, here one, with video 4 at index 0.
        assertEquals(4, ((List<VideoItem>) play.getSerializableExtra("videoItemList")).get(0).getVideo_id());
        assertEquals(0, play.getIntExtra("currentIndex", -1));
        // The album name joins the history title and the category label.
        assertEquals("播放历史-儿歌专题", play.getStringExtra("album_name"));
        assertEquals("history", play.getStringExtra("from_page"));
    }

    @Test
    public void editModeDeletesTheChosenItemsHereAndAtTheServer() {
        String auth = signInWithHistory(5, 4, 16);
        CommonActivity common = openHistory();
        RecyclerView all = pages(common, 0).get(0).getView().findViewById(R.id.id_recyclerview);
        TestServer.await(() -> all.getChildCount() == 3);
        // The delete button enters edit mode; a row click then selects it, and id_delete_tv
        // removes the selection.
        TestServer.tap(common.findViewById(R.id.id_delete));
        TestServer.await(() -> true);
        all.getChildAt(1).performClick();
        TestServer.tap(common.findViewById(R.id.id_delete_tv));
        TestServer.await(() -> texts(all).equals("起床啦 一闪一闪亮晶晶 "));
        // The server is polled inside await because its copy of the history is updated
        // asynchronously; three videos minus one leaves 2.
        TestServer.await(() -> get("v1/history/video-list?" + auth).getJSONArray("data").size() == 2);
        RecyclerView songs = pages(common, 0).get(2).getView().findViewById(R.id.id_recyclerview);
        // The deletion also shows in the category page, not only on the all page.
        assertEquals("一闪一闪亮晶晶 ", texts(songs));
    }

    @Test
    public void theItemThatTakesADeletedVipVideosPlaceHasNoVipBadge() {
        signInWithHistory(4, 2);
        CommonActivity common = openHistory();
        RecyclerView all = pages(common, 0).get(0).getView().findViewById(R.id.id_recyclerview);
        TestServer.await(() -> all.getChildCount() == 2);
        // The first row here is a VIP video, so its badge is visible.
        assertEquals(View.VISIBLE, all.getChildAt(0).findViewById(R.id.id_player_item_vip_logo).getVisibility());
        TestServer.tap(common.findViewById(R.id.id_delete));
        TestServer.await(() -> true);
        all.getChildAt(0).performClick();
        TestServer.tap(common.findViewById(R.id.id_delete_tv));
        TestServer.await(() -> texts(all).equals("小星星 "));
        // The row that now sits where the VIP video was must hide the badge; a recycled row keeps
        // its old visibility unless binding sets it.
        assertEquals(View.GONE, all.getChildAt(0).findViewById(R.id.id_player_item_vip_logo).getVisibility());
    }

    @Test
    public void aVipVideoPlaysOnlyWhenFreeOrTheUserIsVip() {
        signInWithHistory(1, 2);
        CommonActivity common = openHistory();
        RecyclerView vip = pages(common, 0).get(1).getView().findViewById(R.id.id_recyclerview);
        TestServer.await(() -> vip.getChildCount() == 2);

        vip.getChildAt(0).performClick();
        // The user is not VIP, so the first VIP item starts nothing and only shows a toast.
        assertNull(shadowOf(common).getNextStartedActivity());
        assertEquals("VIP专享内容，请开通会员", ShadowToast.getTextOfLatestToast());

        vip.getChildAt(1).performClick();
        // The second item still starts the player at index 1, so it is let through for this
        // non-VIP user.
        assertEquals(1, shadowOf(common).getNextStartedActivity().getIntExtra("currentIndex", -1));
    }

    @Test
    public void anEmptyCategoryAndAFailedLoadSaySo() {
        signInWithHistory(4);
        CommonActivity common = openHistory();
        // Page 4 is the fifth label of the strip asserted above; no video in it was played, so it
        // shows the empty tip.
        View english = pages(common, 0).get(4).getView().findViewById(R.id.id_tip_layout);
        TestServer.await(() -> english.getVisibility() == View.VISIBLE);
        assertEquals("还没有播放过英语哦 ", texts(english));

        // Overwriting the app's token makes the next history load go out with a token the server
        // never issued, and the all page then shows the failed-load tip.
        TxbappApplication.getInstance().userInfo.setUser_token("stale");
        common = openHistory();
        View failed = pages(common, 0).get(0).getView().findViewById(R.id.id_tip_layout);
        TestServer.await(() -> failed.getVisibility() == View.VISIBLE);
        assertEquals("加载失败，点击重试 ", texts(failed));
    }
}
