/*
 * Robolectric tests of SearchActivity against TestServer: the recommendation index of hot words
 * and albums, keyword search across videos and audios, the empty result, VIP checks for a guest
 * and the kept search history. open() returns only after the index list shows more than one row,
 * and search() types a keyword and taps the search button. texts() flattens a view tree into the
 * strings of its visible TextViews; results(), history() and child() use it to read lists and pick
 * rows by their text.
 */
package com.tellalia.txb.erge.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendevio.erge.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
public class SearchActivityTest {

    @BeforeClass
    public static void startServer() {
        TestServer.baseUrl();
    }

    private static ActivityController<SearchActivity> open(Intent intent) {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        RecyclerView index = controller.get().findViewById(R.id.id_recyclerview_recommend);
        // At least two rows in the index list means the index has loaded before a test acts.
        TestServer.await(() -> index.getChildCount() > 1);
        return controller;
    }

    private static SearchActivity open() {
        // A null intent opens the screen with no extras, as a fresh start.
        return open(null).get();
    }

    private static void search(SearchActivity screen, String keyword) {
        ((EditText) screen.findViewById(R.id.etSearch)).setText(keyword);
        TestServer.tap(screen.findViewById(R.id.id_search_btn));
    }

    private static List<String> texts(View view, List<String> texts) {
        // Walks depth-first in child order: a shown TextView adds its text, a ViewGroup is walked
        // child by child, and hidden TextViews add nothing. Strings therefore come out in layout
        // order, as in the expected ["小星星儿歌", "专辑", "小星星"].
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    private static List<String> results(SearchActivity screen) {
        return texts(screen.findViewById(R.id.id_recyclerview), new ArrayList<>());
    }

    private static List<String> history(SearchActivity screen) {
        return texts(screen.findViewById(R.id.id_recyclerview_history), new ArrayList<>());
    }

    private static View child(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the first row whose visible texts include the text exactly; a row matches on
            // any one of its labels.
            if (texts(list.getChildAt(i), new ArrayList<>()).contains(text)) return list.getChildAt(i);
        }
        // On failure the message lists every visible text in the list, to show what was there
        // instead.
        throw new AssertionError(text + " not in " + texts(list, new ArrayList<>()));
    }

