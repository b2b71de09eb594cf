/*
 * Base screen for audio and video playback. It loads an album's item list from the server and
 * resolves each item's source, using a downloaded file when one exists and otherwise a signed play
 * URL from the API. A KSYTextureView player is driven from a seek bar, time labels, a play/pause
 * button, an episode list and a side drawer. Item changes from a list tap, next/previous or
 * completion all go through selectItem, then loadPlayUrl or fetchPlayUrl, then startPlayback; the
 * asynchronous prepare ends in preparedListener, which starts the one-second MSG_UPDATE_PROGRESS
 * loop on progressHandler. mediaType 0 selects video behaviour and any other value selects audio:
 * ids, endpoints, layouts and icons. items and currentIndex are shared by every path, and player
 * and progressHandler must be set before any of them run.
 */
package com.tellalia.txb.erge.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.ApiConfig;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;
import com.tellalia.txb.erge.model.HotBean;
import com.tellalia.txb.erge.model.MyUserInfo;
import com.tellalia.txb.erge.model.VideoItem;
import com.tellalia.txb.erge.model.baby.AlbumDetails;
import com.tellalia.txb.erge.data.remote.ApiClient;
import com.tellalia.txb.erge.data.remote.ApiRequest;
import com.tellalia.txb.erge.util.AndroidUtils;
import com.tellalia.txb.erge.util.AnimationHelper;
import com.tellalia.txb.erge.util.DeviceUtils;
import com.tellalia.txb.erge.util.FileUtil;
import com.tellalia.txb.erge.util.SoundPoolUtil;
import com.tellalia.txb.erge.util.TextFormatter;
import com.tellalia.txb.erge.view.permission.PermissionActivity;
import com.tellalia.txb.erge.view.widget.DrawerLayoutFrameLayout;
import com.tellalia.txb.erge.view.widget.dialog.ConfirmDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.adapter2.HomeAdapter;
import app.adapter2.ItemViewHolder;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;

public abstract class MediaPlayActivity extends PermissionActivity implements ConfirmDialog.ResultCallback {

    /**
     * Message codes for progressHandler. MSG_UPDATE_PROGRESS is re-posted every 1000 ms by the
     * progress methods and removed on pause, item switch and errors. MSG_LOAD_DONE is sent once
     * the album list has been loaded.
     */
    public static final int MSG_UPDATE_PROGRESS = 101;
    public static final int MSG_START_PLAYBACK = 102;
    public static final int MSG_LOAD_DONE = 103;
    private static final String VIDEO_TYPE = "video";
    private static final String AUDIO_TYPE = "audio";
    /**
     * Completed with "video" or "audio" in recordHistory, e.g. "v1/history/add-video".
     */
    private static final String HISTORY_ADD_PATH = "v1/history/add-";
    /**
     * Appended to audio album titles in initTitle, except when the page was opened from download,
     * collect or history.
     */
    private static final String ALBUM_SUFFIX = "专辑";
    /**
     * Also used as the prefix of the video total-time label in updateProgressAt, so the label
     * reads like "/" followed by the formatted duration.
     */
    public static final String PATH_SEPARATOR = "/";

    @ViewInject(R.id.drawer_layout)
    public DrawerLayout drawerLayout;
    @ViewInject(R.id.drawerLayoutFrameLayout)
    protected DrawerLayoutFrameLayout drawerFrame;
    @ViewInject(R.id.id_more)
    private ImageView moreButton;
    @ViewInject(R.id.id_tip_layout)
    private LinearLayout tipLayout;
    @ViewInject(R.id.id_recyclerview)
    protected RecyclerView recyclerView;
    @ViewInject(R.id.id_album_name)
    protected TextView albumNameView;
    @ViewInject(R.id.id_playAndStop)
    protected ImageView playButton;
    @ViewInject(R.id.id_currentTime)
    protected TextView currentTimeView;
    @ViewInject(R.id.id_totalTime)
    protected TextView totalTimeView;
    @ViewInject(R.id.id_seekbar)
    protected SeekBar progressBar;

