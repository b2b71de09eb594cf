/*
 * Shows one category of a user's collected, played or downloaded videos (babyType 0) or audio (any
 * other babyType) in a horizontally scrolling two-row grid, filled from a server list request.
 * Edit mode, select-all, cancel and delete are driven by VideoGroup messages on the EventBus. A
 * delete removes the selected items locally, asks the server to delete them (except for the
 * "download" type), and broadcasts a "delete_match" message so sibling fragments of the same
 * babyType drop the same items. Item sizes are computed once from the root layout's first measured
 * height, and the adapter's bind hooks read them.
 */
package app.commonlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.HomeAdapter;
import app.adapter2.ItemViewHolder;
import app.config.ApiConfig;
import app.event.VideoGroup;

import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;
import com.tellalia.txb.erge.data.remote.ApiClient;
import com.tellalia.txb.erge.data.remote.ApiRequest;
import com.tellalia.txb.erge.model.MyUserInfo;
import com.tellalia.txb.erge.model.VideoItem;
import com.tellalia.txb.erge.model.home.Category;
import com.tellalia.txb.erge.util.DeviceUtils;
import com.tellalia.txb.erge.view.activity.BaseActivity;
import com.tellalia.txb.erge.view.activity.PlayAudioActivity;
import com.tellalia.txb.erge.view.activity.PlayVideoActivity;
import com.tellalia.txb.erge.view.activity.PlayVideoVipGuard;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The list in videoItems is shared with the adapter, so every change to it is followed by
 * adapter.updateItems. The selection and edit flags are changed only from the EventBus handler and
 * from item clicks.
 */
@ContentView(R.layout.fragment_commom_sub)
public class CommonSubFragment extends BaseLoadFragment {
    /**
     * Joins ids in the delete request's "videos" and "categorys" parameters.
     */
    private static final String SEPARATOR = ",";
    @ViewInject(R.id.id_root_layout)
    private FrameLayout rootLayout;
    @ViewInject(R.id.id_tip_layout)
    private LinearLayout tipLayout;
    @ViewInject(R.id.id_recyclerview)
    private RecyclerView recyclerView;
    private Context context;

    private ApiRequest videoRequest;
    private HomeAdapter<VideoItem> adapter;
    private List<VideoItem> videoItems = new ArrayList<>();
    /**
     * The id "全部" is treated as the unfiltered list: no category_id is sent, and it acts as the
     * receiver or the source of the "clear all" case in delete_match.
     */
    private String categoryId;
    /**
     * Stays 0 until measureLayout's first layout pass, and is read by bindHolderView.
     */
    private int itemWidth;
    private int itemHeight;
    private ImageOptions imageOptions;
    /**
     * Names the content in the empty-data message for any category other than "全部"; setTypeName
     * replaces it.
     */
    private String typeName = "下载";
    private int babyType;
    private String commonType = "collect";
    /**
     * Keys are video ids, or audio ids when babyType is not 0, and values are the VideoItem. A
     * repeated id therefore keeps a single entry.
     */
    private SparseArray selectedItems = new SparseArray();
    /**
     * Flips on each select-all message, so two messages in a row first select everything and then
     * clear the selection.
     */
    private boolean allSelected = false;
    private boolean editMode = false;
    private String categoryName = "";

