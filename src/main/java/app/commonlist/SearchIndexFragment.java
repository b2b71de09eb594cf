/*
 * Builds the search landing screen: a horizontally scrolling two-row grid whose first cell is a
 * full-width header holding the search-history and hot-word lists, followed by recommended albums.
 * onCreate loads stored keywords newest first, and onActivityCreated registers a layout listener
 * that sizes grid items from the grid's height before it starts the index request. onSucess puts a
 * placeholder album at index 0 for the header and builds the grid adapter; binding that header row
 * is what creates the two nested keyword adapters. The history list, saveSearch and the delete
 * handlers all share searchKeywords, and each change to it is written through to the SearchHistory
 * table.
 */
package app.commonlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.ApiConfig;
import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;
import com.tellalia.txb.erge.data.remote.ApiClient;
import com.tellalia.txb.erge.data.remote.ApiRequest;
import com.tellalia.txb.erge.model.HotWord;
import com.tellalia.txb.erge.model.SearchHistory;
import com.tellalia.txb.erge.model.SearchIndexInfo;
import com.tellalia.txb.erge.model.home.Album;
import com.tellalia.txb.erge.view.activity.PlayVideoActivity;
import com.tellalia.txb.erge.view.activity.SearchActivity;
import app.adapter2.HomeAdapter;
import app.adapter2.ItemViewHolder;
import app.db.DatabaseHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_search_index)
public class SearchIndexFragment extends BaseLoadFragment {

    @ViewInject(R.id.id_recyclerview_recommend)
    private RecyclerView recommendRecycler;
    private HomeAdapter albumAdapter;  //系列栏目
    /**
     * Created only when the header row is bound, so it stays null until the grid has shown
     * position 0; saveSearch checks for that.
     */
    private HomeAdapter historyAdapter;
    private HomeAdapter hotWordAdapter;
    private ApiRequest request;
    private Context context;
    /**
     * Set once by the layout listener in initImageOptions and read when grid cells are sized and
     * measured.
     */
    private int itemWidth, itemHeight;
    private ImageOptions imageOptions;
    /**
     * Found inside the header row's view by initHolderViews, then given an adapter by bindHolder.
     */
    private RecyclerView historyRecycler;
    /**
     * Kept newest first: index 0 is the most recent search. It backs the history adapter and
     * mirrors the rows of the SearchHistory table.
     */
    private List<String> searchKeywords = new ArrayList<>();
    private List<HotWord> hotWords = new ArrayList<>();
    private RecyclerView hotWordRecycler;
    /**
     * Index 0 is a blank Album that stands in for the header row, so album indexes line up with
     * grid positions.
     */
    private List<Album> albums = new ArrayList<>();