    @Test
    public void theHomeScreenOpensTheIndexOfHotWordsAndAlbumsAndAHotWordSearches() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.id_search).performClick();
        // The intent the home screen started opens the search screen, so it arrives exactly as the
        // home screen sent it.
        SearchActivity screen = open(shadowOf(home).getNextStartedActivity()).get();
        RecyclerView index = screen.findViewById(R.id.id_recyclerview_recommend);

        List<String> shown = texts(index, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(List.of("小星星", "两只老虎", "睡前故事", "小马过河", "VIP寓言动画", "小星星儿歌", "小熊的一天")));

        child(index, "VIP寓言动画").performClick();
        Intent album = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), album.getComponent().getClassName());
        // An album chosen in the index opens PlayVideoActivity with its id and category as extras.
        assertEquals(1, album.getIntExtra("album_id", 0));
        assertEquals("999999", album.getStringExtra("category_id"));

        child(screen.findViewById(R.id.id_recyclerview_hotward), "两只老虎").performClick();
        TestServer.await(() -> results(screen).contains("两只老虎"));
        // A hot-word search loads page 1 and puts the word at the head of the history.
        assertEquals(1, screen.currentPage);
        assertEquals("两只老虎", history(screen).get(0));
    }

    @Test
    public void eachKeywordGivesItsOwnVideosAndAudiosAndAResultPlays() {
        SearchActivity screen = open();
        search(screen, "老虎");
        TestServer.await(() -> results(screen).contains("两只老虎"));
        search(screen, "小星星");
        TestServer.await(() -> results(screen).contains("小星星儿歌"));
        // Results hold only the latest keyword's items in view order, and the history lists the
        // newest keyword first.
        assertEquals(List.of("小星星儿歌", "专辑", "小星星"), results(screen));
        assertEquals(List.of("小星星", "老虎"), history(screen).subList(0, 2));

        RecyclerView list = screen.findViewById(R.id.id_recyclerview);
        child(list, "小星星").performClick();
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), video.getComponent().getClassName());
        // A single video result opens the player at index 0 with a one-item list.
        assertEquals(0, video.getIntExtra("currentIndex", -1));
        assertEquals(1, ((List<?>) video.getSerializableExtra("videoItemList")).size());

        search(screen, "小红帽");
        // This keyword shows the empty layout on the video side; after the audio tab is tapped its
        // audio result opens PlayAudioActivity.
        TestServer.await(screen.findViewById(R.id.id_empty_layout)::isShown);
        TestServer.tap(screen.findViewById(R.id.id_audio_btn_ly));
        TestServer.await(() -> results(screen).contains("小红帽"));
        child(list, "小红帽").performClick();
        assertEquals(PlayAudioActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noResultShowsTheMessageAndAnEmptyKeywordIsNotKept() {
        SearchActivity screen = open();
        search(screen, "xyz");
        View empty = screen.findViewById(R.id.id_empty_layout);
        TestServer.await(empty::isShown);
        assertTrue(texts(empty, new ArrayList<>()).contains("没有找到“xyz”相关的视频"));

        List<String> before = history(screen);
        search(screen, "  ");
        // A blank keyword still runs a search: the empty layout hides and then shows again, while
        // the history stays unchanged.
        TestServer.await(() -> !empty.isShown());
        TestServer.await(empty::isShown);
        assertEquals(before, history(screen));
    }

    @Test
    public void aPaidVipVideoAsksAGuestToLogIn() {
        SearchActivity screen = open();
        search(screen, "龟兔");
        TestServer.await(() -> results(screen).contains("龟兔赛跑"));
        child(screen.findViewById(R.id.id_recyclerview), "龟兔赛跑").performClick();
        // For a guest no activity starts; the must-login toast is shown instead.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.str_must_login), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoShownWhereAVipVideoWasHasNoVipBadge() {
        SearchActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.id_recyclerview);
        search(screen, "龟兔");
        TestServer.await(() -> results(screen).contains("龟兔赛跑"));
        assertTrue(child(list, "龟兔赛跑").findViewById(R.id.id_player_item_vip_logo).isShown());
        search(screen, "起床");
        TestServer.await(() -> results(screen).contains("起床啦"));
        // The VIP badge follows the item: a row that showed it for "龟兔赛跑" hides it for "起床啦".
        assertFalse(child(list, "起床啦").findViewById(R.id.id_player_item_vip_logo).isShown());
    }

    @Test
    public void historyIsKeptAcrossARestartOfTheScreenAndClears() {
        ActivityController<SearchActivity> first = open(null);
        // Clearing first leaves only this test's two keywords in the history.
        first.get().findViewById(R.id.id_header_delete_all).performClick();
        search(first.get(), "小星星");
        TestServer.await(() -> results(first.get()).contains("小星星儿歌"));
        search(first.get(), "老虎");
        TestServer.await(() -> results(first.get()).contains("两只老虎"));
        first.pause().stop().destroy();

        SearchActivity screen = open();
        // A new screen reads back the history in newest-first order.
        assertEquals(List.of("老虎", "小星星"), history(screen));
        child(screen.findViewById(R.id.id_recyclerview_history), "小星星").performClick();
        TestServer.await(() -> results(screen).contains("小星星儿歌"));
        // Choosing a kept keyword moves it back to the front.
        assertEquals(List.of("小星星", "老虎"), history(screen));

        screen.findViewById(R.id.id_header_delete_all).performClick();
        TestServer.await(() -> history(screen).isEmpty());
        assertTrue(screen.findViewById(R.id.id_no_keyword_text).isShown());
        // The clearing holds for the next screen too, whose history is empty.
        assertEquals(List.of(), history(open()));
    }
}
