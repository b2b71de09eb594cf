/*
 * Shows one group of downloaded or downloading media items in a horizontally scrolling two-row
 * grid, built from a DownloadBean passed in the fragment arguments. For a status group (itemType
 * 1), a synthetic header entry at index 0 acts as a start-all/stop-all toggle, while the other
 * rows show progress and state icons and cycle their state when clicked. For other groups, a click
 * turns every entry into a VideoItem playlist and opens the video or audio player at that
 * position. Download commands go to DownloadService as intents carrying a download_type code, and
 * the parent DownloadMainFragment or other callers push changes back through the public update
 * methods. The shared state is the downloadInfos list (also held by the adapter), the downloading
 * header flag and editMode.
 */
package app.commonlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;
import com.tellalia.txb.erge.download.DownloadInfo;
import com.tellalia.txb.erge.download.DownloadManager;
import com.tellalia.txb.erge.download.DownloadService;
import com.tellalia.txb.erge.download.DownloadState;
import com.tellalia.txb.erge.model.DownloadBean;
import com.tellalia.txb.erge.model.VideoItem;
import com.tellalia.txb.erge.view.activity.BaseActivity;
import com.tellalia.txb.erge.view.activity.PlayAudioActivity;
import com.tellalia.txb.erge.view.activity.PlayVideoActivity;
import com.tellalia.txb.erge.view.activity.PlayVideoVipGuard;

import app.adapter2.HomeAdapter;
import app.adapter2.ItemViewHolder;
import app.event.DownloadItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_download_sub)
public class DownloadSubFragment extends Fragment {

    private Context context;
    /**
     * Cell size from the arguments; video cells are width by height, while audio cells use height
     * for both sides.
     */
    private int width;
    private int height;

    /**
     * Only newDownloadingInstance writes this key, so a fragment made by newInstance reads false
     * in onCreate.
     */
    public static final String KEY_IS_DOWNLOADING = "isdownloading";
    /**
     * Fixed title that getDownloadTitle returns for status groups instead of a category name.
     */
    public static final String DOWNLOADING_LABEL = "下载中";

    @ViewInject(R.id.id_sub_recyclerview)
    private RecyclerView recyclerView;

    private HomeAdapter adapter;
    /**
     * Backing list shared with the adapter; in a status group index 0 holds the header entry
     * rather than a real download, so per-item code skips position 0.
     */
    private List<DownloadInfo> downloadInfos;
    /**
     * 0 is handled as video; any other value takes the audio branches, layouts and player.
     */
    private int mediaType;
    /**
     * 1 marks the status group with a header row; 2 makes the player title use the all-video or
     * all-audio string; other values use the bean's category name.
     */
    private int itemType;
    private ImageOptions imageOptions;
    private DownloadBean downloadBean;
    private boolean editMode = false;
    /**
     * Header toggle state: true shows the stop-all label and pause icon. The initializer is always
     * overwritten in onCreate.
     */
    private boolean downloading = true;

    /**
     * isDownloading seeds the header toggle for a status group.
     */
    public static DownloadSubFragment newDownloadingInstance(DownloadBean downloadBean, int width, int height, boolean isDownloading) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("download_bean", downloadBean);
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        bundle.putBoolean(KEY_IS_DOWNLOADING, isDownloading);
        DownloadSubFragment fragment = new DownloadSubFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Leaves the downloading flag out, so the header starts in its start-all form.
     */
    public static DownloadSubFragment newInstance(DownloadBean downloadBean, int width, int height) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("download_bean", downloadBean);
        bundle.putInt("width", width);
        bundle.putInt("height", height);

        DownloadSubFragment fragment = new DownloadSubFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for resource lookups and inflation in the adapter callbacks.
        context = getContext();

        // Assumes the fragment was created by one of the factories, since getArguments is
        // dereferenced without a check.
        width = getArguments().getInt("width");
        height = getArguments().getInt("height");

