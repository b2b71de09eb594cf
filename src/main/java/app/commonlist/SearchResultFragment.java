/*
 * Shows search results for the keyword held by the hosting SearchActivity in a two-row horizontal
 * grid, switching between video and audio results. After the view is set up, a one-time layout
 * listener sizes the items from the list's height. refresh() builds or updates one cached
 * ApiRequest and starts a GET with this fragment as the callback. The success callback refills
 * separate album and video lists and hands their concatenation, albums first, to the adapter. The
 * loading flag runs from refresh() to the end of the request and blocks switching media type
 * meanwhile.
 */
package app.commonlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.ApiConfig;
import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;
import com.tellalia.txb.erge.model.MyUserInfo;
import com.tellalia.txb.erge.model.SearchResult;
import com.tellalia.txb.erge.model.VideoItem;
import com.tellalia.txb.erge.model.home.Album;
import com.tellalia.txb.erge.data.remote.ApiClient;
import com.tellalia.txb.erge.data.remote.ApiRequest;
import com.tellalia.txb.erge.util.SoundPoolUtil;
import com.tellalia.txb.erge.view.activity.PlayAudioActivity;
import com.tellalia.txb.erge.view.activity.PlayVideoActivity;
import com.tellalia.txb.erge.view.activity.PlayVideoVipGuard;
import com.tellalia.txb.erge.view.activity.SearchActivity;
import app.adapter2.HomeAdapter;
import app.adapter2.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_search_result)
public class SearchResultFragment extends BaseLoadFragment {

    /**
     * Query parameter name for the search keyword; the value is always read from
     * SearchActivity.keyword, never from the fragment arguments.
     */
    public static final String KEYWORD_KEY = "keyword";
    private static final String TYPE_KEY = "type";
    private static final String VIDEO_VALUE = "video";
    private static final String AUDIO_VALUE = "audio";

    @ViewInject(R.id.id_recyclerview)
    private RecyclerView recyclerView;

    @ViewInject(R.id.id_image)
    private ImageView videoTypeImage;

    @ViewInject(R.id.id_image_audio)
    private ImageView audioTypeImage;

    @ViewInject(R.id.id_empty_layout)
    private LinearLayout emptyLayout;

    private ImageOptions videoImageOptions, audioImageOptions;

    /**
     * Pixel sizes set once in the global layout callback; they stay 0 until the RecyclerView has
     * been laid out.
     */
    private int itemWidth, itemHeight;

    /**
     * Also selects the result lists, the play activity, the VIP badge rules and the thumbnail
     * shape (889:500 for video, square for audio).
     */
    private int mediaType = 0;//视频 1. 音频

    /**
     * albums and videos hold the current results separately; items is albums followed by videos,
     * so a grid position below albums.size() is an album.
     */
    private List<Album> albums = new ArrayList<>();

    private List<VideoItem> videos = new ArrayList<>();

    /**
     * The adapter is built around this same list instance, so it is cleared and refilled in place,
     * never reassigned.
     */
    private List<Object> items = new ArrayList<>();

    private HomeAdapter<Object> adapter;

    /**
     * Created once by buildRequest and afterwards changed in place by refresh().
     */
    private ApiRequest request;

    private Context context;

    private String defaultTitle = "我的搜索";

    private String failureMessage = "数据检索失败！";

    /**
     * Set when refresh() starts a request and cleared by onSucess, onNetworkError and onFinished;
     * while true, refresh() does not send again and the media buttons do nothing.
     */
    private boolean loading = false;

    /**
     * The bundle is empty.
     */
    public static SearchResultFragment newInstance() {

        Bundle args = new Bundle();
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Cached for the adapter, the API call, the VIP guard and the click sound.
        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflates the layout named in @ContentView and injects the annotated views.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The adapter must exist before the layout listener fires, because that listener calls
        // adapter.measureImage.
        setupRecyclerView();

        calculateLayout();
    }

    private void calculateLayout() {

        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Removed at once so the sizes are computed only for the first layout.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // two rows fill the list height; video thumbnails are 889:500
                itemHeight = (recyclerView.getHeight() - DensityUtil.dip2px(10)) / 2;

                // Multiplying before dividing keeps integer precision: at density 3 (10dp = 30px)
                // a 1030px list gives itemHeight (1030 - 30) / 2 = 500 and itemWidth 500 * 889 /
                // 500 = 889.
                itemWidth = itemHeight * 889 / 500;

                // xUtils decodes at half the display size, 444x250 for the example above, with a
                // placeholder on load and on failure.
                videoImageOptions = new ImageOptions.Builder().setSize((int) (itemWidth * 0.5), (int) (itemHeight * 0.5))
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP).setLoadingDrawableId(R.mipmap.video_default)
                        .setFailureDrawableId(R.mipmap.video_default).build();