    /**
     * Attaches an empty argument bundle; the fragment reads no arguments.
     */
    public static SearchIndexFragment newInstance() {
        Bundle args = new Bundle();
        SearchIndexFragment fragment = new SearchIndexFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        try {
            // Sorting by DATE with the descending flag set puts the newest keyword first, matching
            // the order saveSearch keeps. A database error leaves the list empty.
            List<SearchHistory> histories = DatabaseHolder.getInstance().getDb()
                    .selector(SearchHistory.class).orderBy(SearchHistory.DATE, true).findAll();
            if (histories != null) {
                for (SearchHistory history : histories) {
                    searchKeywords.add(history.getKeyword());
                }
            }

        } catch (DbException e) {
        }


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // xUtils inflates the layout named in @ContentView and fills the @ViewInject fields, so
        // recommendRecycler is usable from here on.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This only registers a listener; the sizes are filled in later, after the grid's first
        // layout pass.
        initImageOptions();
        setLoading(true);
    }

    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
        // Every call issues the request, whatever the flag. The response comes back to this
        // fragment's onSucess, onNoData or onFail.
        ApiClient.getInstance().requestGet(context, getRequest(), this);
    }

    private void initImageOptions() {
        ViewTreeObserver vto = recommendRecycler.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself, so the sizes are computed once and later
                        // layouts don't change them.
                        recommendRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Two rows share the grid height after subtracting two 10dp margins. For a
                        // 500px grid where 10dp is 30px: (500 - 60) / 2 = 220 high, 220 * 9 / 5 =
                        // 396 wide, and images are decoded at 40%, giving 158 x 88.
                        itemHeight = (recommendRecycler.getHeight() - DensityUtil.dip2px(10) * 2) / 2;
                        itemWidth = itemHeight * 9 / 5;
                        Log.e("fuck", "SearchIndexFragment width*height=" + itemWidth + ",height=" + itemHeight);
                        imageOptions = new ImageOptions.Builder()
                                .setSize((int) (itemWidth * 0.4), (int) (itemHeight * 0.4))
                                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                .setLoadingDrawableId(R.mipmap.video_default)
                                .setFailureDrawableId(R.mipmap.video_default)
                                .build();
                    }
                });
    }

    private void setupRecommendList() {
        // Two spans laid out horizontally means two rows that scroll sideways, with items filling
        // each column top to bottom.
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 2, LinearLayoutManager.HORIZONTAL, false);
        albumAdapter = new HomeAdapter<Album>(context, albums, R.layout.item_recyclerview_search_index) {
            @Override
            public void onItemClick(View view, int position) {
                super.onItemClick(view, position);
                // This is the delete-all icon in the header. It empties the history list, shows
                // the no-keyword text if the header is on screen, and clears the table.
                if (view.getId() == R.id.id_header_delete_all) {
                    searchKeywords.clear();
                    historyAdapter.updateItems(searchKeywords);
                    ItemViewHolder header = findHolder(null);
                    if (header != null) {
                        header.subtitleText.setVisibility(View.VISIBLE);
                        header.imageView.setVisibility(View.GONE);
                    }
                    try {
                        DatabaseHolder.getInstance().getDb().delete(SearchHistory.class);
                    } catch (DbException e) {
                    }
                } else {
                    // Position 0 is the header placeholder while the alternative layout is set, so
                    // only album cells open the player.
                    if (!albumAdapter.hasAltLayout() || position != 0) {

                        Intent intent = new Intent(getContext(), PlayVideoActivity.class);
                        Album album = albums.get(position);
                        intent.putExtra("album_id", album.getAlbum_id());
                        intent.putExtra("album_name", album.getName());
                        intent.putExtra("blur_url", album.getImage());
                        // Only albums whose root category equals 999999 also pass that id, as a
                        // string, to the player.
                        if (album.getRoot_category_id() == 999999) {
                            intent.putExtra("category_id", "" + album.getRoot_category_id());
                        }
                        startActivity(intent);
                    }

                }
            }

            @Override
            public void bindClickListener(ItemViewHolder holder, int position, View.OnClickListener listener) {
                super.bindClickListener(holder, position, listener);
                initHolderViews(holder, position, listener);
            }

            @Override
            public void onItemLayout(ItemViewHolder holder, int position, int highlightPosition) {
                super.onItemLayout(holder, position, highlightPosition);
                bindHolder(holder, position, highlightPosition);
            }
        };

        // Gives position 0 its own header layout; the click, bind and span code all treat position
        // 0 as that header.
        albumAdapter.setAltLayoutRes(R.layout.layout_recyclerview_header_search);

        albumAdapter.setRecyclerView(recommendRecycler);
        // Uses itemWidth and itemHeight, so the result depends on the layout listener having run
        // before the response arrived.
        albumAdapter.measureImage(900, 500, itemWidth, itemHeight);
        recommendRecycler.setLayoutManager(layoutManager);
        // Turning off focus in touch mode before requesting focus lets the grid take focus without
        // holding touch-mode focus.
        recommendRecycler.setFocusableInTouchMode(false);
        recommendRecycler.requestFocus();
        recommendRecycler.setAdapter(albumAdapter);

        // the header row spans the whole grid
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    private void initHolderViews(ItemViewHolder holder, int position, View.OnClickListener listener) {
        // For the header, this keeps the two nested recyclers in fields for bindHolder.
        // subtitleText becomes the no-keyword text and imageView the delete-all icon, whose clicks
        // go through onItemClick.
        if (position == 0) {
            holder.imageContainer = holder.itemView.findViewById(R.id.id_root_layout);
            historyRecycler = holder.imageContainer.findViewById(R.id.id_recyclerview_history);
            hotWordRecycler = holder.imageContainer.findViewById(R.id.id_recyclerview_hotward);
            holder.subtitleText = holder.itemView.findViewById(R.id.id_no_keyword_text);
            holder.imageView = holder.itemView.findViewById(R.id.id_header_delete_all);
            holder.imageView.setOnClickListener(listener);
        } else {
            holder.titleText = holder.itemView.findViewById(R.id.id_item_text);
            holder.imageView = holder.itemView.findViewById(R.id.id_item_image);
            holder.imageContainer = holder.itemView.findViewById(R.id.id_title_iv);
            holder.itemView.setOnClickListener(listener);
            // The image's parent RelativeLayout is forced to itemWidth by itemHeight, so every
            // album cell takes the size derived from the grid height.
            RelativeLayout picLayout = (RelativeLayout) holder.imageView.getParent();
            picLayout.getLayoutParams().height = itemHeight;
            picLayout.getLayoutParams().width = itemWidth;
        }
    }

    public void saveSearch(String keyword) {
        if (keyword.length() == 0) {
            return;
        }
        // The keyword is set only for a new entry. Leaving it null marks the row as existing, and
        // the save step below then updates only its date.
        SearchHistory history = new SearchHistory();
        history.setDate(System.currentTimeMillis());

        // a keyword already stored only gets its date refreshed
        if (searchKeywords.remove(keyword)) {
            // Either way the keyword ends up at index 0, so a repeated search moves to the top
            // instead of appearing twice.
            searchKeywords.add(0, keyword);
        } else {
            searchKeywords.add(0, keyword);
            history.setKeyword(keyword);
        }
        // Before the header is bound there is no adapter, but the list and the database are still
        // updated, so the header shows the keyword once it binds.
        if (historyAdapter != null) {
            historyAdapter.updateItems(searchKeywords);

            ItemViewHolder header = findHolder(null);
            if (header != null) {
                header.subtitleText.setVisibility(View.GONE);
                header.imageView.setVisibility(View.VISIBLE);
            }
        }
        try {
            // For a new keyword "cat" the row carries the keyword and saveOrUpdate stores it. If
            // "cat" was already listed, the keyword is null, so only DATE is rewritten on rows
            // WHERE KEYWORD = "cat".
            if (history.getKeyword() != null && history.getKeyword().length() > 0) {
                DatabaseHolder.getInstance().getDb().saveOrUpdate(history);
            } else {
                DatabaseHolder.getInstance().getDb().update(SearchHistory.class, WhereBuilder.b(SearchHistory.KEYWORD, "=", keyword),
                        new KeyValue(SearchHistory.DATE, history.getDate()));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds both keyword lists. isHotWord picks the backing list (hotWords or searchKeywords) and
     * whether each row's delete icon is shown and clickable.
     */
    private HomeAdapter setupKeywordList(final RecyclerView recycler, final boolean isHotWord) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        HomeAdapter adapter = new HomeAdapter(context, isHotWord ? hotWords : searchKeywords, R.layout.item_recyclerview_search_history_hotward) {
            @Override
            public void onItemClick(View view, int position) {
                super.onItemClick(view, position);
                // Only history rows wire their icon, so this branch always acts on searchKeywords
                // and the history adapter.
                if (view.getId() == R.id.id_item_image) {

                    // Removes the entry by position from the shared list, refreshes the view, and
                    // deletes every stored row with that keyword. If that was the last one, the
                    // header goes back to its no-keyword text.
                    String keyword = searchKeywords.remove(position);
                    historyAdapter.updateItems(searchKeywords);
                    if (searchKeywords.size() == 0) {
                        ItemViewHolder header = findHolder(null);
                        if (header != null) {
                            header.subtitleText.setVisibility(View.VISIBLE);
                            header.imageView.setVisibility(View.GONE);

                        }
                    }
                    try {
                        DatabaseHolder.getInstance().getDb().delete(SearchHistory.class, WhereBuilder.b(SearchHistory.KEYWORD, "=", keyword));
                    } catch (DbException e) {

                    }
                } else {
                    // The search uses the row's displayed text, trimmed, and expects the host
                    // activity to be a SearchActivity.
                    ItemViewHolder holder = (ItemViewHolder) recycler.getChildViewHolder(view);
                    String keyWord = holder.titleText.getText().toString().trim();
                    ((SearchActivity) getActivity()).searchFor(keyWord);
                }
            }

            @Override
            public void bindClickListener(ItemViewHolder holder, int position, View.OnClickListener listener) {
                super.bindClickListener(holder, position, listener);
                holder.titleText = holder.itemView.findViewById(R.id.id_item_text);
                holder.imageView = holder.itemView.findViewById(R.id.id_item_image);
                // Hot-word rows leave their icon without a listener, which matches it being hidden
                // when the row is laid out.
                if (!isHotWord) {
                    holder.imageView.setOnClickListener(listener);
                }
                holder.itemView.setOnClickListener(listener);
            }

            @Override
            public void onItemLayout(ItemViewHolder holder, int position, int highlightPosition) {
                super.onItemLayout(holder, position, highlightPosition);
                if (isHotWord) {
                    holder.titleText.setText(hotWords.get(position).getKeyword());
                    holder.imageView.setVisibility(View.GONE);
                } else {
                    holder.titleText.setText(searchKeywords.get(position));
                    holder.imageView.setVisibility(View.VISIBLE);
                }
            }

        };

        // Sets the adapter's recycler; this fragment's findHolder uses the grid's own recycler,
        // not this one.
        adapter.setRecyclerView(recycler);

        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);

        return adapter;
    }


    private void bindHolder(ItemViewHolder holder, int position, int highlightPosition) {
        if (position == 0) {
            // Both keyword adapters are rebuilt every time the header is bound, so a recycled or
            // rebound header gets fresh adapters on its current nested recyclers.
            historyAdapter = setupKeywordList(historyRecycler, false);
            hotWordAdapter = setupKeywordList(hotWordRecycler, true);
            holder.imageView.setVisibility(searchKeywords.size() == 0 ? View.GONE : View.VISIBLE);
            holder.subtitleText.setVisibility(searchKeywords.size() == 0 ? View.VISIBLE : View.GONE);
        } else {
            Album album = albums.get(position);
            // The container with id id_title_iv is shown only on position 1, the first real album,
            // and hidden on all the others.
            holder.imageContainer.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            holder.titleText.setText(album.getName());

            // The application flag chooses the loader: Glide through the adapter's sized loading,
            // otherwise xUtils with imageOptions from the layout pass.
            if (TxbappApplication.getInstance().useGlide) {
                albumAdapter.loadSizedImage(holder.imageView, album.getImage());
            } else
                x.image().bind(holder.imageView, album.getImage(), imageOptions);
            ImageView vipLogo = holder.itemView.findViewById(R.id.id_player_item_vip_logo);
            if (album.getRoot_category_id() == 999999) {
                vipLogo.setImageResource(R.mipmap.player_vip_item_logo);
                vipLogo.setVisibility(View.VISIBLE);
            } else vipLogo.setVisibility(View.GONE);
        }
    }


    private ApiRequest getRequest() {
        if (request == null) {
            // The request is created and its URL loaded only once; later loads reuse it and only
            // call applySignature again.
            request = new ApiRequest(0, 0, "data", SearchIndexInfo.class);
            request.load(ApiConfig.BASE_URL + "v1/search/index");
        } else request.applySignature(false);
        return request;
    }


    @Override
    public void onSucess(ApiRequest request, Object result) {
        super.onSucess(request, result);
        // The request was built with the "data" key and SearchIndexInfo class, so the result
        // arrives as that type.
        SearchIndexInfo data = (SearchIndexInfo) result;
        // placeholder item for the header row
        albums.add(new Album());
        albums.addAll(data.getRecommend());
        hotWords.addAll(data.getHot());
        // The grid adapter is created only after albums holds the placeholder and the
        // recommendations, so it never binds an empty list.
        showContent();
    }

    @Override
    public void onNoData(ApiRequest request) {
        super.onNoData(request);
    }

    @Override
    public void onFail(ApiRequest request, String errormsg) {
        super.onFail(request, errormsg);
    }

    private void showContent() {
        setupRecommendList();
    }


    // with a null view, looks up the holder of the header row if it is on screen
    private ItemViewHolder findHolder(View v) {
        ItemViewHolder holder = null;
        if (v == null) {
            GridLayoutManager layoutManager = (GridLayoutManager) recommendRecycler.getLayoutManager();
            if (layoutManager != null) {
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // The header is adapter position 0, so its child index is 0 minus the first
                // visible position. If position 0 is visible the index is 0; if the first visible
                // item is 3, the index is -3 and getChildAt returns null, so no holder is found.
                int itemIndex = 0 - firstVisibleItemPosition;
                View itemView = recommendRecycler.getChildAt(itemIndex);
                if (itemView != null) {
                    holder = (ItemViewHolder) recommendRecycler.getChildViewHolder(itemView);
                }
            }
        } else {
            holder = (ItemViewHolder) recommendRecycler.getChildViewHolder(v);
        }
        return holder;
    }
}
