/*
 * Robolectric tests of the home screen in a tall 1000x1200 dp configuration. openHome builds
 * HomeActivity and waits until its list holds more than one item and has a laid-out child for each
 * of them, so every row can be read at once. collectTexts flattens all TextViews under a view into
 * a list, hidden and empty ones included. One test checks the header tiles and category rows built
 * from server data; the other clicks an album and checks the player intent.
 */
package com.tellalia.txb.erge.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.annotation.Config;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1200dp")
public class HomeActivityTest {

    @BeforeClass
    public static void startServer() {
        // Called once before any test, for its effect only; the returned URL is dropped.
        TestServer.baseUrl();
    }

    private static HomeActivity openHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.id_recyclerview);
        // Child count equals item count only if every row is laid out at once, which depends on
        // the tall screen size configured above.
        TestServer.await(() -> list.getAdapter().getItemCount() > 1 && list.getChildCount() == list.getAdapter().getItemCount());
        return home;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void showsTheHeaderAndCategoryRowsFromTheServer() {
        List<String> texts = new ArrayList<>();
        collectTexts(openHome().findViewById(R.id.id_recyclerview), texts);

        // header: position tiles and the recommended album's videos
        assertTrue(texts.toString(), texts.containsAll(List.of("宝宝看", "宝宝听", "VIP专区", "小星星", "01:35")));
        // category rows: their names and their albums; the empty category 3 has no row
        assertTrue(texts.toString(), texts.containsAll(List.of("VIP", "儿歌", "动画", "VIP寓言动画", "两只老虎", "小熊的一天")));
        // The category with no albums must not produce a row, so its name is absent from the
        // texts.
        assertTrue(texts.toString(), !texts.contains("英语"));
    }

    @Test
    public void anAlbumOpensItsVideosInThePlayer() {
        HomeActivity home = openHome();
        RecyclerView list = home.findViewById(R.id.id_recyclerview);
        // List row 2 is a category row whose nested horizontal list holds its albums; the second
        // album there has id 3.
        RecyclerView albums = list.getChildAt(2).findViewById(R.id.id_item_recyclerview);
        albums.getChildAt(1).performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("album_id", 0));
        assertEquals("两只老虎", next.getStringExtra("album_name"));
    }
}