                // Audio thumbnails are square, so both sides come from itemHeight (250x250 in the
                // example).
                audioImageOptions = new ImageOptions.Builder().setSize((int) (itemHeight * 0.5), (int) (itemHeight * 0.5))
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP).setLoadingDrawableId(R.mipmap.audio_default)
                        .setFailureDrawableId(R.mipmap.audio_default).build();

                // Gives the adapter the source ratio (889:500 or 500:500) and the box to fill;
                // onClickEvent repeats this call whenever mediaType changes.
                adapter.measureImage(mediaType == 0 ? 889 : 500, 500, mediaType == 0 ? itemWidth : itemHeight,
                        itemHeight);
            }
        });
    }

    /**
     * Creates the request only on the first call; later calls return the cached request without
     * touching its parameters, which refresh() updates instead.
     */
    private ApiRequest buildRequest() {

        if (request == null) {

            try {

                request = new ApiRequest(0, 0, "data", SearchResult.class);
                // The type and keyword are read at build time, so the first search uses whichever
                // media type is selected then.
                request.getQueryParams().put(TYPE_KEY, mediaType == 0 ? VIDEO_VALUE : AUDIO_VALUE);
                request.getQueryParams().put(KEYWORD_KEY, ((SearchActivity) (getActivity())).keyword);

                MyUserInfo.DataBean userInfo = TxbappApplication.getInstance().userInfo;
                // Credentials are added only when a user is logged in; otherwise the search is
                // sent without them.
                if (userInfo != null) {
                    request.getQueryParams().put("user_id", userInfo.getUser_id() + "");
                    request.getQueryParams().put("user_token", userInfo.getUser_token());
                }

                request.load(ApiConfig.BASE_URL + "v2/search/search");

            } catch (Exception e) {
            }
        }

        return request;
    }

    /**
     * On later calls the keyword and type are rewritten in the cached request, the list is emptied
     * at once so old results disappear, and a new request is sent unless one is already running.
     */
    public void refresh() {

        if (request == null) {

            request = buildRequest();

        } else {

            try {

                // Removing before adding keeps a single value per name, since
                // addQueryStringParameter appends.
                request.getRequestParams().removeParameter(KEYWORD_KEY);
                request.getRequestParams().removeParameter(TYPE_KEY);
                request.getRequestParams().addQueryStringParameter(TYPE_KEY,
                        mediaType == 0 ? VIDEO_VALUE : AUDIO_VALUE);

                String keyword = ((SearchActivity) (getActivity())).keyword;
                request.getRequestParams().addQueryStringParameter(KEYWORD_KEY, keyword);

                // The queryParams map is kept in step with the RequestParams before applySignature
                // is called.
                request.getQueryParams().put(TYPE_KEY, mediaType == 0 ? VIDEO_VALUE : AUDIO_VALUE);
                request.getQueryParams().put(KEYWORD_KEY, keyword);

                request.applySignature(false);

            } catch (Exception e) {
            }
        }

        // adapter is null only before onActivityCreated has run setupRecyclerView.
        if (adapter != null) {

            items.clear();
            adapter.updateItems(items);
        }

        // A second refresh() during a load only rewrites the parameters and clears the list; the
        // running request still delivers its results.
        if (!loading) {

            loading = true;

            if (emptyLayout != null)
                emptyLayout.setVisibility(View.GONE);

            // The overridden setLoading is what actually sends the request.
            setLoading(true);
        }
    }

    /**
     * Relies on request being non-null, which holds when it is reached through refresh().
     */
    @Override
    public void setLoading(boolean refresh) {

        super.setLoading(refresh);
        ApiClient.getInstance().requestGet(context, request, this);
    }

    private void setupRecyclerView() {

        // With HORIZONTAL orientation the span count 2 means two rows that scroll sideways.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false);

        adapter = new HomeAdapter<Object>(context, items, R.layout.item_recyclerview_search_result) {

            // Created lazily, the first time a locked video is clicked.
            private PlayVideoVipGuard vipGuard;

            @Override
            public void onItemClick(View itemView, int index) {

                super.onItemClick(itemView, index);
                final Object item = items.get(index);

                Intent intent = new Intent(getContext(),
                        mediaType == 0 ? PlayVideoActivity.class : PlayAudioActivity.class);

                if (item instanceof Album) {

                    // albums.get(index) matches the clicked item because albums fill the first
                    // albums.size() positions of items.
                    Album album = albums.get(index);
                    intent.putExtra("album_id", album.getAlbum_id());
                    intent.putExtra("album_name", album.getName());
                    intent.putExtra("blur_url", album.getImage());

                    // category_id is sent as a string, and only for video albums whose root
                    // category is 999999.
                    if (mediaType == 0 && album.getRoot_category_id() == 999999) {

                        intent.putExtra("category_id", album.getRoot_category_id() + "");
                    }

                } else if (item instanceof VideoItem) {

                    VideoItem videoItem = (VideoItem) item;
                    // For VIP videos that are not free, the click is dropped with no activity
                    // started when the guard refuses playback.
                    if (mediaType == 0 && videoItem.isVipVideo() && !videoItem.isFreeVipVideo()) {

                        if (vipGuard == null) vipGuard = new PlayVideoVipGuard(context);
                        if (!vipGuard.canPlayVideo()) return;
                    }
                    // The player receives the whole video list and a position relative to it: with
                    // 3 albums, grid index 5 gives currentIndex 2; the blur image always comes
                    // from the first video.
                    intent.putExtra("videoItemList", (ArrayList) videos);
                    intent.putExtra("currentIndex", index - albums.size());
                    intent.putExtra("album_name", defaultTitle);
                    intent.putExtra("blur_url", videos.get(0).getImage());
                }

                startActivity(intent);
            }

            @Override
            public void bindClickListener(ItemViewHolder holder, int position, View.OnClickListener clickListener) {

                super.bindClickListener(holder, position, clickListener);
                // Besides the click listener, this caches the item views on the holder and sets
                // the image container height.
                bindItemClick(holder, position, clickListener);
            }

            @Override
            public void onItemLayout(ItemViewHolder holder, int position, int highlightPosition) {

                super.onItemLayout(holder, position, highlightPosition);

                // Title and image are bound first; the badge below is always set visible or hidden
                // because holders are recycled.
                bindItemData(holder, position, highlightPosition);

                final Object item = items.get(position);

                if (item instanceof VideoItem) {

                    VideoItem videoItem = (VideoItem) item;

                    // Videos show a badge only in video mode and only in root category 999999,
                    // choosing the free or the VIP logo.
                    if (mediaType == 0 && videoItem.getRoot_category_id() == 999999) {

                        ImageView imageView = holder.itemView.findViewById(R.id.id_player_item_vip_logo);
                        imageView.setImageResource(videoItem.isFreeVipVideo() ?
                                R.mipmap.player_free_item_logo : R.mipmap.player_vip_item_logo);
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        holder.itemView.findViewById(R.id.id_player_item_vip_logo).setVisibility(View.GONE);
                    }
                } else if (item instanceof Album) {

                    ImageView imageView = holder.itemView.findViewById(R.id.id_player_item_vip_logo);
                    Album album = (Album) item;
                    // Albums in root category 999999 get the VIP logo whatever the media type.
                    if (album.getRoot_category_id() == 999999) {

                        imageView.setImageResource(R.mipmap.player_vip_item_logo);
                        imageView.setVisibility(View.VISIBLE);
                    } else {

                        imageView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void updateItems(List items) {

                super.updateItems(items);
            }
        };
        adapter.setRecyclerView(recyclerView);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void bindItemClick(ItemViewHolder holder, int position, View.OnClickListener clickListener) {

        // Later binds read these holder fields, so they must be filled before bindItemData runs.
        holder.titleText = holder.itemView.findViewById(R.id.id_item_text);
        holder.imageView = holder.itemView.findViewById(R.id.id_item_image);
        holder.imageContainer = holder.itemView.findViewById(R.id.id_album_text_ly);

        holder.itemView.setOnClickListener(clickListener);

        RelativeLayout parent = (RelativeLayout) holder.imageView.getParent();
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        // Only the height is fixed here; the width depends on mediaType and is set on every bind
        // in bindItemData.
        layoutParams.height = itemHeight;
    }

    private void bindItemData(ItemViewHolder holder, int position, int highlightPosition) {

        // An item of neither type keeps an empty title and URL.
        String title = "", url = "";

        final Object item = items.get(position);

        if (item instanceof Album) {

            Album album = (Album) item;
            title = album.getName();
            url = album.getImage();
            // The album overlay container is shown for albums and hidden for single videos.
            holder.imageContainer.setVisibility(View.VISIBLE);

        } else if (item instanceof VideoItem) {

            VideoItem videoItem = (VideoItem) item;
            title = videoItem.getName();
            url = videoItem.getImage();
            holder.imageContainer.setVisibility(View.GONE);
        }

        RelativeLayout parent = (RelativeLayout) holder.imageView.getParent();
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        // Videos use the wide 889:500 box, audio the square itemHeight box.
        layoutParams.width = mediaType == 0 ? itemWidth : itemHeight;

        holder.titleText.setText(title);

        // With useGlide the adapter's sized loader is used. Otherwise xUtils loads the image with
        // the options built at layout time.
        if (TxbappApplication.getInstance().useGlide) {

            loadImage(holder.imageView, url, mediaType == 0 ? itemWidth : itemHeight, itemHeight);

        } else {

            x.image().bind(holder.imageView, url, mediaType == 0 ? videoImageOptions : audioImageOptions);
        }
    }

    private void loadImage(ImageView imageView, String url, int width, int height) {
        adapter.loadSizedImage(imageView, url);
    }

    /**
     * Rebuilds all three lists from the response and lets the empty-status view appear when
     * nothing came back.
     */
    @Override
    public void onSucess(ApiRequest request, Object obj) {

        super.onSucess(request, obj);

        if (emptyLayout != null) emptyLayout.setVisibility(View.GONE);
        loading = false;

        SearchResult result = (SearchResult) obj;
        items.clear();
        albums.clear();
        videos.clear();
        // mediaType picks between the video and audio halves of the same SearchResult.
        albums.addAll(mediaType == 0 ? result.getVideo_album() : result.getAudio_album());
        videos.addAll(mediaType == 0 ? result.getVideo() : result.getAudio());
        // Albums are added before videos, the order that onItemClick's index arithmetic needs.
        items.addAll(albums);
        items.addAll(videos);
        adapter.updateItems(items);

        // The adapter has already been given the empty list, so the grid is blank behind the
        // message.
        if (items.size() == 0) {

            showStatus(1);
        }
    }

    @Override
    public void onNoData(ApiRequest request) {

        super.onNoData(request);
        // An empty response shows the same "no results" message as an empty result list.
        showStatus(1);
    }

    @Override
    public void onFail(ApiRequest request, String result) {

        super.onFail(request, result);
        // Code 2 selects the search-failed message.
        showStatus(2);
    }

    @Override
    public void onNetworkError(ApiRequest request) {

        super.onNetworkError(request);
        // Code 3 selects the no-network message.
        loading = false;
        showStatus(3);
    }

    @Override
    public void onFinished() {

        super.onFinished();
        // Clears loading at the end of a request, which onFail and onNoData do not do themselves.
        loading = false;
    }

    /**
     * Codes: 1 no results, 2 failure (both formatted with the keyword and the media word), 3 no
     * network; any other code leaves the text empty.
     */
    private void showStatus(int type) {

        String tips = "";
        // getString needs the fragment to be attached, so a detached fragment falls back to
        // failureMessage.
        if (isAdded()) {

            if (type == 2) {

                tips = String.format(getString(R.string.str_no_data_search_fail),
                        ((SearchActivity) (getActivity())).keyword, mediaType == 0 ? "视频" : "音频");

            } else if (type == 1) {

                tips = String.format(getString(R.string.str_no_data_search),
                        ((SearchActivity) (getActivity())).keyword, mediaType == 0 ? "视频" : "音频");

            } else if (type == 3) {

                tips = getString(R.string.no_network_search_result);
            }
        } else {

            tips = failureMessage;
        }

        if (emptyLayout != null) {

            emptyLayout.setVisibility(View.VISIBLE);
            // The message goes into the second child of the empty layout.
            TextView tipText = (TextView) emptyLayout.getChildAt(1);
            tipText.setText(tips);
        }
    }

    /**
     * xUtils routes clicks on the two media-type buttons here.
     */
    @Event({R.id.id_video_btn_ly, R.id.id_audio_btn_ly})
    private void onClickEvent(View v) {

        // The sound plays even when the click is ignored because a load is running.
        SoundPoolUtil.getInstance().playSoundEffect(context);

        switch (v.getId()) {

            case R.id.id_video_btn_ly:

                // Switching swaps the selected background, sets the new type, resizes the
                // adapter's image box and searches again; it is skipped while loading.
                if (!loading) {

                    videoTypeImage.setImageResource(R.mipmap.search_type_bg_new);
                    audioTypeImage.setImageResource(R.mipmap.search_type_bg_new_noselect);
                    mediaType = 0;
                    adapter.measureImage(mediaType == 0 ? 889 : 500, 500, mediaType == 0 ? itemWidth : itemHeight,
                            itemHeight);
                    refresh();
                }
                break;

            case R.id.id_audio_btn_ly:

                if (!loading) {

                    videoTypeImage.setImageResource(R.mipmap.search_type_bg_new_noselect);
                    audioTypeImage.setImageResource(R.mipmap.search_type_bg_new);
                    mediaType = 1;
                    adapter.measureImage(mediaType == 0 ? 889 : 500, 500, mediaType == 0 ? itemWidth : itemHeight,
                            itemHeight);
                    refresh();
                }
                break;
        }
    }
}