    /**
     * Consulted in selectItem only for VIP videos that are not free; when it refuses, no play URL
     * is loaded and the player stays reset.
     */
    public PlayVideoVipGuard vipGuard;
    /**
     * Replaced by the "from_page" intent extra when present. It is compared against "download",
     * "collect", "history", "hot" and "new" to pick the title, the album endpoint and the
     * MSG_LOAD_DONE payload.
     */
    public String fromPage = "from_page";
    /**
     * 播放时段位置记录
     */
    protected long resumePosition;
    /**
     * Loading animation: started on item switch and when buffering begins, stopped when the player
     * is prepared or buffering ends. It is null-checked at every use.
     */
    protected AnimationHelper playbackCallback;
    protected KSYTextureView player;
    protected int mediaType;
    protected Handler progressHandler;
    protected String albumName;
    protected String categoryId;
    /**
     * One-shot flags read by preparedListener. When seekOnPrepare is true, the next prepare seeks
     * to resumePosition and pauses straight away if playOnPrepare is false; both flags are then
     * reset. onPause writes the current playing state into playOnPrepare.
     */
    protected Boolean seekOnPrepare = false;
    protected Boolean playOnPrepare = true;
    /**
     * Index into items of the entry being played. It starts from the "currentIndex" extra and may
     * be replaced after the album loads by matching initialVideoId.
     */
    protected int currentIndex = 0;
    /**
     * Video or audio id from the "currentVid" extra; 0 leaves currentIndex as passed in.
     */
    protected int initialVideoId = 0;
    protected List<VideoItem> items = new ArrayList<>();
    protected HomeAdapter episodeAdapter;
    /**
     * paused makes onResume act only after a real onPause. suppressResume stops a drawer close
     * from restarting playback.
     */
    protected boolean paused = false, suppressResume = false;
    private TextView referTimeView;
    protected IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            // Auto-play is off (see startPlayback), so this listener alone decides whether to
            // seek, start or pause once the source is ready.
            player.setVideoScalingMode(1);
            updateDuration();
            updateProgress();
            // Re-enables the controls disabled in selectItem and switches the button to its
            // playing icon.
            setControlsEnabled(true);
            // Resume path: seek before starting. Starting and then pausing when playOnPrepare is
            // false leaves the player at resumePosition but not playing.
            if (seekOnPrepare) {
                player.seekTo(resumePosition);
                player.start();

                if (!playOnPrepare) {
                    player.pause();
                }
                // Reset here so the next prepare, for example for the next item, starts from the
                // beginning and plays.
                playOnPrepare = true;
                seekOnPrepare = false;
            } else {
                player.start();
            }
            if (playbackCallback != null) {
                playbackCallback.stopAnimation();
            }
        }
    };
    protected IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            // Error code -1004 gets a reconnect: the current item's data source is reloaded
            // instead of ending playback. Any other code shows the error code in a toast and stops
            // the progress loop.
            if (what == -1004) {
                DeviceUtils.showLongToast(mContext, "重新连接中...");
                player.reload(items.get(currentIndex).getDataSource(), false);

            } else {
                Toast.makeText(getBaseContext(), "播放器遇到错误，播放已退出，错误码:" + what, Toast.LENGTH_SHORT).show();
                stopProgressUpdates();

            }
            return false;
        }
    };

    protected IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percentage) {
            // Once the secondary progress has reached the maximum, further buffering reports are
            // skipped. Example: duration 200000 and 35 percent gives 200000*35/100 = 70000.
            // Multiplying before dividing keeps precision in integer math.
            if (progressBar.getSecondaryProgress() != progressBar.getMax() && player != null) {
                long duration = player.getDuration();
                long newSecondaryProgress = (duration * percentage) / 100;
                progressBar.setSecondaryProgress((int) newSecondaryProgress);
            }

        }
    };

    protected IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            switch (what) {
                case 701://卡顿了
                    Log.i("buffer", "卡顿了");
                    if (playbackCallback != null) {
                        playbackCallback.startAnimation();
                    }
                    break;
                case 702://卡顿结束了
                    if (playbackCallback != null) {
                        playbackCallback.stopAnimation();
                    }
                    Log.i("buffer", "卡顿结束了");
                    break;
                // Info code 40020 triggers the same reload of the current item as error -1004.
                case 40020:
                    DeviceUtils.showLongToast(mContext, "重新连接中...");
                    player.reload(items.get(currentIndex).getDataSource(), false);
                    break;
            }
            return false;
        }
    };

    protected IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            // playNext wraps from the last item to the first, so finishing an item keeps the list
            // playing in a loop.
            playNext();
        }
    };


    protected SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // Seeks only when the user releases the thumb. Bar units match player positions
            // because updateDuration sets the bar maximum from getDuration.
            if (player != null) {
                player.seekTo(seekBar.getProgress());
            }

        }
    };
    /**
     * From the "album_id" extra; sent as album_id by buildAlbumRequest unless the page is hot or
     * new.
     */
    protected int albumId = 0;
    /**
     * Captured when the more button opens the drawer; the drawer-close listener resumes playback
     * when it is true.
     */
    protected boolean wasPlayingBeforeDrawer = false;

    protected abstract void onPlayerReady();

    /**
     * Called by selectItem before the player is stopped, while currentIndex still holds oldIndex.
     * forward is true only from playPrevious.
     */
    protected abstract void onItemSwitching(int oldIndex, int newIndex, boolean forward);

    protected abstract void updatePlayState();


    /**
     * The duration is cast to int for the bar maximum. The total-time label is only written when
     * progressBar exists.
     */
    protected void updateDuration() {
        long duration = player.getDuration();
        if (progressBar != null) {
            progressBar.setMax((int) duration);
            totalTimeView.setText(TextFormatter.formatTime(duration));
        }
    }

    private void stopProgressUpdates() {
        if (progressHandler != null) {
            progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
    }

    /**
     * Each call posts another MSG_UPDATE_PROGRESS 1000 ms later, so whatever handles that message
     * keeps a one-second loop going until the message is removed.
     */
    protected void updateProgress() {
        if (player == null) {
            return;
        }

        long position = player.getCurrentPosition();

        if (progressBar != null) {
            progressBar.setProgress((int) position);
        }

        // Negative positions leave the current-time label unchanged.
        if (position >= 0 && currentTimeView != null && totalTimeView != null) {
            currentTimeView.setText(TextFormatter.formatTime(position));
        }

        if (null != progressHandler) {
            progressHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
        }

    }

    /**
     * A positive interval is shown in place of the real position, e.g. 30000 displays 30000
     * whatever the player reports. Unlike updateProgress, this also refreshes the bar maximum and
     * the total label. It returns the shown position, or -1 when there is no player.
     */
    protected int updateProgressAt(int interval) {
        if (player == null) {
            return -1;
        }

        long position = interval > 0 ? interval : player.getCurrentPosition();
        long duration = player.getDuration();
        if (progressBar != null) {
            progressBar.setMax((int) duration);
            progressBar.setProgress((int) position);
        }

        if (position >= 0 && currentTimeView != null && totalTimeView != null) {
            currentTimeView.setText(TextFormatter.formatTime(position));
            // Only video gets the separator prefix, so its label follows the current time like a
            // fraction.
            totalTimeView.setText((mediaType == 0 ? PATH_SEPARATOR : "") + TextFormatter.formatTime(duration));
        }

        Message message = new Message();
        message.what = MSG_UPDATE_PROGRESS;
        if (null != progressHandler) {
            progressHandler.sendMessageDelayed(message, 1000);
        }
        return (int) position;
    }

    @Override
    public void onResult(boolean result, int code) {
        if (result) {//点击确定了
            fetchPlayUrl(code);
        }
    }

    protected void loadPlayUrl(int id) {
        // History is recorded before the source is resolved, so it is sent even when the VIP or
        // download checks later stop playback.
        recordHistory(id);
        VideoItem item = items.get(currentIndex);

        if (mediaType == 1) {
            if (null == referTimeView) {
                referTimeView = findViewById(R.id.id_text_refer);
            }
            // For audio items with a duration of 600 or more, the refer-time label is reset to
            // "00:00".
            if (item.getDuration() >= 600) {
                referTimeView.setText("00:00");
            }
        }

        // A local file path means the item was downloaded; it is played directly with no network
        // request.
        String filePath = FileUtil.getItemFilePath(mediaType, item);
        if (filePath == null) {//没有下载

            // The id travels with the dialog so onResult can fetch the same item later.
            confirmDialog.setCode(id);

            // When the check returns true, the URL is fetched now; otherwise playback waits for
            // onResult with this id.
            if (DeviceUtils.checkDownloadPermission(mContext, confirmDialog, true, this)) {
                fetchPlayUrl(id);
            }
        } else {
            item.setDataSource(filePath);
            startPlayback();
        }
    }

    /**
     * 获取视频播放的url
     */
    private void fetchPlayUrl(final int id) {
        // The response tag is the URL string, because the request model class is String. Success
        // is ignored if currentIndex has moved to an item with a different id, or if
        // progressHandler is null after onDestroy. This keeps late responses from starting the
        // wrong item.
        ApiClient.getInstance().requestGet(mContext, buildPlayUrlRequest(id), new ApiClient.ResultListener() {
            @Override
            public void onSucess(ApiRequest request, Object tag) {
                VideoItem videoItem = items.get(currentIndex);
                int currentId = mediaType == 0 ? videoItem.getVideo_id() : videoItem.getAudio_id();
                if (id == currentId && progressHandler != null) {
                    videoItem.setDataSource((String) tag);

                    //开始播放视频
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startPlayback();
                        }
                    });
                }
            }

            @Override
            public void onNetworkError(ApiRequest request) {

            }

            @Override
            public void onNoData(ApiRequest request) {
                VideoItem videoItem = items.get(currentIndex);
                int currentId = mediaType == 0 ? videoItem.getVideo_id() : videoItem.getAudio_id();
                if (id == currentId) {
                    DeviceUtils.showLongToast(getBaseContext(), R.string.str_get_play_url_fail);
                }
            }

            @Override
            public void onFail(ApiRequest request, String msg) {
                VideoItem videoItem = items.get(currentIndex);
                int currentId = mediaType == 0 ? videoItem.getVideo_id() : videoItem.getAudio_id();
                if (id == currentId) {
                    DeviceUtils.showLongToast(getBaseContext(), R.string.str_get_play_url_fail);
                }

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 构建获取播放地址的请求
     */
    private ApiRequest buildPlayUrlRequest(int videoId) {
        // The endpoint and the id parameter name follow mediaType. Video requests also carry the
        // item's root category id. The token is signed over mediaType, timestamp and id.
        ApiRequest request = new ApiRequest(0, 0, "data", String.class);
        String root = mediaType == 0 ? "res/video/video-url" : "res/audio/audio-url";
        //添加私有属性
        if (mediaType == 0) {
            request.getQueryParams().put("category_id", "" + items.get(currentIndex).getRoot_category_id());
        }
        // Seconds since the epoch, minus serverTimeOffset only when appSetting exists; e.g. 1000
        // with offset 5 gives 995. The same timestamp is passed to the signer and to
        // loadWithTimestamp so both agree.
        long timestamp = System.currentTimeMillis() / 1000 - (TxbappApplication.getInstance().appSetting != null ? TxbappApplication.getInstance().serverTimeOffset : 0);
        request.getQueryParams().put("token", DeviceUtils.buildRequestSign(mediaType, timestamp, videoId));
        request.getQueryParams().put(mediaType == 0 ? "video_id" : "audio_id", String.valueOf(videoId));
        request.loadWithTimestamp(ApiConfig.BASE_URL + root, timestamp);
        return request;
    }

    protected void startPlayback() {

        try {
            player.setDataSource(items.get(currentIndex).getDataSource());
            player.shouldAutoPlay(false);
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void selectItem(int index, boolean forward) {
        // Steps run in this order: stop the progress loop, disable the controls, notify the
        // subclass while currentIndex still holds the old index, then stop and reset the player so
        // a new source can be set.
        progressHandler.removeMessages(MSG_UPDATE_PROGRESS);    //停止更新进度
        setControlsEnabled(false);
        onItemSwitching(currentIndex, index, forward);
        player.stop();
        player.reset();
        if (playbackCallback != null) {
            playbackCallback.startAnimation();
        }
        VideoItem item = items.get(index);
        int itemId = mediaType == 0 ? item.getVideo_id() : item.getAudio_id();
        // Must be updated before loadPlayUrl, because it and the fetch callbacks read
        // items.get(currentIndex).
        currentIndex = index;
        // A VIP video plays only if it is free or vipGuard allows it; otherwise nothing is loaded
        // and the controls stay disabled.
        if (mediaType == 0 && item.isVipVideo()) {//vip视频判断
            if (item.isFreeVipVideo() || vipGuard.canPlayVideo()) {
                loadPlayUrl(itemId);
            }
        } else {
            loadPlayUrl(itemId);
        }
    }

    protected void playNext() {
        if (items.size() == 0) {
            return;
        }
        // Wraps at the end, e.g. with 5 items index 4 goes to 0. An empty list returns early,
        // which avoids items.get on nothing.
        int index = (currentIndex == items.size() - 1) ? 0 : currentIndex + 1;
        selectItem(index, false);
    }

    protected void playPrevious() {
        if (items.size() == 0) {
            return;
        }
        // Wraps at the start: index 0 goes to size-1. forward is passed as true here.
        int index = (currentIndex == 0) ? items.size() - 1 : currentIndex - 1;
        selectItem(index, true);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Extras are read before the views are set up, because initTitle uses albumName and
        // fromPage and the adapter uses currentIndex as its first highlight.
        super.onCreate(savedInstanceState);

        //获取上一级页面传过来的基本信息
        albumId = getIntent().getIntExtra("album_id", 0);
        categoryId = getIntent().getStringExtra("category_id");
        albumName = getIntent().getStringExtra("album_name");
        currentIndex = getIntent().getIntExtra("currentIndex", 0);
        initialVideoId = getIntent().getIntExtra("currentVid", 0);
        if (getIntent().hasExtra("from_page")) {
            fromPage = getIntent().getStringExtra("from_page");
        }

        // Created before any item loads, because loadPlayUrl calls setCode on it.
        confirmDialog = new ConfirmDialog(mContext);

        // bindViews must run first; the setup steps after it dereference tipLayout, recyclerView,
        // albumNameView and the drawer views.
        bindViews();
        setupTipClick();
        setupRecyclerView();
        initTitle();
        setupDrawer();

    }

    /**
     * Fallback lookups for the five views the later setup needs, in case injection left them null.
     * The other injected views are not looked up here.
     */
    private void bindViews() {
        if (null == tipLayout) {
            tipLayout = findViewById(R.id.id_tip_layout);
        }
        if (null == recyclerView) {
            recyclerView = findViewById(R.id.id_recyclerview);
        }
        if (null == albumNameView) {
            albumNameView = findViewById(R.id.id_album_name);
        }
        if (null == drawerLayout) {
            drawerLayout = findViewById(R.id.drawer_layout);
        }
        if (null == drawerFrame) {
            drawerFrame = findViewById(R.id.drawerLayoutFrameLayout);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // State is recorded for both media types, but only video is paused and has its progress
        // loop stopped, so audio keeps playing while the screen is hidden.
        paused = true;
        if (player != null) {
            // Saved so onResume restarts video only if it was playing before the pause.
            playOnPrepare = player.isPlaying();
            resumePosition = player.getCurrentPosition();
            if (mediaType == 0) {    //ksy视频 停止播放
                player.pause();
                progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acts only after onPause has set paused. Video is brought back to the foreground and
        // restarted, and its progress loop resumed, only when it was playing.
        if (paused) {
            paused = false;
            if (player != null) {
                if (mediaType == 0) {
                    player.runInForeground();
                }
                if (mediaType == 0 && playOnPrepare) {//ksy 视频
                    player.start();
                    progressHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only a video player is released here. Nulling progressHandler also makes later play-URL
        // and album responses skip their handler work.
        super.onDestroy();


        if (player != null && mediaType == 0) {
            player.release();
            player = null;
        }
        progressHandler.removeCallbacksAndMessages(null);
        progressHandler = null;
    }


    private void initTitle() {
        // Runs only when the label is still empty. Audio ellipsizes with a marquee, which scrolls
        // only while the view is selected and focused; hence the focus and selection calls below.
        // A repeat limit of -1 repeats without end.
        if (!(albumNameView.getText().toString().length() > 0)) {
            albumNameView.setText((fromPage.equals("download") || fromPage.equals("collect")
                    || fromPage.equals("history")) ? albumName
                    : albumName + (mediaType == 0 ? "" : ALBUM_SUFFIX));
            albumNameView.setEllipsize(mediaType == 0 ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.MARQUEE);
            albumNameView.setSingleLine(true);
            albumNameView.setMarqueeRepeatLimit(-1);
            albumNameView.requestFocus();
            albumNameView.setSelected(true);
            albumNameView.setFocusable(true);
            albumNameView.setFocusableInTouchMode(true);
        }
    }

    private void setupRecyclerView() {
        // Video uses a horizontal list and audio a vertical one. The adapter starts with an empty
        // list that init() fills, with currentIndex as the first highlight.
        recyclerView.setItemViewCacheSize(0);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, mediaType == 0 ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL, false);
        episodeAdapter = new HomeAdapter<VideoItem>(mContext, new ArrayList<VideoItem>(), mediaType == 0 ? R.layout.item_recyclerview_play_watch : R.layout.item_recyclerview_play_listen, currentIndex) {

            @Override
            public void onItemClick(View v, int position) {
                super.onItemClick(v, position);
                // When the adapter has an alternate first layout, position 0 goes to the subclass
                // hook; any other position is used directly as the items index and played.
                if (episodeAdapter.hasAltLayout() && position == 0) {    //如果第一个item是特殊Item，交给子类处理
                    MediaPlayActivity.this.onItemClick(v, position);
                } else {
                    //点击播放
                    MediaPlayActivity.this.selectItem(position, false);
                }
            }

            @Override
            public void bindClickListener(ItemViewHolder holder, int position, View.OnClickListener onClickListener) {
                super.bindClickListener(holder, position, onClickListener);
                MediaPlayActivity.this.onViewHolderBindListener(holder, position, onClickListener);
                // Image options are built once, from the first bound video item's frame, at 70% of
                // its size; e.g. 300x170 gives 210x119 (casts truncate).
                if (null == itemOptions && mediaType == 0) {
                    FrameLayout imgLayout = holder.itemView.findViewById(R.id.id_item_watch_layout);
                    ImageOptions.Builder imgBuilder = new ImageOptions.Builder();
                    itemOptions = imgBuilder.setSize((int) (imgLayout.getLayoutParams().width * 0.7D), (int) (imgLayout.getLayoutParams().height * 0.7D))
                            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                            .setLoadingDrawableId(R.mipmap.video_default)
                            .setFailureDrawableId(R.mipmap.video_default)
                            .build();
                    // The image is measured against a 150x85 dp reference size as well as the
                    // frame size.
                    measureImage(AndroidUtils.dpToPx(context, 150f), AndroidUtils.dpToPx(context, 85f), imgLayout.getLayoutParams().width, imgLayout.getLayoutParams().height);
                }
            }

            @Override
            public void onItemLayout(ItemViewHolder holder, int position, int highlightPosition) {
                super.onItemLayout(holder, position, highlightPosition);
                // Forwards every layout pass to the subclass along with the highlighted position.
                MediaPlayActivity.this.onViewHolderBound(holder, position, highlightPosition);
            }
        };

        // The adapter gets the RecyclerView before the layout manager and adapter are attached.
        episodeAdapter.setRecyclerView(recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.requestFocus();
        recyclerView.setAdapter(episodeAdapter);

    }

    /*加载专辑文件信息*/
    private ApiRequest buildAlbumRequest() {
        //热门视频/最新视频
        int requestType = fromPage.equals("hot") || fromPage.equals("new") ? 1 : 0;

        // Hot and new pages use a HotBean request with a path like
        // "v2/video-album/view-album-by-video" or "res/audio-album/view-album-by-audio". All other
        // pages use AlbumDetails with the plain album view path.
        ApiRequest request = new ApiRequest(0, 0, "data",
                requestType != 0 ? HotBean.class : AlbumDetails.class);
        String path = requestType != 0 ? ((mediaType == 0 ? "v2/" : "res/") + (mediaType == 0 ? VIDEO_TYPE : AUDIO_TYPE) + "-album/view-album-by-" + (mediaType == 0 ? VIDEO_TYPE : AUDIO_TYPE))
                : (mediaType == 0 ? "res/video-album/view" : "res/audio-album/view");

        if (requestType != 0) {
            // The list type is sent as the page name, with the category when there is one. Album
            // requests send album_id, and only video adds a non-empty category.
            request.getQueryParams().put("type", fromPage);
            if (categoryId != null) {
                request.getQueryParams().put("category_id", categoryId);
            }
        } else {
            request.getQueryParams().put("album_id", albumId + "");
            if (mediaType == 0 && !TextUtils.isEmpty(categoryId)) {
                request.getQueryParams().put("category_id", categoryId);
            }
        }

        //获取会员信息
        MyUserInfo.DataBean myUserInfo = TxbappApplication.getInstance().userInfo;
        // User id and token are attached only when someone is logged in.
        if (myUserInfo != null) {
            request.getQueryParams().put("user_id", myUserInfo.getUser_id() + "");
            request.getQueryParams().put("user_token", myUserInfo.getUser_token());
        }
        request.load(ApiConfig.BASE_URL + path);
        return request;
    }

    /**
     * 加载专辑内的所有视频信息
     */
    public void loadAlbumData() {
        // Hides the retry tip and shows the loading dialog, which onFinished dismisses after any
        // outcome.
        tipLayout.setVisibility(View.GONE);
        showLoadingDialog(mContext);

        ApiClient.getInstance().requestGet(mContext, buildAlbumRequest(), new ApiClient.ResultListener() {
            @Override
            public void onSucess(ApiRequest request, Object tag) {
                List<VideoItem> list = null;
                // The request's model class decides how tag is read.
                if (request.getModelClass() == AlbumDetails.class) {
                    list = ((AlbumDetails) tag).getItems();
                } else if (request.getModelClass() == HotBean.class) {
                    list = ((HotBean) tag).getItems();
                }
                if (list.size() > 0) {
                    // Items are appended to the shared list, which the drawer and adapter also
                    // use.
                    items.addAll(list);

                    // The index i within this response is used as the items index, which lines up
                    // when items was empty before the load. If no id matches, currentIndex keeps
                    // the intent value.
                    if (initialVideoId != 0) {//请求更新完后,要设置播放位置
                        for (int i = 0; i < list.size(); i++) {
                            VideoItem item = list.get(i);
                            int id = mediaType == 0 ? item.getVideo_id() : item.getAudio_id();
                            if (initialVideoId == id) {
                                currentIndex = i;
                                break;
                            }
                        }
                        //设置高亮的位置
                        episodeAdapter.setHighlightPosition(currentIndex);
                    }

                    if (null != progressHandler) {
                        // Video sends MSG_LOAD_DONE with no payload. Audio attaches the album
                        // image, except on hot and new pages, whose tag is a HotBean rather than
                        // an AlbumDetails.
                        if (mediaType == 0) { //KSY视频
                            progressHandler.sendEmptyMessage(MSG_LOAD_DONE);
                        } else { //音频
                            Message msg = Message.obtain();
                            msg.what = MSG_LOAD_DONE;
                            if (!fromPage.equals("hot") && !fromPage.equals("new")) {//除开最新最热视频
                                msg.obj = ((AlbumDetails) tag).getImage();
                            }

                            progressHandler.sendMessage(msg);
                        }
                    }
                } else {
                    DeviceUtils.showLongToast(mContext, R.string.str_load_data_nul);
                }
            }

            @Override
            public void onNoData(ApiRequest request) {
                // Tip types map as 1 = no data, 2 = failure, 3 = no network (see showStatusTip).
                showStatusTip(1);
            }

            @Override
            public void onFail(ApiRequest request, String msg) {
                showStatusTip(2);
            }

            @Override
            public void onNetworkError(ApiRequest request) {
                // The inherited handler runs first, then the retry tip is shown.
                MediaPlayActivity.this.onNetworkError(request);
                showStatusTip(3);
            }

            @Override
            public void onFinished() {
                dismissLoadingDialog();
            }
        });


    }


    @Override
    public void init() {
        // The adapter receives items as they are at this call, and the seek listener is attached
        // only from here on.
        episodeAdapter.updateItems(items);
        progressBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * 锁定播放项的高亮和位置
     *
     * @param index:     项index
     * @param notifyData: 是否刷新列表
     */
    public void scrollToItem(int index, boolean notifyData) {
        //保证播放列表与gridView同步
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Example with visible positions 3 to 7: index 1 calls scrollToPosition (and refreshes if
        // asked), index 7 or more is aligned to the start with offset 0, and 5 does nothing.
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (index < first) {
            recyclerView.scrollToPosition(index);
            if (notifyData) {
                episodeAdapter.notifyDataSetChanged();
                episodeAdapter.notifyDataChanged();
            }
        } else if (index >= last) {
            layoutManager.scrollToPositionWithOffset(index, 0);
        }
    }

    public void setControlsEnabled(boolean enabled) {
        // Disabling clears both the progress and the buffered progress and shows the paused icon.
        // Enabling shows the same icon togglePlayPause sets after start.
        playButton.setEnabled(enabled);
        progressBar.setEnabled(enabled);
        moreButton.setEnabled(enabled);
        if (!enabled) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
            playButton.setImageResource(mediaType == 0 ? R.mipmap.stop : R.mipmap.audio_play_but);
        } else {
            playButton.setImageResource(mediaType == 0 ? R.mipmap.play : R.mipmap.audio_stop_but);
        }
    }

    protected void handleClick(View v) {
        // Every click plays the sound effect before dispatching.
        SoundPoolUtil.getInstance().playSoundEffect(this);
        switch (v.getId()) {
            case R.id.id_prev:
                playPrevious();
                break;
            case R.id.id_next:
                playNext();
                break;
            case R.id.id_playAndStop:
                togglePlayPause();
                break;
            case R.id.id_back:
                finish();
                break;
            case R.id.id_more:
                // The drawer opens only when items exist. A playing item is paused and the flag is
                // remembered so closing the drawer resumes it.
                if (items.size() > 0) {
                    drawerFrame.updatePlayingItem(currentIndex, mediaType); //更新固定标题
                    drawerLayout.openDrawer(Gravity.RIGHT);
                    wasPlayingBeforeDrawer = player.isPlaying();
                    if (wasPlayingBeforeDrawer) {
                        togglePlayPause();
                    }
                }
                break;
            default:
                break;
        }
    }


    public void togglePlayPause() {

        // Pauses if playing. Otherwise it starts only when mCurrentState equals 4; in any other
        // state just updatePlayState runs. The progress loop starts or stops together with
        // playback.
        if (player.isPlaying()) {
            player.pause();
            playButton.setImageResource(mediaType == 0 ? R.mipmap.stop : R.mipmap.audio_play_but);
            progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
        } else if (player.mCurrentState == 4) {
            player.start();
            playButton.setImageResource(mediaType == 0 ? R.mipmap.play : R.mipmap.audio_stop_but);
            progressHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
        updatePlayState();
    }

    private void setupDrawer() {
        // Locked closed, so the drawer can't be swiped open; it opens only through openDrawer in
        // handleClick.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (wasPlayingBeforeDrawer && !suppressResume) {
                    togglePlayPause();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        });
        // The drawer gets the same items list that loadAlbumData appends to.
        drawerFrame.setVideoItems(items);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back with the drawer open closes it, hides eyeProtectCover and consumes the key down.
        // Other cases go on to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
                eyeProtectCover.setVisibility(View.GONE);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 记录观看历史
     */

    private void recordHistory(final int tid) {
        // No request is made without a logged-in user. The server's reply is ignored in every
        // callback.
        if (TxbappApplication.getInstance().userInfo == null) {
            return;
        }
        ApiRequest request = new ApiRequest(0, 0, "data", String.class);
        String path = HISTORY_ADD_PATH + (mediaType == 0 ? VIDEO_TYPE : AUDIO_TYPE);
        //获取会员信息
        MyUserInfo.DataBean myUserInfo = TxbappApplication.getInstance().userInfo;
        if (myUserInfo != null) {
            request.getQueryParams().put("user_id", myUserInfo.getUser_id() + "");
            request.getQueryParams().put("user_token", myUserInfo.getUser_token());
        } else {
            request.getQueryParams().put("user_id", 1 + "");
            return;
        }
        //添加私有属性
        if (mediaType == 0) {
            // Video history also carries the current item's root category id, just as the play-URL
            // request does.
            request.getQueryParams().put("category_id", "" + items.get(currentIndex).getRoot_category_id());
        }
        request.getQueryParams().put(mediaType == 0 ? "video_id" : "audio_id", String.valueOf(tid));

        request.load(ApiConfig.BASE_URL + path);

        ApiClient.getInstance().requestGet(mContext, request, new ApiClient.ResultListener() {
            @Override
            public void onSucess(ApiRequest request, Object tag) {

            }

            @Override
            public void onNetworkError(ApiRequest request) {

            }

            @Override
            public void onNoData(ApiRequest request) {

            }

            @Override
            public void onFail(ApiRequest request, String msg) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Override
    public void doWhenSleepTimeArrival() {
        // The sleep timer and its cancel both go through togglePlayPause, so the direction depends
        // on the player's current state.
        super.doWhenSleepTimeArrival();
        togglePlayPause();
    }

    @Override
    public void doWhenCancelSleep() {
        super.doWhenCancelSleep();
        togglePlayPause();

    }

    /**
     * Empty default hooks that subclasses may override for binding, layout and first-item clicks.
     */
    protected void onViewHolderBindListener(ItemViewHolder holder, int position, View.OnClickListener listener) {
    }

    protected void onViewHolderBound(ItemViewHolder holder, int position, int highlightPosition) {
    }

    protected void onItemClick(View v, int position) {
    }

    /**
     * Tapping the error tip retries the album load.
     */
    private void setupTipClick() {
        if (null == tipLayout) {
            tipLayout = findViewById(R.id.id_tip_layout);
        }
        if (null != tipLayout) {
            tipLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAlbumData();
                }
            });
        }
    }

    private void showStatusTip(int type) {
        // Type 1 gives no data, 2 gives load failure, and any other value gives no network. The
        // text view is expected to be the tip layout's second child, and the type is stored as the
        // layout's tag.
        int resId = type == 1 ? R.string.no_data_load : (type == 2 ? R.string.load_data_fail : R.string.no_network);
        TextView textView = (TextView) tipLayout.getChildAt(1);
        textView.setText(resId);
        tipLayout.setVisibility(View.VISIBLE);
        tipLayout.setTag(type);
    }


}
