/*
 * Runs the right-side drawer panel of the media players, which holds a settings view (brightness
 * slider, loop toggle, collect, eye-protection and lock buttons) and a download view listing the
 * playlist in a three-column grid. The host activity calls setVideoItems and setPlayerViews, then
 * updatePlayingItem, before the panel is used, because the click handlers and icon updates read
 * videoItems, currentIndex, babyType, videoView and maskView. Button clicks arrive through the
 * injected clickEvent handler. Download requests pass through a shared ConfirmDialog whose
 * confirmation re-enters startDownload, and lock and eye-protection choices come back through
 * onResult with codes 1100 to 1102. Downloads are saved to the database and handed to
 * DownloadService, while collect toggles change the item locally and send a request to the server.
 */
package com.tellalia.txb.erge.view.widget;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.ApiConfig;
import com.ksyun.media.player.KSYTextureView;
import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;
import com.tellalia.txb.erge.download.DownloadInfo;
import com.tellalia.txb.erge.download.DownloadService;
import com.tellalia.txb.erge.download.DownloadState;
import com.tellalia.txb.erge.data.remote.ApiClient;
import com.tellalia.txb.erge.data.remote.ApiRequest;
import com.tellalia.txb.erge.model.MyUserInfo;
import com.tellalia.txb.erge.model.VideoItem;
import com.tellalia.txb.erge.util.AndroidUtils;
import com.tellalia.txb.erge.util.BrightnessUtil;
import com.tellalia.txb.erge.util.DeviceUtils;
import com.tellalia.txb.erge.util.FileUtil;
import com.tellalia.txb.erge.util.SoundPoolUtil;
import com.tellalia.txb.erge.view.LoginActivity;
import com.tellalia.txb.erge.view.activity.DownloadActivity;
import com.tellalia.txb.erge.view.activity.MediaPlayActivity;
import com.tellalia.txb.erge.view.activity.PlayAudioActivity;
import com.tellalia.txb.erge.view.activity.PlayVideoActivity;
import com.tellalia.txb.erge.view.permission.PermissionRequest;
import com.tellalia.txb.erge.view.widget.dialog.BluRayOverlay;
import com.tellalia.txb.erge.view.widget.dialog.ConfirmDialog;
import com.tellalia.txb.erge.view.widget.dialog.EyeProtectPopup;
import com.tellalia.txb.erge.view.widget.dialog.MathVerifyDialog;
import com.tellalia.txb.erge.view.widget.dialog.TipDialog;

import java.util.ArrayList;
import java.util.List;

import app.adapter2.HomeAdapter;
import app.adapter2.ItemViewHolder;
import app.db.DatabaseHolder;
import app.album.AppPrefs;

import org.xutils.common.util.DensityUtil;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The context is cast to PlayVideoActivity, PlayAudioActivity or MediaPlayActivity depending on
 * the action, so the panel works only inside those hosts, and its parent is cast to DrawerLayout.
 */
public class DrawerLayoutFrameLayout extends FrameLayout implements ConfirmDialog.ResultCallback, MathVerifyDialog.OnVerifyResultListener {
    /**
     *  code == 1100 是 LockDialog 的验证结果
     *  code == 1101 护眼模式勾选框
     *  code == 1102 护眼动画勾选框
     * @param code
     * @param popUpShow
     */
    @Override
    public void onResult(int code, boolean popUpShow) {
        // The parent is looked up on first need rather than in the constructor, because the view
        // has no parent while it is being constructed.
        if(drawerLayout==null){
            drawerLayout = (DrawerLayout) getParent();
        }
        switch (code){
            // When the lock is verified, the right drawer is closed first so the lock screen is
            // not hidden behind it. The flag is then passed on to the video activity whatever its
            // value.
            case 1100:
                // 覆盖抽屉栏，显示锁屏界面。
                if(popUpShow && drawerLayout.isDrawerOpen(Gravity.RIGHT)){
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                }
                ((PlayVideoActivity)(context)).postBufferingState(popUpShow);
                break;
            case 1101:
                // 护眼模式切换
                if(eyeProtectOverlay == null){
                    // The overlay is created lazily and kept, so later show and hide calls act on
                    // the same instance.
                    eyeProtectOverlay = new BluRayOverlay(context);
                }
                if(popUpShow){// 开启护眼模式
                    eyeProtectOverlay.show(drawerLayout);
                    // The choice is saved under the same code, with 1 for on and 0 for off.
                    AppPrefs.getInstance().setEyeSetting(context, 1101, 1);
                }else{// 关闭护眼模式
                    eyeProtectOverlay.hide();
                    // Turning eye protection off also hides the player's mask view, which
                    // setPlayerViews must have supplied.
                    maskView.setVisibility(GONE);
                    AppPrefs.getInstance().setEyeSetting(context, 1101, 0);
                }
                // settingsDialog is only created by the eye-icon click, so this branch needs that
                // popup to have been opened before. It keeps the checkbox in step with the state
                // just applied.
                settingsDialog.setItemChecked(1101, popUpShow);
                break;
            case 1102:
                {
                    // 护眼动画
                    PlayVideoActivity activity = (PlayVideoActivity)context;
                    if(popUpShow){
                        // Registers or unregisters the activity's orientation listener, saves the
                        // choice as 1 or 0, and then syncs the popup checkbox in the same way as
                        // case 1101.
                        activity.getOrientationListener().register();
                        AppPrefs.getInstance().setEyeSetting(context, 1102, 1);
                    }else{
                        activity.getOrientationListener().unregister();
                        AppPrefs.getInstance().setEyeSetting(context, 1102, 0);
                    }
                    settingsDialog.setItemChecked(1102, popUpShow);
                    break;
                }
            default:
                break;
        }
    }