    /**
     * The category must be non-null. onCreate reads these four arguments back, so the fragment
     * must be created here.
     */
    public static CommonSubFragment newInstance(int babyType,Category category, String commonType) {
        CommonSubFragment fragment = new CommonSubFragment();
        Bundle args = new Bundle();
        args.putString("category_id", category.getCategory_id());
        args.putString("category_name", category.getAlias_name());
        args.putInt("babyType", babyType);
        args.putString("common_type", commonType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The listener removes itself on its first call, so sizes are computed once. For example, with
     * density 3 and a 600px root: (600 − 45·2 − 30)/2 = 240 high, and 240·889/500 = 426 wide.
     * Video image options are then 298×168 and audio 144×144.
     */
    private void measureLayout() {
        ViewTreeObserver vto = rootLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                ViewTreeObserver obs = rootLayout.getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);

                itemHeight = (rootLayout.getHeight() - DensityUtil.dip2px(15) * 2 - DensityUtil.dip2px(10))/2;
                itemWidth = itemHeight * 889 / 500;
                if (imageOptions == null) {
                    imageOptions = new ImageOptions.Builder().setSize((int) (babyType == 0?itemWidth * 0.7:itemHeight * 0.6), (int) (itemHeight * (babyType == 0?0.7:0.6)))
                            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                            .setLoadingDrawableId(babyType == 0?R.mipmap.video_default:R.mipmap.audio_default)
                            .setFailureDrawableId(babyType == 0?R.mipmap.video_default:R.mipmap.audio_default).build();
                }
                // Passes an 889:500 ratio for video or a square ratio for audio, together with the
                // cell size computed above.
                adapter.measureImage(babyType == 0?889:500, 500, babyType == 0?itemWidth:itemHeight, itemHeight);
            }
        });
    }


    /**
     * getArguments() is dereferenced directly, so the arguments from newInstance must be present.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        commonType = getArguments().getString("common_type");
        categoryId = getArguments().getString("category_id");
        categoryName = getArguments().getString("category_name");
        babyType = getArguments().getInt("babyType");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // xUtils inflates the @ContentView layout and fills the @ViewInject fields. These fields
        // are used from onActivityCreated on.
        return x.view().inject(this, inflater, container);
    }

    /**
     * The adapter must exist before measureLayout, because its listener calls
     * adapter.measureImage. The first request starts last.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecyclerView();
        measureLayout();
        setLoading(true);
    }

    /**
     * Each call hides the tip and sends the GET request again. The results come back to this
     * fragment's onSucess, onNoData, onFail or onNetworkError.
     */
    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);

        tipLayout.setVisibility(View.GONE);
        ApiClient.getInstance().requestGet(context, buildVideoListRequest(), this);
    }

    @Override
    public void initViews() {
        // The tag is the state that showEmptyState stored. A failure (2) or network tip (3)
        // retries the request on tap.
        tipLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // a tip left by an empty result (tag 1) does not reload on click
                if ((Integer) v.getTag() != 1) {
                    setLoading(true);
                }
            }
        });
    }


    private void setupRecyclerView() {
        // With HORIZONTAL orientation the span count of 2 is the number of rows, and the grid
        // scrolls sideways.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false);
        adapter = new HomeAdapter<VideoItem>(context, videoItems, R.layout.item_recyclerview_sub_commom) {
            // Created lazily, on the first click on a paid, non-free video, and kept for later
            // clicks.
            private PlayVideoVipGuard vipGuard;

            @Override
            public void bindClickListener(final ItemViewHolder holder, final int position, final View.OnClickListener listener) {
                super.bindClickListener(holder, position, listener);
                bindHolderView(holder, position, listener);
            }

            // In edit mode a tap toggles both the checkbox and the selection entry, keyed by the
            // same id that bindItem checks. Otherwise it opens the player with the whole list.
            @Override
            public void onItemClick(View v, int position) {
                super.onItemClick(v, position);
                VideoItem videoItem = videoItems.get(position);
                if (editMode) {
                    ItemViewHolder viewHolder = (ItemViewHolder) recyclerView.getChildViewHolder(v);
                    if (viewHolder.checkBox.isChecked()) {
                        viewHolder.checkBox.setChecked(false);
                        selectedItems.remove(babyType == 0?videoItem.getVideo_id():videoItem.getAudio_id());
                    } else {
                        viewHolder.checkBox.setChecked(true);
                        selectedItems.put(babyType == 0?videoItem.getVideo_id():videoItem.getAudio_id(), videoItem);
                    }
                } else {
                    if (babyType == 0) {
                        ((BaseActivity) getActivity()).stopAudioPlay();
                        if (videoItem.isVipVideo() && !videoItem.isFreeVipVideo()) {
                            if (vipGuard == null) {
                                vipGuard = new PlayVideoVipGuard(getActivity());
                            }
                            if (!vipGuard.canPlayVideo()) {
                                return;
                            }
                        }
                    }
                    Intent intent = new Intent(getContext(), babyType == 0?PlayVideoActivity.class:PlayAudioActivity.class);
                    // The cast holds because videoItems was created as an ArrayList. The player
                    // receives every item together with the tapped index.
                    intent.putExtra("videoItemList", (ArrayList) videoItems);
                    intent.putExtra("currentIndex", position);
                    // The album name is built as "<my collect or play history>-<categoryName>专题".
                    // Any type other than "collect", including "download", uses the play-history
                    // string.
                    intent.putExtra("album_name", new StringBuilder().append(context.getString(commonType.equals("collect")?R.string.str_my_collect:R.string.str_play_history)).append("-").append(categoryName).append("专题").toString());
                    // The first item's image is sent as the blur source. The list cannot be empty
                    // here, since an item was tapped.
                    intent.putExtra("blur_url", videoItems.get(0).getImage());
                    intent.putExtra("from_page", commonType);
                    startActivity(intent);
                }
            }

            @Override
            public void updateItems(List items) {
                super.updateItems(items);
            }

            @Override
            public void onItemLayout(ItemViewHolder viewHolder, int position, int highlightPosition) {
                super.onItemLayout(viewHolder, position, highlightPosition);
                CommonSubFragment.this.bindItem(viewHolder, position, highlightPosition);
            }
        };
        adapter.setRecyclerView(recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The view lookups are cached on the holder. The image container is sized itemWidth×itemHeight
     * for video, or a square of itemHeight for audio.
     */
    private void bindHolderView(ItemViewHolder holder, int position, View.OnClickListener listener) {
        holder.titleText = holder.itemView.findViewById(R.id.id_item_text);
        holder.imageView = holder.itemView.findViewById(R.id.id_item_image);
        holder.checkBox = holder.itemView.findViewById(R.id.id_checkbox);
        // Clicks go to the whole item view instead, which keeps the checkbox state under
        // onItemClick's control.
        holder.checkBox.setClickable(false);
        holder.itemView.setOnClickListener(listener);
        RelativeLayout layout = (RelativeLayout) holder.imageView.getParent();
        layout.getLayoutParams().height = itemHeight;
        layout.getLayoutParams().width = babyType == 0?itemWidth:itemHeight;
    }

    private void bindItem(ItemViewHolder viewHolder, int position, int highlightPosition) {
        VideoItem item = videoItems.get(position);
        // An app-wide flag chooses the loader. The xUtils path uses the imageOptions built in
        // measureLayout.
        if (TxbappApplication.getInstance().useGlide) {
            adapter.loadSizedImage(viewHolder.imageView, item.getImage());
        } else {
            x.image().bind(viewHolder.imageView, item.getImage(), imageOptions);
        }
        viewHolder.titleText.setText(item.getName());
        // Set on every bind, as the item at this position changes when items are deleted.
        ImageView vipLogoView = viewHolder.itemView.findViewById(R.id.id_player_item_vip_logo);
        if (babyType == 0 && item.isVipVideo()) {
            vipLogoView.setImageResource(item.isFreeVipVideo() ? R.mipmap.player_free_item_logo : R.mipmap.player_vip_item_logo);
            vipLogoView.setVisibility(View.VISIBLE);
        } else {
            vipLogoView.setVisibility(View.GONE);
        }
        if (editMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            // Holders are reused, so the checkbox is set from the selection each time rather than
            // left from an earlier item.
            if (selectedItems.indexOfKey(babyType==0?item.getVideo_id():item.getAudio_id()) >= 0) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * The request and its parameters are built only on the first call. For example, "collect" with
     * video loads BASE_URL + "v1/collect/video-list". Later reloads reuse that request and call
     * applySignature(false) on it.
     */
    private ApiRequest buildVideoListRequest() {
        if (videoRequest == null) {
            // VideoItem.class is what onSucess checks to recognize this response.
            videoRequest = new ApiRequest(0, 1, "data", VideoItem.class);
            String url = ApiConfig.BASE_URL + (babyType == 0?"v1/"+commonType+"/video-list":"v1/"+commonType+"/audio-list");
            if (!categoryId.equals("全部")) {
                videoRequest.getQueryParams().put("category_id", categoryId);
            }
            MyUserInfo.DataBean mUserInfo = TxbappApplication.getInstance().userInfo;
            if (mUserInfo != null) {
                videoRequest.getQueryParams().put("user_id", "" + mUserInfo.getUser_id());
                videoRequest.getQueryParams().put("user_token", mUserInfo.getUser_token());
            } else {
                // Without a logged-in user, "1" is sent as user_id and no token is sent.
                videoRequest.getQueryParams().put("user_id", "1");
            }
            videoRequest.load(url);
        } else {
            videoRequest.applySignature(false);
        }
        return videoRequest;
    }

    @Override
    public void onSucess(ApiRequest request, Object response) {
        // Only responses built for VideoItem are treated as the list.
        if (request.getModelClass() == VideoItem.class) {
            ArrayList<VideoItem> items = (ArrayList<VideoItem>) response;
            // Results replace the list, which a reload of the same fragment would otherwise double.
            videoItems.clear();
            videoItems.addAll(items);
            adapter.updateItems(videoItems);
        }
    }

    @Override
    public void onNoData(ApiRequest request) {
        super.onNoData(request);
        // State 1 shows the "no data" text for this type, and tapping that tip does not reload.
        showEmptyState(1);
    }


    @Override
    public void onFail(ApiRequest request, String message) {
        super.onFail(request, message);
        showEmptyState(2);
    }

    @Override
    public void onNetworkError(ApiRequest request) {
        super.onNetworkError(request);
        // A toast is shown in addition to the tip, even when items are already listed.
        DeviceUtils.showShortToast(context, R.string.no_network_search_result);
        showEmptyState(3);
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    // state: 1 = no data, 2 = load failed, otherwise no network
    private void showEmptyState(int state) {
        if (videoItems.size() == 0) {
            String content = "";
            if (state == 1) {
                if (commonType.equals("collect")) {
                    content = String.format(context.getString(R.string.str_no_data_collect), categoryId.equals("全部") ? (babyType == 0?"视频":"音频") : typeName);
                } else if (commonType.equals("history")) {
                    content = String.format(context.getString(R.string.str_no_data_history), categoryId.equals("全部") ? (babyType == 0?"视频":"音频") : typeName);
                } else if (commonType.equals("download")) {
                    content = String.format(context.getString(R.string.str_no_data_download), categoryId.equals("全部") ? (babyType == 0?"视频":"音频") : typeName);
                }
            } else {
                content = context.getString(state == 2 ? R.string.load_data_fail : R.string.no_network);
            }
            TextView view = (TextView) tipLayout.getChildAt(1);
            view.setText(content);
            tipLayout.setVisibility(View.VISIBLE);
            tipLayout.setTag(state);
        }
    }


    /**
     * Any earlier partial selection is cleared first, so the result is either every item or none.
     */
    private void toggleSelectAll() {
        selectedItems.clear();
        if (allSelected) {
            allSelected = false;
        } else {
            for (int i = 0; i < videoItems.size(); i++) {
                VideoItem videoItem = videoItems.get(i);
                selectedItems.put(babyType==0?videoItem.getVideo_id():videoItem.getAudio_id(), videoItem);
            }
            allSelected = true;
        }
        adapter.updateItems(videoItems);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so messages posted while the fragment is
        // stopped never reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * "edit" and "cancel" reach every registered instance. "selectAll" and "delete" act only where
     * the message title equals categoryId and its id equals babyType.
     */
    @Subscribe(threadMode= ThreadMode.MAIN)
    public void onMessage(VideoGroup videoGroup) {
        if (videoGroup.subtitle.equals("edit")) {
            editMode = true;
            adapter.updateItems(videoItems);
        } else if (videoGroup.subtitle.equals("selectAll")) {
            if (videoGroup.title.equals(categoryId) && videoGroup.id == babyType) {
                toggleSelectAll();
            }
        } else if (videoGroup.subtitle.equals("cancel")) {
            selectedItems.clear();
            allSelected = false;
            editMode = false;
            adapter.updateItems(videoItems);
        } else if (videoGroup.subtitle.equals("delete")) {
            if (videoGroup.title.equals(categoryId) && videoGroup.id == babyType) {
                if (selectedItems.size() > 0) {
                    // Setting checked tells the siblings that the "全部" list was emptied
                    // completely.
                    VideoGroup group = VideoGroup.create(babyType, categoryId, "delete_match");
                    group.videos = new ArrayList<>();
                    if (categoryId.equals("全部")) {
                        group.checked = selectedItems.size() == videoItems.size();
                    }
                    String videoIds = "", categoryIds = "";
                    int i = 0;
                    // SparseArray values are read in ascending key order. Ids 5 and 9 with root
                    // categories 2 and 3 give videos "5,9" and categorys "2,3", with no trailing
                    // separator. Root categories are only collected for video.
                    while (i < selectedItems.size()) {
                        VideoItem item = (VideoItem) selectedItems.valueAt(i);
                        // The item is removed from the list by equality with the selected
                        // VideoItem.
                        videoItems.remove(item);
                        group.videos.add(item);
                        if (i == selectedItems.size() - 1) {
                            videoIds += (babyType == 0? item.getVideo_id():item.getAudio_id());
                            if (babyType == 0) {
                                categoryIds += (item.getRoot_category_id());
                            }
                        } else {
                            videoIds += (babyType == 0? item.getVideo_id():item.getAudio_id()) + SEPARATOR;
                            if (babyType == 0) {
                                categoryIds += (item.getRoot_category_id()) + SEPARATOR;
                            }
                        }
                        i++;
                    }
                    selectedItems.clear();
                    allSelected = false;
                    adapter.updateItems(videoItems);
                    // The "download" type is only removed locally, and no server request is sent.
                    if (!commonType.equals("download")) {
                        requestDelete(videoIds, categoryIds);
                    }
                    // The tip appears only if the delete left the list empty.
                    showEmptyState(1);
                    EventBus.getDefault().post(group);
                } else {
                    DeviceUtils.showShortToast(context, R.string.str_no_delete_data);
                }
            }
        } else if (videoGroup.subtitle.equals("delete_match")) {
            // The sender skips its own broadcast because the categoryId matches. A full delete
            // from "全部" empties every specific category of the same babyType, and a partial one
            // removes the matching items. A delete from a specific category changes only the "全部"
            // fragment.
            if (!videoGroup.title.equals(categoryId)) {
                if (videoGroup.id == babyType) {
                    if (videoGroup.title.equals("全部")) {
                        if (videoGroup.checked) {
                            videoItems.clear();
                            adapter.updateItems(videoItems);
                        } else {
                            for (VideoItem item : videoGroup.videos) {
                                videoItems.remove(item);
                            }
                            adapter.updateItems(videoItems);
                        }
                    } else {
                        if (categoryId.equals("全部")) {
                            for (VideoItem item : videoGroup.videos) {
                                videoItems.remove(item);
                            }
                            adapter.updateItems(videoItems);
                        }
                    }
                    showEmptyState(1);
                }
            }
        }
    }

    /**
     * The query carries the same user parameters as the list request. The null listener means the
     * result of the deletion is not handled here.
     */
    private void requestDelete(String videoIds, String categoryIds) {
        ApiRequest request = new ApiRequest(0, 0, "data", String.class);
        String url = babyType == 0? ApiConfig.BASE_URL + "v1/" + commonType + "/delete-video" : ApiConfig.BASE_URL + "v1/" + commonType + "/delete-audio";
        if (babyType == 0) {
            request.getQueryParams().put("categorys", categoryIds);
        }
        request.getQueryParams().put("videos", videoIds);
        MyUserInfo.DataBean mUserInfo = TxbappApplication.getInstance().userInfo;
        if (mUserInfo != null) {
            request.getQueryParams().put("user_id", "" + mUserInfo.getUser_id());
            request.getQueryParams().put("user_token", mUserInfo.getUser_token());
        } else {
            request.getQueryParams().put("user_id", "1");
        }
        request.load(url);
        ApiClient.getInstance().requestGet(context, request, null);
    }

}