        downloading = getArguments().getBoolean(KEY_IS_DOWNLOADING, false);
        downloadBean = (DownloadBean) getArguments().getSerializable("download_bean");
        // A new list, so inserting the header entry later does not change the list held by the
        // bean.
        downloadInfos = Collections.synchronizedList(new ArrayList<DownloadInfo>());
        downloadInfos.addAll(downloadBean.getDownloadInfoList());
        itemType = downloadBean.getItemType();
        mediaType = downloadBean.getMediaType();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, because setupRecyclerView needs the injected recyclerView.
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // The header entry carries only a name, chosen from the downloading flag; every other
        // field keeps its default.
        if (itemType == 1 /*状态*/) {
            DownloadInfo downloadInfo = new DownloadInfo();
            int resId = downloading ? R.string.string_all_download_stop : R.string.string_all_download_start;
            downloadInfo.setName(context.getResources().getString(resId));
            downloadInfos.add(0, downloadInfo);
        }

        // With HORIZONTAL orientation the span count of 2 is the number of rows, and the grid
        // scrolls sideways.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false);
        adapter = new HomeAdapter(context, downloadInfos, R.layout.item_recyclerview_download_sub) {

            // Created lazily on the first click on a VIP-only video, then reused.
            private PlayVideoVipGuard vipChecker;

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return inflateViewHolder(parent, viewType);
            }