    @ViewInject(R.id.id_title)
    private TextView titleText;
    @ViewInject(R.id.id_download_iv)
    private ImageView downloadIcon;
    @ViewInject(R.id.id_collected_iv)
    private ImageView collectedIcon;
    @ViewInject(R.id.id_circle_play_iv)
    private ImageView circlePlayIcon;
    @ViewInject(R.id.id_seekbar)
    private SeekBar seekBar;
    @ViewInject(R.id.id_control_layout)
    private RelativeLayout controlLayout;
    @ViewInject(R.id.id_download_layout)
    private LinearLayout downloadLayout;
    @ViewInject(R.id.id_popup_recyclerview)
    private RecyclerView popupRecyclerView;
    @ViewInject(R.id.id_add_download_tip_ly)
    private LinearLayout addDownloadTip;
    @ViewInject(R.id.id_totalnum_tip_ly)
    private LinearLayout totalNumTip;
    // 初始，为了决定 每个 item 的宽高
    @ViewInject(R.id.id_bg)
    private ImageView backgroundView;
    @ViewInject(R.id.id_eye_iv)
    private ImageView eyeIcon;
    @ViewInject(R.id.id_lock_iv)
    private ImageView lockIcon;
    @ViewInject(R.id.id_bright_layout)
    private LinearLayout brightLayout;
    @ViewInject(R.id.id_total_text_type)
    private TextView totalTypeText;
    @ViewInject(R.id.id_add_text_type)
    private TextView addTypeText;
    /**
     * Stays null until the download view is first opened, and clickEvent uses that null check to
     * build the grid only once.
     */
    private HomeAdapter adapter;
    private KSYTextureView videoView;
    private ImageView maskView;
    private ConfirmDialog downloadDialog;
    private Context context;
    /**
     * Supplied by setVideoItems and indexed by both currentIndex and adapter positions. It matches
     * downloadInfos position for position.
     */
    private List<VideoItem> videoItems;
    /**
     * Grid cell size in pixels, computed once in setupRecyclerView from the background width.
     */
    private int itemWidth;
    private int itemHeight;
    private int currentIndex;
    // 是否是儿歌或儿童故事频道，否就是音频
    private int babyType;
    private TipDialog tipPopup;
    private BluRayOverlay eyeProtectOverlay;
    private EyeProtectPopup settingsDialog;
    private MathVerifyDialog lockDialog;
    private int mode = 0;// 默认是儿歌频道
    private ImageOptions imageOptions;
    private DrawerLayout drawerLayout;
    /**
     * Describes the read-storage permission that the host's checkPermission tests before any
     * download is started.
     */
    private PermissionRequest storagePermission = new PermissionRequest("存储", Manifest.permission.READ_EXTERNAL_STORAGE, "");

    public DrawerLayoutFrameLayout(@NonNull Context context) {
        super(context);
        initialize(context);
    }

