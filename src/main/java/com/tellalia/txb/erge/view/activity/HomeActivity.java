/*
 * The launcher reads its meta-data, checks the timer, builds the list and sends the first home
 * request, then starts the download service. It also shows the privacy dialog until the user
 * accepts it. Each answer from the server rebuilds the rows: row 0 is the header and the rest are
 * categories. The adapter draws the header with the alternate layout and gives each category a
 * horizontal album list through onCategoryLoaded. Taps on the play button, the tiles and the
 * albums open the player or the category screen.
 */
package com.tellalia.txb.erge.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tellalia.txb.erge.data.remote.ApiClient;
import com.tellalia.txb.erge.data.remote.ApiRequest;
import com.tellalia.txb.erge.download.DownloadService;
import com.tellalia.txb.erge.model.home.Album;
import com.tellalia.txb.erge.model.home.Category;
import com.tellalia.txb.erge.model.home.HeaderData;
import com.tellalia.txb.erge.view.UserSettingActivity;
import com.tellalia.txb.erge.view.widget.dialog.ConfirmDialog;
import com.zendevio.erge.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter2.AlbumAdapter;
import app.adapter2.HomeAdapter;
import app.adapter2.ItemViewHolder;
import app.album.AppPrefs;
import app.config.ApiConfig;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The launcher: the home list from the server, a header row (the recommended album and the
 * position tiles, each tile tagged in its layout with the baby type of the category screen it
 * opens) and a row per category with its albums.
 */
@ContentView(R.layout.layout_activity_home)
public class HomeActivity extends BaseActivity {

    /** Text scale of the recommended list on large screens; at 0 the layout sizes stand. */
    public float multiScale;

    @ViewInject(R.id.id_recyclerview)
    private RecyclerView recyclerView;

    /**
     * Row 0 is always the HeaderData and the rest are Category rows; both the play button and
     * onSucess rely on this order.
     */
    private final List<Object> rows = new ArrayList<>();
    private HomeAdapter<Object> adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAppMetaValue();
        checkTimer();
        // init also sends the first home request through onStartRequest.
        init();
        startService(new Intent(this, DownloadService.class).putExtra("start_check_download", true));
        // The prompt comes back on every launch until it is accepted, and declining closes the
        // launcher.
        if (!AppPrefs.getInstance().isAcceptAgreementPrivacy(this)) {
            new ConfirmDialog(this, R.layout.view_privacy_dialog, false).showWithCallback(new ConfirmDialog.ChoiceCallback() {
                @Override
                public void onChoice(boolean accepted) {
                    if (accepted) {
                        AppPrefs.getInstance().setAcceptAgreementPrivacy(context, true);
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public void init() {
        adapter = new HomeAdapter<Object>(this, rows, R.layout.item_recylerview_home) {
            @Override
            public void onItemClick(View v, int position) {
                super.onItemClick(v, position);
                if (v.getId() == R.id.id_play_btn) {
                    // The header row must already be loaded, because the play button reads row 0.
                    HeaderData header = (HeaderData) rows.get(0);
                    startActivity(new Intent(context, PlayVideoActivity.class)
                            .putExtra("album_id", header.recommend.getAlbum_id())
                            .putExtra("album_name", header.recommend.getName()));
                } else if (v.getTag() != null) {
                    // The tag holds the baby type as text, so a tag of "2" opens BabyActivity with
                    // babyType 2.
                    startActivity(new Intent(context, BabyActivity.class)
                            .putExtra("babyType", Integer.parseInt((String) v.getTag())));
                }
            }

            @Override
            public void onCategoryLoaded(int position, RecyclerView albumList, final List<Album> albums) {
                // Each category row gets its own horizontal list and adapter.
                albumList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                albumList.setAdapter(new AlbumAdapter<Album>(context, albums, R.layout.item_recyclerview_home_album) {
                    @Override
                    protected void initViewHolder(ItemViewHolder viewHolder, final int viewType) {
                        super.initViewHolder(viewHolder, viewType);
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openAlbum(albums.get(viewType));
                            }
                        });
                    }
                });
            }
        };
        // The alternate layout is used for the header row.
        adapter.setAltLayoutRes(R.layout.layout_recyclerview_header_home);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The loading container is set up before the first request goes out.
        initLoadableContainer();
        onStartRequest();
    }

    private void openAlbum(Album album) {
        Intent intent = new Intent(this, PlayVideoActivity.class)
                .putExtra("album_id", album.getAlbum_id())
                .putExtra("album_name", album.getName())
                .putExtra("blur_url", album.getImage());
        // Only the root category 999999 passes category_id, as the text "999999".
        if (album.getRoot_category_id() == 999999) {
            intent.putExtra("category_id", "" + album.getRoot_category_id());
        }
        startActivity(intent);
    }

    @Override
    public void onStartRequest() {
        super.onStartRequest();
        ApiRequest request = new ApiRequest(0, 2, "data", JSONObject.class);
        request.load(ApiConfig.BASE_URL + "v1/home/index");
        // The answer comes back to this activity's onSucess.
        ApiClient.getInstance().requestGet(this, request, this);
    }

    @Override
    public void onSucess(ApiRequest request, Object data) {
        super.onSucess(request, data);
        JSONObject home = (JSONObject) data;
        // Clearing first makes a reload replace the rows instead of adding to them. The header is
        // read from the whole object and the categories from its "category" array.
        rows.clear();
        rows.add(home.toJavaObject(HeaderData.class));
        rows.addAll(home.getJSONArray("category").toJavaList(Category.class));
        adapter.updateItems(rows);
    }

    @Event({R.id.id_search, R.id.id_user})
    private void onClickEvent(View view) {
        // Only the search and user views are wired to this handler, so any other view opens the
        // settings screen.
        if (view.getId() == R.id.id_search) {
            startActivity(new Intent(this, SearchActivity.class));
        } else {
            startActivity(new Intent(this, UserSettingActivity.class));
        }
    }
}