            @Override
            public void onItemClick(View view, int position) {

                // In edit mode only checkbox clicks act, and a row click does nothing; the
                // header's checkbox is hidden in bindItemView, so it cannot be clicked here.
                if (editMode) {
                    switch (view.getId()) {
                        case R.id.id_checkbox:
                            if (downloadInfos.get(position) != null) {
                                // Sends download_type 3 for the single item, then posts an event
                                // with index 1, the group's item type as the count, and no URL.
                                startDownloadService(3, downloadInfos.get(position), null /*下载任务列表*/);
                                postDownloadEvent(1, downloadBean.getItemType(), downloadInfos.get(position), null);
                            }
                            break;
                    }
                } else if (itemType == 1 /*状态*/) {
                    // The clicked view is looked up as a direct child, so referView and titleText
                    // belong to the clicked row.
                    ItemViewHolder itemViewHolder = (ItemViewHolder) recyclerView.getChildViewHolder(view);
                    if (position != 0) {
                        DownloadInfo downloadInfo = downloadInfos.get(position);
                        // The state cycles WAITING to STARTED (type 0), STARTED to STOPPED (type
                        // 1) and STOPPED to STARTED (type 0); any other state leaves the row
                        // unchanged and sends nothing.
                        if (downloadInfo.getState() == DownloadState.WAITING) {
                            downloadInfo.setState(DownloadState.STARTED);
                            itemViewHolder.referView.setImageResource(R.mipmap.state_download);
                            startDownloadService(0, downloadInfo, null);
                        } else if (downloadInfo.getState() == DownloadState.STARTED) {
                            downloadInfo.setState(DownloadState.STOPPED);
                            itemViewHolder.referView.setImageResource(R.mipmap.state_stop_download);
                            // 暂停下载
                            startDownloadService(1, downloadInfo, null);
                        } else if (downloadInfo.getState() == DownloadState.STOPPED) {
                            downloadInfo.setState(DownloadState.STARTED);
                            itemViewHolder.referView.setImageResource(R.mipmap.state_download);
                            // 开始下载
                            startDownloadService(0, downloadInfo, null);
                        }

                    } else {
                        // Copies every real entry, skipping the header at index 0.
                        List<DownloadInfo> downloadInfoList = new ArrayList<>();
                        for (int i = 0; i < downloadInfos.size(); i++) {
                            if (i != 0) {
                                downloadInfoList.add(downloadInfos.get(i));
                            }
                        }

                        for (DownloadInfo info : downloadInfoList) {
                            // The flag still holds the state from before the click: when
                            // downloading is true every item becomes STOPPED, otherwise WAITING.
                            info.setState(downloading ? DownloadState.STOPPED : DownloadState.WAITING);
                        }

                        // Writes the new state to every unfinished row of this media type in the
                        // database, not only to the rows listed here.
                        updateDownloadStateInDb(mediaType, (downloading ? DownloadState.STOPPED : DownloadState.WAITING).value());

                        // Rebinds all rows so their icons match the states just set.
                        adapter.updateItems(downloadInfos);
                        // Flips the flag: stopping sends type 2 with no items, and resuming sends
                        // type 0 with the real entries collected above.
                        if (downloading) {
                            downloading = false;
                            // 暂停所有下载任务
                            startDownloadService(2, null, null);
                        } else {
                            downloading = true;
                            // 恢复所有下载任务
                            startDownloadService(0, null, downloadInfoList);
                        }

                        // Updates the header directly using the flipped flag; for example, after a
                        // stop, downloading is false and the start-all label is shown.
                        itemViewHolder.referView.setImageResource(downloading ? R.mipmap.click_download_pause : R.mipmap.download_main_downloading_icon);
                        itemViewHolder.titleText.setText(downloading ? R.string.string_all_download_stop : R.string.string_all_download_start);


                        // The cast requires the parent fragment to be a DownloadMainFragment.
                        DownloadMainFragment mainFragment = (DownloadMainFragment) getParentFragment();
                        mainFragment.updateDownloadingFlag();
                    }
                } else {
                    // Only video clicks stop audio and go through the VIP check; audio goes
                    // straight to the playlist.
                    if (mediaType == 0) { // 视频
                        ((BaseActivity) getActivity()).stopAudioPlay();// 切换到视频时，停止音频播放

                        DownloadInfo info = downloadInfos.get(position);
                        // Items in root category 999999 with free equal to 0 need canPlayVideo to
                        // pass; otherwise the click returns without opening the player.
                        if (info.getRoot_category_id() == 999999 && info.getFree() == 0) {
                            if (vipChecker == null) {
                                vipChecker = new PlayVideoVipGuard(getActivity());
                            }

                            if (!vipChecker.canPlayVideo()) {
                                return; // 如果不是vip也不是免费视频，则不能播放
                            }
                        }
                    }

                    // 顺序播放列表
                    List<VideoItem> videoItemList = new ArrayList<>();
                    // The playlist keeps the list order, so currentIndex equal to position points
                    // at the clicked item. vid fills video_id for video and audio_id for audio.
                    for (DownloadInfo downloadInfo : downloadInfos) {
                        VideoItem videoItem = new VideoItem();

                        if (mediaType == 0)
                            videoItem.setVideo_id(downloadInfo.getVid());
                        else
                            videoItem.setAudio_id(downloadInfo.getVid());

                        videoItem.setRoot_category_id(downloadInfo.getRoot_category_id());
                        videoItem.setName(downloadInfo.getName());
                        videoItem.setImage(downloadInfo.getImage());
                        videoItem.setDuration(downloadInfo.getDuration());
                        videoItem.setSize(downloadInfo.getSize());
                        videoItem.setFree(downloadInfo.getFree());
                        videoItemList.add(videoItem);
                    }

                    Intent intent = new Intent(getContext(), mediaType == 0 ? PlayVideoActivity.class : PlayAudioActivity.class);
                    intent.putExtra("videoItemList", (ArrayList<VideoItem>) videoItemList);
                    intent.putExtra("currentIndex", position);
                    // The title is the my-download string, a dash, and then either the all-video
                    // or all-audio string for itemType 2 or the bean's category name.
                    String categoryName = getString(R.string.str_my_download) + "-";
                    if (itemType == 2) // 所有下载
                        categoryName += getString(mediaType == 0 ? R.string.str_download_all_video : R.string.str_download_all_audio);
                    else
                        categoryName += downloadBean.getCategoryName();
                    intent.putExtra("album_name", categoryName);
                    // The list is not empty here, because the clicked position exists in it.
                    intent.putExtra("blur_url", videoItemList.get(0).getImage());
                    intent.putExtra("from_page", "download");

                    startActivity(intent);
                }
            }