    public DrawerLayoutFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray tp = context.obtainStyledAttributes(attrs, R.styleable.CustomDrawerLayout, defStyleAttr, 0);
        // drawerMode selects the layout mode: 0 is the children's song video panel (the default)
        // and 1 is the audio panel. The one-argument constructor always leaves it at 0.
        mode = tp.getInt(R.styleable.CustomDrawerLayout_drawerMode, 0);
        tp.recycle();
        // initialize runs after mode has been read, so setupControls can hide the controls that
        // the audio panel does not use.
        initialize(context);
    }

    public DrawerLayoutFrameLayout(Context context, AttributeSet attrs) {
        // Delegates with defStyleAttr 0, so the XML path also reads drawerMode.
        this(context, attrs, 0);
    }

    private void initialize(Context context) {
        // The order matters: setupControls needs the context field, and the views must be inflated
        // and injected before setupControls and adjustTitleMargin use them.
        this.context = context;
        inflateLayout(context);
        setupControls();
        adjustTitleMargin();
    }

    private void inflateLayout(Context context) {
        // The layout is inflated without a parent and added at match_parent size. Injection
        // then binds the @ViewInject fields and the @Event handler. setupControls dereferences
        // these fields, so injection must happen before it.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_play_popup, null, false);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        x.view().inject(this, view);
    }

    private void adjustTitleMargin() {
        if(titleText != null && TxbappApplication.getInstance().isSpecialChannel){
            // The work is posted because controlLayout has no height until the first layout pass.
            // Example: a height of 1440 gives scale = 1440/1080 + 0.3 ≈ 1.63, so the title's top
            // margin is about 16.3dp. Heights of 1080 or less keep the margin from the layout.
            titleText.post(new Runnable() {
                @Override
                public void run() {
                    float scale;
                    Log.e("fuck", "controlLayout height=" + controlLayout.getHeight());
                    if(controlLayout.getHeight()>1080){
                        scale = 1f*controlLayout.getHeight()/1080f+0.3f;
                        Log.e("fuck","scale="+scale);
                        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) titleText.getLayoutParams();
                        // Only the top margin changes, set to the scaled 10dp base converted to
                        // pixels.
                        params.setMargins(0, AndroidUtils.dpToPx(context, 10*scale), 0, 0);
                        titleText.setLayoutParams(params);
                    }
                }
            });
        }
    }

    /**
     * downloadInfos holds one entry for each videoItems element, in the same order, so one adapter
     * position indexes both lists. existingDownloads holds the entries found in the database or
     * queued from this panel, and it is tested with contains, which uses DownloadInfo's equals.
     */
    private List<DownloadInfo> downloadInfos = new ArrayList<>();
    private List<DownloadInfo> existingDownloads = new ArrayList<>();
    /**
     * 创建 DownloadInfo
     */
    private void prepareDownloadInfos() {
        // vids collects the same ids used for the DownloadInfo entries, so that one query can find
        // which of them are already stored.
        List<Integer> vids = new ArrayList<>();
        for (VideoItem videoItem : videoItems) {
            // A babyType of 0 takes the video id, and any other value takes the audio id.
            vids.add(babyType == 0 ? videoItem.getVideo_id() : videoItem.getAudio_id());

            DownloadInfo info = new DownloadInfo();
            info.setFree(videoItem.getFree());
            info.setBabyType(babyType);
            info.setDuration(videoItem.getDuration());
            info.setSize(videoItem.getSize());
            info.setImage(videoItem.getImage());
            info.setName(videoItem.getName());
            info.setRoot_category_id(videoItem.getRoot_category_id());
            info.setState(DownloadState.WAITING);
            info.setVid(babyType == 0 ? videoItem.getVideo_id() : videoItem.getAudio_id());
            // The save path joins the media download directory for this babyType with the file
            // name that the DownloadInfo provides.
            info.setFileSavePath(FileUtil.getMediaDownloadDir(babyType).getAbsolutePath() + "/" + info.getFileName());
            // Entries are appended without clearing the list, so this method runs only once,
            // behind the adapter null check in clickEvent.
            downloadInfos.add(info);
        }
        List<DownloadInfo> downloadInfos = null;
        try {
            // Finds stored rows with the same babyType whose vid is in the playlist. If the query
            // throws, the result stays null and nothing is added.
            downloadInfos = DatabaseHolder.getInstance().getDb().selector(DownloadInfo.class).where("baby_type", "=", babyType).and("vid","in",vids.toArray()).findAll();
        } catch (Exception e) {

        }
        if(downloadInfos!=null) {
            existingDownloads.addAll(downloadInfos);
        }
    }

    private void setupControls() {
       // The tip popup is shared by the loop toggle and the collect toggle.
       this.tipPopup = new TipDialog(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){// 必须是手动滑动才改变亮度
                    PlayVideoActivity activity = (PlayVideoActivity)context;
                    // Progress is turned into a window brightness between 0 and 1. For example,
                    // progress 40 on a bar with a max of 100 gives 0.4.
                    BrightnessUtil.setWindowBrightness(activity, (float)seekBar.getProgress()/seekBar.getMax(), activity.getWindow().getAttributes());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        if (mode == 1) {// 音频界面禁用 亮度调节 , 护眼功能
            ((LinearLayout)eyeIcon.getParent()).setVisibility(INVISIBLE);
            ((LinearLayout)lockIcon.getParent()).setVisibility(INVISIBLE);
            // INVISIBLE, unlike GONE, keeps the hidden rows' space, so the remaining controls stay
            // where they are.
            brightLayout.setVisibility(INVISIBLE);
            totalTypeText.setText(R.string.string_audio_text);
            addTypeText.setText(R.string.string_audio_text);
        }
    }

    /**
     * Builds the download grid the first time the download view opens. It needs videoItems,
     * downloadInfos and a backgroundView that has been laid out, since a zero width would give
     * zero-sized cells.
     */
    private void setupRecyclerView() {
            // 只有第一次添加 adapter 的时候计算
            itemWidth = (backgroundView.getWidth() - DensityUtil.dip2px(10) * 3) / 3;
            // The height keeps an 889:500 ratio. For example, a background 990px wide where 10dp
            // is 30px gives (990 - 90) / 3 = 300 for the width and 300 * 500 / 889 = 168 for the
            // height after integer division.
            itemHeight = itemWidth * 500 / 889;

            ((TextView) totalNumTip.getChildAt(1)).setText(String.valueOf(videoItems.size()));
            // Three columns, matching the division by three in the cell width.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
            // The anonymous adapter reads this panel's fields directly, so changes to
            // existingDownloads show up the next time updateItems runs.
            adapter = new HomeAdapter<VideoItem>(context, videoItems, R.layout.item_recyclerview_play_popup_download) {
                @Override
                public void onItemClick(View v, int position) {
                    super.onItemClick(v, position);
                    // The storage permission is checked first, and when the host's check returns
                    // false the click ends here.
                    if (!((MediaPlayActivity) context).checkPermission(R.string.str_download_permission_tip, storagePermission)) {
                        return;
                    }

                    VideoItem item = videoItems.get(position);
                    // In song video mode, a VIP item that is not free also needs the host's
                    // vipGuard to allow it. Audio mode skips this check.
                    if (mode == 0) {
                        if (item.isVipVideo() && !item.isFreeVipVideo()) {
                            if(!((MediaPlayActivity)context).vipGuard.canPlayVideo()){
                                return;
                            }
                        }
                    }
                    // The same position indexes downloadInfos and videoItems.
                    DownloadInfo downloadInfo = downloadInfos.get(position);
                    // 检查是否已下载或者已在下载中
                    if (existingDownloads.size() > 0 && existingDownloads.contains(downloadInfo)) {
                        DeviceUtils.showShortToast(context, R.string.str_download_item_exit);
                        return;
                    }

                    // One confirm dialog is created and shared by single and whole-list downloads,
                    // and setCode tells its callback which path to take.
                    if (downloadDialog == null) {
                        downloadDialog = new ConfirmDialog(context);
                    }
                    downloadDialog.setDownloadInfo(downloadInfo);
                    downloadDialog.setCode(1);
                    // When checkDownloadPermission returns true the download starts at once.
                    // Otherwise a confirmation from the dialog arrives through onResult(boolean,
                    // int), which reads the info and code stored on the dialog.
                    if (DeviceUtils.checkDownloadPermission(context, downloadDialog, true, DrawerLayoutFrameLayout.this)) {
                        startDownload(1, downloadInfo);
                    }
                }

                @Override
                public void onItemLayout(ItemViewHolder holder, int position, int itemType) {
                    super.onItemLayout(holder, position, itemType);
                    // Images load through loadSizedImage when the application's useGlide flag is
                    // set. Otherwise they go through xUtils with itemOptions, which
                    // bindClickListener builds.
                    if(TxbappApplication.getInstance().useGlide){
                        loadSizedImage(holder.imageView, videoItems.get(position).getImage());
                    }else{
                        x.image().bind(holder.imageView, videoItems.get(position).getImage(), itemOptions);
                    }
                    // The cover marking an item as downloaded shows only when its DownloadInfo is
                    // in existingDownloads. The size checks skip the lookup while the lists are
                    // empty.
                    boolean downloadOrNot = downloadInfos.size() > 0 && existingDownloads.size() > 0 && existingDownloads.contains(downloadInfos.get(position));

                    holder.titleLayout.setVisibility(downloadOrNot ? VISIBLE : GONE);
                    holder.titleText.setText(videoItems.get(position).getName());
                }

                @Override
                public void bindClickListener(ItemViewHolder holder, int position, OnClickListener onClickListener) {
                    super.bindClickListener(holder, position, onClickListener);
                    // onItemLayout reads these holder fields, so they are filled here from the
                    // item view.
                    holder.titleText = holder.itemView.findViewById(R.id.id_item_text);
                    holder.imageView = holder.itemView.findViewById(R.id.id_item_image);
                    holder.titleLayout = holder.itemView.findViewById(R.id.id_cover);
                    holder.itemView.setOnClickListener(onClickListener);
                    // 动态计算每个卡片上 layout 的参数
                    RelativeLayout relativeLayout = (RelativeLayout) holder.imageView.getParent();
                    // Video cells use the 889:500 height, and audio cells are square.
                    relativeLayout.getLayoutParams().height = mode == 0 ? itemHeight : itemWidth;
                    relativeLayout.getLayoutParams().width = itemWidth;
                    // Built once from the first holder's size, at 70 percent of the cell in each
                    // direction, with loading and failure images chosen by mode.
                    if (itemOptions == null) {
                        itemOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                .setSize((int) (relativeLayout.getLayoutParams().width * 0.7), (int) (relativeLayout.getLayoutParams().height * 0.7))
                                .setLoadingDrawableId(mode == 0 ? (R.mipmap.video_default) : (R.mipmap.audio_default))
                                .setFailureDrawableId(mode != 0 ? (R.mipmap.audio_default) : (R.mipmap.video_default))
                                .build();
                    }
                    // 只有儿歌频道记录vip视频数，和显示vip图片
                    VideoItem item = videoItems.get(position);
                    if(mode == 0 && item.isVipVideo()) {
                        ImageView vipLogo = holder.itemView.findViewById(R.id.id_player_download_item_vip_logo);
                        vipLogo.setImageResource(item.isFreeVipVideo() ? R.mipmap.player_free_item_logo: R.mipmap.player_vip_item_logo);
                        vipLogo.setVisibility(VISIBLE);
                        if(!item.isFreeVipVideo()){
                            // Each bind of a paid VIP item increments vipCount, and the
                            // download-all check in clickEvent reads that count.
                            vipCount++;
                        }
                    }
                }
            };
            // Passes the source shape (889 by 500 for video, 500 by 500 for audio) and the target
            // cell size. Here the choice follows babyType, while the holder sizing above follows
            // mode.
            adapter.measureImage(babyType != 0 ? 500 : 889, 500, itemWidth, babyType == 0 ? itemHeight : itemWidth);
            adapter.setRecyclerView(popupRecyclerView);
            popupRecyclerView.setLayoutManager(layoutManager);
            popupRecyclerView.setAdapter(adapter);

    }
    // 显示已加入下载的数量
    private void showDownloadTip(int count) {
        // The count goes into the tip's second child. The tip takes the place of the total-count
        // tip for one second, and then the two swap back.
        TextView countText = (TextView) addDownloadTip.getChildAt(1);
        countText.setText(String.valueOf(count));
        addDownloadTip.setVisibility(VISIBLE);
        totalNumTip.setVisibility(GONE);

        addDownloadTip.postDelayed(new Runnable() {
            @Override
            public void run() {
                addDownloadTip.setVisibility(GONE);
                totalNumTip.setVisibility(VISIBLE);
            }
        }, 1000);
    }


    /**
     * xUtils binds this private method to clicks on every listed id, and each click first plays
     * the sound effect.
     */
    @Event({R.id.id_collected_iv, R.id.id_circle_play_iv, R.id.id_query_download, R.id.id_eye_iv,R.id.id_download_iv,R.id.id_drawerlayout_view,R.id.id_popup_back,R.id.id_lock_iv,R.id.id_download_all})
    private void clickEvent(View view) {
        SoundPoolUtil.getInstance().playSoundEffect(context);

        switch (view.getId()) {
            case R.id.id_collected_iv:
                // Toggles collection of the item now playing, so updatePlayingItem must already
                // have set currentIndex.
                toggleCollect(videoItems.get(currentIndex));
                break;
            case R.id.id_circle_play_iv:
                // Looping is flipped from the player's own current state, so the icon and tip
                // follow the video view rather than a stored flag.
                setSinglePlay(!videoView.isLooping());
                break;
            case R.id.id_query_download:
                // babyType 1 means the host is the audio player. Its float-icon state is saved
                // before the downloads screen opens.
                if(babyType==1){
                    ((PlayAudioActivity)context).saveFloatAudioState();
                }
                // The downloads screen receives the babyType, and the current player activity is
                // finished.
                Intent intent = new Intent(context, DownloadActivity.class);
                intent.putExtra("babyType", babyType);
                context.startActivity(intent);
                ((MediaPlayActivity)context).finish();
                break;
            case R.id.id_eye_iv:
                // The lock dialog is created before the eye popup because the popup takes it as a
                // constructor argument. Both are reused after that.
                if(lockDialog==null){
                    lockDialog = new MathVerifyDialog(context, this);
                }
                if(settingsDialog == null){
                    settingsDialog = new EyeProtectPopup(context, lockDialog);
                }

                settingsDialog.showPopup(eyeIcon);
                break;
            case R.id.id_download_iv:// 标题栏变化，默认设置-》下载
                // 准备数据
                titleText.setText(R.string.str_download);
                downloadLayout.setVisibility(VISIBLE);
                controlLayout.setVisibility(GONE);

                // The DownloadInfo list and the grid are built only on the first visit, and later
                // visits just switch views.
                if (adapter == null) {
                    prepareDownloadInfos();
                    setupRecyclerView();
                }

                break;
            case R.id.id_drawerlayout_view:
                // A tap on the drawer background hides the mask. From the settings view it closes
                // the drawer, and from the download view it returns to settings.
                maskView.setVisibility(GONE);
                if(drawerLayout==null){
                    drawerLayout = (DrawerLayout) getParent();
                }
                if(downloadLayout.getVisibility() == GONE){
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    break;
                }
                titleText.setText(R.string.str_play_setting);
                downloadLayout.setVisibility(GONE);
                controlLayout.setVisibility(VISIBLE);
                break;
            case R.id.id_lock_iv:
                if(lockDialog==null){
                    lockDialog = new MathVerifyDialog(context, this);
                }

                // Opens verification with code 1100, and the result comes back through
                // onResult(int, boolean).
                setLocked(true);
                break;
            case R.id.id_popup_back:// 侧边栏标题返回按钮
                if(downloadLayout.getVisibility() == VISIBLE){// 关闭 下载界面，回到默认设置界面
                    titleText.setText(R.string.str_play_setting);
                    downloadLayout.setVisibility(GONE);
                    controlLayout.setVisibility(VISIBLE);
                    return;
                }
                if(drawerLayout==null){
                    drawerLayout = (DrawerLayout) getParent();
                }
                // From the settings view, the back button closes the right drawer.
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            case R.id.id_download_all:
                if (!((MediaPlayActivity) context).checkPermission(R.string.str_download_permission_tip, storagePermission)) {
                    return;
                }
                // Audio mode skips the membership check.
                if (mode == 0) {
                    if(vipCount>1){// 两个以上vip视频才检查会员
                        if(!((MediaPlayActivity)context).vipGuard.canPlayVideo()){
                            return;
                        }
                    }
                }

                if(downloadDialog == null){
                    downloadDialog = new ConfirmDialog(context);
                }
                // Code 0 marks the whole-list path, so a later confirmation calls startDownload(0,
                // null).
                downloadDialog.setCode(0);
                if (DeviceUtils.checkDownloadPermission(context, downloadDialog, true, DrawerLayoutFrameLayout.this)) {
                    startDownload(0, null);
                }
                break;
        }
    }
    /**
     * Shared by the adapter binding, which counts paid VIP items, and by the download-all check.
     */
    private int vipCount = 0;// 需要付费的视频数

    /**
     * code == 0 下载列表
     * code == 1 单个下载
     *
     * @param downloadOrCancel
     * @param code
     */
    @Override
    public void onResult(boolean downloadOrCancel, int code) {
        // A cancel does nothing. For code 1 the DownloadInfo stored on the dialog is used, and for
        // code 0 the whole list is used.
        if (downloadOrCancel) {
            if (downloadDialog != null) {
                startDownload(code, code == 1 ? downloadDialog.getDownloadInfo() : null);
            }
        }
    }

    /**
     * Both paths mark the items as queued in existingDownloads before saving, then refresh the
     * adapter so their covers show.
     */
    private void startDownload(int code, DownloadInfo downloadInfo) {
        // 单个下载
        if (code == 1) {
            showDownloadTip(1);
            existingDownloads.add(downloadInfo);
            adapter.updateItems(videoItems);
            saveAndStartDownload(downloadInfo);
        } else {// 全部下载
            // The dialog shows how many items remain, so 12 items with 5 already queued gives 7.
            downloadDialog.showDownloadCount(videoItems.size() - existingDownloads.size(), new ConfirmDialog.ChoiceCallback() {
                @Override
                public void onChoice(boolean confirmed) {
                    if (confirmed) {
                        showDownloadTip(videoItems.size() - existingDownloads.size());
                        // 过滤已经下载或下载的视频，只保存存在的 downloadInfo
                        List<DownloadInfo> tempList = new ArrayList<>(downloadInfos);
                        // removeAll uses equals, so entries already stored or queued are left out.
                        // The rest are added to existingDownloads so that the covers and later
                        // counts include them.
                        tempList.removeAll(existingDownloads);
                        existingDownloads.addAll(tempList);
                        // 更新 adapter
                        adapter.updateItems(videoItems);

                        // tempList is an ArrayList, which matches the cast used for the list extra
                        // in saveAndStartDownload.
                        saveAndStartDownload(tempList);
                    }
                }
            });
        }
    }

    /**
     * Accepts either one DownloadInfo or an ArrayList of them, and instanceof picks both the
     * database save and the extra name. A database failure is only printed, and the service is
     * started anyway.
     */
    private void saveAndStartDownload(Object info) {
        try {
            if(info instanceof DownloadInfo) {
                DatabaseHolder.getInstance().getDb().save((DownloadInfo) info);// 单独保存，更新数据
            }else{
                DatabaseHolder.getInstance().getDb().save((List<DownloadInfo>) info);// 单独保存，更新数据
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        // 开启服务
        Intent intent = new Intent();
        intent.setClass(context, DownloadService.class);
        intent.putExtra("babyType", babyType);
        // The service receives babyType, download_type 0 and either download_item or
        // download_item_list, never both.
        intent.putExtra("download_type", 0);
        if(info instanceof DownloadInfo) {
            intent.putExtra("download_item", (DownloadInfo) info);
        }else{
            intent.putExtra("download_item_list", (ArrayList<DownloadInfo>) info);
        }
        context.startService(intent);
    }

    /**
     * Puts a message on the dialog and returns false when there is no network, or when the device
     * is on mobile data and the mobile-download setting is off. Otherwise it returns true.
     */
    private boolean checkNetwork(ConfirmDialog downloadDialog) {
        // 检查网络状况，若网不好，则退出
        if (DeviceUtils.isNetworkAvailable(context)) {
            if (DeviceUtils.isMobileNetwork(context)) {
                if (!AppPrefs.getInstance().isDownloadAllow4G(context)) {
                    downloadDialog.showMessage(context.getString(R.string.no_network_wifi));
                    return false;
                }
            }
        } else {
            downloadDialog.showMessage(context.getString(R.string.no_network_search_result));
            return false;
        }

        return true;
    }

    /**
     * The list reference is stored as given. It must be set before updatePlayingItem or any click
     * that reads it.
     */
    public void setVideoItems(List<VideoItem> videoItems) {
        this.videoItems = videoItems;
    }

    /**
     * The loop toggle uses videoView, while the eye and drawer handlers and updateCollectTip use
     * maskView.
     */
    public void setPlayerViews(KSYTextureView videoView, ImageView maskView) {
        this.videoView = videoView;
       this.maskView = maskView;
    }

    // 点击或滑动 后，更新当前播放的视频的信息
    public void updatePlayingItem(int curIndex, int babyType) {
        // Also sets babyType, which decides between video and audio ids for collects and
        // downloads. Once the download grid is built, its entries keep the babyType they were
        // built with.
        this.currentIndex = curIndex;
        this.babyType = babyType;
        // 从收藏页进入则不可收藏，从下载页进入则不可下载
        if (!((MediaPlayActivity)context).fromPage.equals("collect")) {
            // Outside the collect page, the icon reflects the item's is_collect value, where 1
            // means collected.
            collectedIcon.setImageResource(videoItems.get(currentIndex).getIs_collect() == 1 ? R.mipmap.collectioned : R.mipmap.collection);
        } else {
            collectedIcon.setImageResource(R.mipmap.collection_unenable);
            collectedIcon.setEnabled(false);
        }

        downloadIcon.setImageResource(((MediaPlayActivity)context).fromPage.equals("download") ? R.mipmap.download_unenable : R.mipmap.download);
        // When entered from the download page, the download icon is shown greyed out and
        // setEnabled(false) blocks its clicks.
        downloadIcon.setEnabled(!((MediaPlayActivity)context).fromPage.equals("download"));
        // Then the eye-protection overlay is shown if the mask is visible, and the brightness
        // slider is refreshed.
        updateCollectTip();
        updateProgress();
    }

    /**
     * 单曲循环切换
     *
     * @param singlePlay
     */
    private void setSinglePlay(boolean singlePlay) {
        // The tip image and text follow the new state, and the loop flag is set on the player
        // before the icon changes.
        tipPopup.showWithResId(singlePlay ? R.mipmap.set_single_play : R.mipmap.cancel_single_play, singlePlay ? R.string.str_set_single_play:R.string.str_cancel_single_play, true);
        videoView.setLooping(singlePlay);
        circlePlayIcon.setImageResource(singlePlay ? R.mipmap.single_play : R.mipmap.circle_play);
    }

    /**
     *  切换收藏状态，更新界面并通知服务器
     *
     * @param currentItem
     */
    private void toggleCollect(VideoItem currentItem) {
        // 判断是否登录
        if(TxbappApplication.getInstance().userInfo == null){
            // A logged-out user gets a toast and the login screen, and the collect state is left
            // unchanged.
            DeviceUtils.showShortToast(context, R.string.str_must_login);
            context.startActivity(new Intent(context, LoginActivity.class));
            return;
        }

        if (mode == 0) {
            if (currentItem.isVipVideo() && !currentItem.isFreeVipVideo()) {
                if(!((MediaPlayActivity)context).vipGuard.canPlayVideo()){
                    return;
                }
            }
        }
        // The item is flipped locally and the icon updated before the request is sent. The result
        // callbacks are empty, so the screen keeps the new state whatever the server answers.
        int collect = currentItem.getIs_collect() == 0 ? 1 : 0;// 若未收藏，则收藏
        currentItem.setIs_collect(collect);
        tipPopup.showWithResId(collect != 0 ? R.mipmap.set_collect: R.mipmap.cancel_collect, collect != 0? R.string.str_collect_success : R.string.str_collect_cancel, true);
        collectedIcon.setImageResource(collect != 0 ? R.mipmap.collectioned : R.mipmap.collection);

        ApiRequest request = new ApiRequest(0, 0, "data", String.class);
        // For example, collecting a video gives v1/collect/add-video, and removing an audio gives
        // v1/collect/delete-audio.
        String method = "v1/collect/" + (collect != 0 ? "add" : "delete") + "-" + (babyType == 0 ? "video" : "audio");
        MyUserInfo.DataBean userInfo =TxbappApplication.getInstance().userInfo;

        if(userInfo != null) {
            request.getQueryParams().put("user_id", "" + userInfo.getUser_id());
            request.getQueryParams().put("user_token", userInfo.getUser_token());
        }else{
            request.getQueryParams().put("user_id", "1");
        }
        if (collect != 0) {
            // Adding sends the id under video_id or audio_id, and removing sends it under videos
            // or audios. The id is read from videoItems at currentIndex, the same item clickEvent
            // passed in.
            request.getQueryParams().put(babyType == 0 ? "video_id": "audio_id", String.valueOf(babyType == 0 ? videoItems.get(currentIndex).getVideo_id() : videoItems.get(currentIndex).getAudio_id()));
        } else {
            request.getQueryParams().put(babyType == 0 ? "videos" : "audios", String.valueOf(babyType == 0 ? videoItems.get(currentIndex).getVideo_id() : videoItems.get(currentIndex).getAudio_id()));
        }
        // Only song video mode sends the item's root category.
        if (mode == 0) {
            request.getQueryParams().put("category_id", "" + currentItem.getRoot_category_id());
        }

        request.load(ApiConfig.BASE_URL + method);
        ApiClient.getInstance().requestGet(context, request, new ApiClient.ResultListener() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onNoData(ApiRequest request) {

            }

            @Override
            public void onNetworkError(ApiRequest request) {

            }

            @Override
            public void onSucess(ApiRequest request, Object result) {

            }

            @Override
            public void onFail(ApiRequest request, String message) {

            }
        });
    }

    public void setLocked(boolean isLocked) {
        // Needs lockDialog to exist, as clickEvent ensures before calling this. The verification
        // result returns as onResult code 1100.
        this.lockDialog.showVerify(1100, isLocked);
    }

    /**
     * 遮罩可见时显示提示
     */
    private void updateCollectTip() {
        // When the player's mask is visible, the eye-protection overlay is shown on the collect
        // icon, created lazily as in onResult.
        if (maskView.getVisibility() == View.VISIBLE) {
            if (eyeProtectOverlay == null) {
              eyeProtectOverlay = new BluRayOverlay(context);
            }
          eyeProtectOverlay.show(collectedIcon);
        }
    }

    private void updateProgress() {
        // Scales the current brightness fraction to the bar. For example, 0.5 on a bar with a max
        // of 255 gives 127 after truncation.
        seekBar.setProgress((int) (BrightnessUtil.getBrightness() * seekBar.getMax()));
    }

    /**
     * Reports false until the overlay has been created.
     */
    public boolean isPopupShowing(){
        if(eyeProtectOverlay!=null) {
            return eyeProtectOverlay.isShowing();
        }
        return false;
    }

}