            @Override
            public ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
                View view = null;
                // In a status group, viewType 0 gets the header layout and is initialised here;
                // every other case uses the base adapter's layout.
                if (itemType == 1 /*状态*/ && viewType == 0) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_recyclerview_download_main_downloading, parent, false);
                    ItemViewHolder vh = new ItemViewHolder(view, viewType);
                    initViewHolder(vh, viewType);
                    return vh;
                } else
                    return super.inflateViewHolder(parent, viewType);
            }

            @Override
            public void bindClickListener(ItemViewHolder vh, int position, View.OnClickListener onClickListener) {
                // After the base binding, initItemView looks up the row's views and attaches the
                // click listener to both the row and its checkbox.
                super.bindClickListener(vh, position, onClickListener);
                initItemView(vh, position, onClickListener);
            }

            @Override
            public void onItemLayout(ItemViewHolder vh, int position, int highlightPosition) {
                super.onItemLayout(vh, position, highlightPosition);
                // bindItemView fills the text, image, state and checkbox; the VIP badge follows.
                bindItemView(vh, position, highlightPosition);

                // Set on every bind, as the row at this position changes when items are removed.
                DownloadInfo info = downloadInfos.get(position);
                final ImageView imageView = vh.itemView.findViewById(R.id.id_player_item_vip_logo);
                // Video rows in category 999999 show the free badge when free is 1 and the VIP
                // badge otherwise; every other row hides it, so a recycled view keeps no stale
                // badge.
                if (mediaType == 0 && info.getRoot_category_id() == 999999/*vip*/) {
                    imageView.setImageResource(info.getFree() == 1 ? R.mipmap.player_free_item_logo : R.mipmap.player_vip_item_logo);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void updateItems(List items) {
                super.updateItems(items);
            }
        };

        ImageOptions.Builder builder = new ImageOptions.Builder();
        // Decoded images are 70 percent of the cell; for example, width 300 and height 200 gives
        // 210 by 140 for video and 140 by 140 for audio.
        imageOptions = builder.setSize((int) ((mediaType == 0 ? width : height) * 0.7), (int) (height * 0.7))
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(mediaType == 0 ? R.mipmap.video_default : R.mipmap.audio_default)
                .setFailureDrawableId(mediaType == 0 ? R.mipmap.video_default : R.mipmap.audio_default)
                .build();

        // Passes the fixed source size 889 by 500 to the adapter together with the same cell size
        // used in initItemView.
        adapter.measureImage(889, 500, mediaType == 0 ? width : height, height);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Looks up the row's views and sets its size, using the position to tell the header from the
     * other rows.
     */
    private void initItemView(ItemViewHolder vh, int position, View.OnClickListener onClickListener) {
        vh.titleText = vh.itemView.findViewById(R.id.id_item_text);
        vh.imageView = vh.itemView.findViewById(R.id.id_item_image);
        vh.checkBox = vh.itemView.findViewById(R.id.id_checkbox);

        if (itemType == 1 /*状态*/) {
            // Every row except the first gets a progress bar.
            if (position != 0) {
                vh.progressBar = vh.itemView.findViewById(R.id.id_progressBar);
                vh.progressBar.setVisibility(View.VISIBLE);
            } else {
                // 不显示item序号
                vh.itemView.findViewById(R.id.id_number).setVisibility(View.GONE);
            }

            vh.referView = vh.itemView.findViewById(R.id.id_download_refer);
            vh.referView.setVisibility(View.VISIBLE);
        }

        vh.checkBox.setOnClickListener(onClickListener);
        vh.itemView.setOnClickListener(onClickListener);

        // Requires the image's parent to be a RelativeLayout, and gives every cell the same size.
        RelativeLayout relativeLayout = (RelativeLayout) vh.imageView.getParent();
        relativeLayout.getLayoutParams().height = height; // 统一设置item view的高度
        relativeLayout.getLayoutParams().width = mediaType == 0 ? width : height; // 统一设置item view的宽度
    }

    /**
     * Fills a row from downloadInfos at position; for a status group the header row is drawn from
     * the downloading flag instead of its entry.
     */
    private void bindItemView(ItemViewHolder vh, int position, int highlightPosition) {
        DownloadInfo downloadInfo = downloadInfos.get(position);
        vh.titleText.setText(downloadInfo.getName());

        if (itemType == 1 /*状态*/) {
            if (position != 0) {
                // Any state other than WAITING or STARTED, including FINISHED, shows the stopped
                // icon.
                vh.progressBar.setProgress(downloadInfo.getProgress());
                if (downloadInfo.getState() == DownloadState.WAITING)
                    vh.referView.setImageResource(R.mipmap.state_waiting_downloaed);
                else if (downloadInfo.getState() == DownloadState.STARTED)
                    vh.referView.setImageResource(R.mipmap.state_download);
                else
                    vh.referView.setImageResource(R.mipmap.state_stop_download);

                // The useGlide flag chooses between the adapter's sized loader and xUtils binding
                // with imageOptions.
                if (TxbappApplication.getInstance().useGlide) {
                    adapter.loadSizedImage(vh.imageView, downloadInfo.getImage());
                } else {
                    x.image().bind(vh.imageView, downloadInfo.getImage(), imageOptions);
                }
            } else {
                // The header loads no image; its label and icon follow the downloading flag, so
                // rebinding it shows the current toggle state.
                vh.titleText.setText(downloading ? R.string.string_all_download_stop : R.string.string_all_download_start);
                vh.referView.setImageResource(downloading ? R.mipmap.click_download_pause : R.mipmap.download_main_downloading_icon);
            }
        } else {
            if (TxbappApplication.getInstance().useGlide) {
                adapter.loadSizedImage(vh.imageView, downloadInfo.getImage());
            } else {
                x.image().bind(vh.imageView, downloadInfo.getImage(), imageOptions);
            }
        }

        if (editMode) {
            // In edit mode every row shows a checkbox except the status header.
            vh.checkBox.setVisibility((itemType == 1 /*状态*/ && position == 0) ? View.GONE : View.VISIBLE);
        } else {
            vh.checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * A null argument keeps the current list and only refreshes the rows; a non-null list replaces
     * the field as is and is handed to the adapter.
     */
    public synchronized void updateDownloadList(List<DownloadInfo> downloadInfos) {
        if (downloadInfos != null)
            this.downloadInfos = downloadInfos;
        adapter.updateItems(this.downloadInfos);
    }

    public synchronized void removeDownloadInfo(DownloadInfo downloadInfo) {
        // Removal matches through DownloadInfo.equals, and the rows are then rebound.
        this.downloadInfos.remove(downloadInfo);
        adapter.updateItems(this.downloadInfos);
    }

    /**
     * Events for item type 1 reach every fragment, while other types reach only the matching
     * group; for example, an event of type 2 is ignored by a type 3 fragment, but one of type 1 is
     * not.
     */
    public void updateItemState(int itemType, DownloadInfo downloadInfo, boolean isUpdateProgress) {
        if (itemType != 1/*状态*/ && this.itemType != itemType)
            return;

        if (downloadInfo != null) {
            GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
            int firstVisiblePosition = lm.findFirstVisibleItemPosition();

            // The matched entry is updated in place, so a later rebind shows the new progress and
            // state even if the row is off screen now.
            int index = downloadInfos.indexOf(downloadInfo);
            if (index >= 0) {
                DownloadInfo info = downloadInfos.get(index);
                if (isUpdateProgress)
                    info.setProgress(downloadInfo.getProgress());
                info.setState(downloadInfo.getState());

                // The child index is the list index minus the first visible position; for example,
                // index 5 with first visible 4 gives child 1. A null child means the row is not
                // laid out, and only the data is updated.
                View visibleView = recyclerView.getChildAt(index - firstVisiblePosition);
                if (visibleView != null) {
                    ItemViewHolder vh = (ItemViewHolder) recyclerView.getChildViewHolder(visibleView);
                    if (isUpdateProgress)
                        vh.progressBar.setProgress(downloadInfo.getProgress());
                    if (downloadInfo.getState() == DownloadState.WAITING)
                        vh.referView.setImageResource(R.mipmap.state_waiting_downloaed);
                    else if (downloadInfo.getState() == DownloadState.STARTED)
                        vh.referView.setImageResource(R.mipmap.state_download);
                    else
                        vh.referView.setImageResource(R.mipmap.state_stop_download);
                }
            }
        }
    }

    /**
     * Synchronized like the list updates; it filters events by item type in the same way as
     * updateItemState.
     */
    public synchronized void updateFirstItemState(int itemType, boolean isDownloading) {
        if (itemType != 1/*状态*/ && this.itemType != itemType)
            return;

        GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
        int firstVisiblePosition = lm.findFirstVisibleItemPosition();

        // The flag always changes; the header views change here while the header (child 0 when
        // it is the first visible row) is on screen, and otherwise it is rebound when it returns.
        downloading = isDownloading;
        // The header can only be child 0 when position 0 is the first visible item; otherwise the
        // views are left alone.
        View visibleView = firstVisiblePosition == 0 ? recyclerView.getChildAt(0) : null;
        if (visibleView != null) {
            ItemViewHolder vh = (ItemViewHolder) recyclerView.getChildViewHolder(visibleView);
            vh.referView.setImageResource(isDownloading ? R.mipmap.click_download_pause : R.mipmap.download_main_downloading_icon);
            vh.titleText.setText(isDownloading ? R.string.string_all_download_stop : R.string.string_all_download_start);
        } else {
            // Rebinds position 0 so bindItemView reads the new flag when the header comes back on
            // screen.
            adapter.notifyItemChanged(0);
        }
    }

    /**
     * Status groups get the fixed downloading label; every other group uses its category name.
     */
    public String getDownloadTitle(int babyType, DownloadBean downloadBean) {
        if (downloadBean.getItemType() == 1)
            return DOWNLOADING_LABEL;

        return downloadBean.getCategoryName();
    }

    /**
     * Only sets the flag; checkboxes show or hide when the rows are next bound.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Sends a DownloadItem on the default EventBus, with its state field carrying this fragment's
     * mediaType.
     */
    private void postDownloadEvent(int index, int count, DownloadInfo downloadInfo, String url) {
        DownloadItem downloadItem = new DownloadItem();
        downloadItem.setIndex(index);
        downloadItem.setCount(count);
        downloadItem.setInfo(downloadInfo);
        downloadItem.setUrl(url);
        downloadItem.setState(this.mediaType);
        EventBus.getDefault().post(downloadItem);
    }

    public int getItemType() {
        return this.itemType;
    }

    /**
     * The service gets the media type as babyType, the item type and the command code, plus a
     * single item, a list, or neither, depending on which arguments are non-null.
     */
    private void startDownloadService(int downloadType, DownloadInfo downloadInfo, List<DownloadInfo> downloadInfoList) {
        Intent intent = new Intent();
        intent.setClass(context, DownloadService.class);
        intent.putExtra("babyType", mediaType);
        intent.putExtra("itemType", itemType);
        intent.putExtra("download_type", downloadType);
        if (downloadInfo != null)
            intent.putExtra("download_item", downloadInfo);
        if (downloadInfoList != null)
            intent.putExtra("download_item_list", (ArrayList<DownloadInfo>) downloadInfoList);
        getActivity().startService(intent);
    }

    /**
     * Sets the state of every unfinished DownloadInfo row with the given baby_type; a DbException
     * is only printed, and the in-memory states already changed by the caller stay as they are.
     */
    private void updateDownloadStateInDb(int babyType, int state) {
        try {
            DownloadManager.getInstance().db
                    .update(DownloadInfo.class,
                            WhereBuilder.b("baby_type", "=", babyType)
                                    .and("state", "!=", DownloadState.FINISHED), // 忽略已经完成的任务
                            new KeyValue("state", state)); // 更改下载状态

        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
