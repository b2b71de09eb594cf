/*
 * Audio playback screen that hands playback to PlayAudioService instead of owning a player itself.
 * onCreate reads the optional item list from the intent, then starts and binds the service;
 * nothing is loaded until the binder arrives. Once it does, saveAlbum primes the binder and
 * attachServicePlayer takes the service's player, installs this screen's listeners and fills the
 * list: from the intent, from the service's playlist, from stored album prefs, or by loading album
 * data. Handler messages drive progress updates, playback start and the end of album loading,
 * which calls init to push the list into the binder and request a play URL. fromPage picks nearly
 * every branch, and the binder's callback hears about item and play-state changes.
 */
package com.tellalia.txb.erge.view.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ksyun.media.player.KSYMediaPlayer;
import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;
import com.tellalia.txb.erge.model.AudioPlayAlbum;
import com.tellalia.txb.erge.model.FloatAudioPlayState;
import com.tellalia.txb.erge.model.VideoItem;
import com.tellalia.txb.erge.util.AndroidUtils;
import com.tellalia.txb.erge.util.DeviceUtils;
import com.tellalia.txb.erge.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;

import app.adapter2.ItemViewHolder;
import app.album.AppPrefs;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

@ContentView(R.layout.layout_activity_play_audio)
public class PlayAudioActivity extends MediaPlayActivity implements Handler.Callback {
    /**
     * Wrapped around the zero-padded episode number to build each row title; see onViewHolderBound
     * for worked values.
     */
    private static final String EPISODE_PREFIX = "第";
    private static final String EPISODE_SUFFIX = "集_";
    @ViewInject(R.id.id_left_circle_imag)
    private ImageView leftCircleImage;
    @ViewInject(R.id.id_right_circle_imag)
    private ImageView rightCircleImage;
    @ViewInject(R.id.id_left_gif)
    private GifImageView leftGif;
    @ViewInject(R.id.id_right_gif)
    private GifImageView rightGif;
    /**
     * Null until onServiceConnected. saveAlbum, attachServicePlayer, initVideoList and
     * restorePlaylist use it without a check, so they must only run after the connection.
     */
    private PlayAudioService.PlayerBinder audioBinder;
    private GifDrawable leftGifDrawable;
    private GifDrawable rightGifDrawable;
    private ImageOptions imageOptions;
    /**
     * Taken from the videoItemList extra. It is null when the extra is absent, which sends
     * initVideoList to the restore or album-load path.
     */
    private List<VideoItem> videoItems;
    @ViewInject(R.id.id_bg)
    private RelativeLayout backgroundLayout;
    @ViewInject(R.id.id_back)
    private ImageView backButton;
    @ViewInject(R.id.id_more)
    private ImageView moreButton;


    /**
     * Both steps need the binder, so they wait for the connection. saveAlbum writes album,
     * title and index to the binder before attachServicePlayer loads the list.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            PlayAudioActivity.this.audioBinder = (PlayAudioService.PlayerBinder) iBinder;
            PlayAudioActivity.this.saveAlbum();
            PlayAudioActivity.this.attachServicePlayer();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        // Assigned before super.onCreate so the value is already set while the base class runs its
        // setup.
        this.mediaType = 1;
        super.onCreate(bundle);
        // The GIF views must already be injected here, because the first call to setGifsPlaying
        // reads and caches their drawables.
        setGifsPlaying(false);
        this.videoItems = (ArrayList) getIntent().getSerializableExtra("videoItemList");
        // Messages on this handler run on the main thread and arrive at handleMessage below.
        this.progressHandler = new Handler(getMainLooper(), this);
        createRotateAnimator(this.leftCircleImage);
        setRotateAnimation(true);
        // List loading starts later, in the service connection callback, not in onCreate.
        startPlayService();
        scaleTopButtons();
    }

    private void startPlayService() {
        Intent intent = new Intent(this, PlayAudioService.class);
        // Only the mini-player and float-icon entries are passed through as they are; any other
        // fromPage reaches the service as "albumm_list_click". fromPage must not be null, since
        // equals is called on it.
        if (this.fromPage.equals("mini_player_click") || this.fromPage.equals("float_icon_click")) {
            intent.putExtra("from_page", this.fromPage);
        } else {
            intent.putExtra("from_page", "albumm_list_click");
        }
        intent.putExtra("currentIndex", this.currentIndex);
        // Starting before binding lets the service keep running after unbindService.
        startService(intent);
        bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen's listeners from the service's player so it stops reporting to a
        // destroyed activity.
        if (this.audioBinder != null) {
            this.audioBinder.setPlayerListeners(null, null, null, null);
        }
        if (this.serviceConnection != null) {
            unbindService(this.serviceConnection);
        }
        // The service is stopped only when needStopAudioService is set. Otherwise playback continues
        // without the screen.
        if (this.needStopAudioService) {
            stopPlayAudioService();
        }
    }


    /**
     * Rebuilds the screen for audio that is already in the service. With a non-empty service
     * playlist it copies that list into items. It then either restarts the player or reloads the
     * URL at currentIndex. With an empty playlist it falls back to loading album data, first
     * restoring the index, name and album or category from stored prefs when entered from the
     * float icon.
     */
    private void restorePlaylist() {
        if (this.audioBinder.getPlaylist().size() > 0) {
            showLoadingDialog(this.context);
            this.items.addAll(this.audioBinder.getPlaylist());
            init();
            // In state 4 no new URL is loaded, so no prepare callback will come. Duration,
            // progress and controls are refreshed here instead.
            if (this.player.mCurrentState == 4) {
                this.player.start();
                updateDuration();
                updateProgress();
                setControlsEnabled(true);
            } else {
                setControlsEnabled(false);
                // Any other state reloads the current item's URL, with controls off until
                // updateDuration.
                loadPlayUrl(this.items.get(this.currentIndex).getAudio_id());
            }
        } else {
            if (this.fromPage.equals("float_icon_click")) {
                AudioPlayAlbum audioPlayAlbum = AppPrefs.getInstance().getAudioPlayAlbum(this.context);
                this.currentIndex = audioPlayAlbum.getCurrentIndex();
                this.albumNameView.setText(audioPlayAlbum.getAlbumName());
                // A record without a category comes from the album-id branch of saveAlbum. Setting
                // fromPage away from float_icon_click makes init later treat this as a fresh entry
                // and push the loaded list into the binder. Integer.valueOf throws if the stored
                // id is not numeric.
                if (audioPlayAlbum.getCategoryId() == null) {
                    this.fromPage = "from_page";
                    this.albumId = Integer.valueOf(audioPlayAlbum.getAlbumId());
                } else {
                    // Category records map back to "new" when the stored name contains "最新" and to
                    // "hot" otherwise, matching the two values saveAlbum stores as album id.
                    this.fromPage = audioPlayAlbum.getAlbumName().contains("最新") ? "new" : "hot";
                    this.categoryId = audioPlayAlbum.getCategoryId();
                }
            }
            loadAlbumData();
            setControlsEnabled(false);
        }
    }

    private void initVideoList(List<VideoItem> list) {
        this.imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP).setLoadingDrawableId(R.mipmap.audio_default).setFailureDrawableId(R.mipmap.audio_default).setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP).build();
        if (list == null) {
            // With no list from the intent, both restore entries use restorePlaylist. The float
            // icon also takes the index and title from the binder and highlights that row first.
            if (this.fromPage.equals("float_icon_click") || this.fromPage.equals("mini_player_click")) {
                if (this.fromPage.equals("float_icon_click")) {
                    this.currentIndex = this.audioBinder.getCurrentIndex();
                    this.albumNameView.setText(this.audioBinder.getTitle());
                    this.episodeAdapter.setHighlightPosition(this.currentIndex);
                }
                restorePlaylist();
            } else {
                loadAlbumData();
                setControlsEnabled(false);
            }
        } else {
            // An empty list only shows a toast and leaves items empty; controls are disabled in
            // both cases.
            if (list.size() > 0) {
                this.items.addAll(list);
                init();
            } else {
                DeviceUtils.showLongToast(this, "播放列表为空");
            }
            setControlsEnabled(false);
        }
        // Runs on every path, including before any async album load fills the list.
        this.recyclerView.scrollToPosition(this.currentIndex);
    }

    @Override
    protected void onPlayerReady() {
        this.player.setOnPreparedListener(this.preparedListener);
        this.player.setOnErrorListener(this.errorListener);
        this.player.setOnInfoListener(this.infoListener);
        this.player.setOnCompletionListener(this.completionListener);
        // Volume 2.0f is passed for both channels. Hardware decoding is requested before the first
        // URL is loaded.
        this.player.setVolume(2.0f, 2.0f);
        this.player.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_HARDWARE);
        this.drawerFrame.setPlayerViews(this.player, this.eyeProtectCover);
    }

    @Override
    public boolean handleMessage(Message message) {
        int what = message.what;
        if (what == MSG_UPDATE_PROGRESS) {
            updateProgress();
        } else if (what == MSG_START_PLAYBACK) {
            startPlayback();
        } else if (what == MSG_LOAD_DONE) {
            // obj carries the album image URL. Without one, the right image falls back to a
            // drawable chosen by whether fromPage is "new".
            if (message.obj != null) {
                if (TxbappApplication.getInstance().useGlide) {
                    loadImage(this.rightCircleImage, (String) message.obj, R.mipmap.txb_boy);
                } else {
                    x.image().bind(this.rightCircleImage, (String) message.obj, new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP).setLoadingDrawableId(R.mipmap.txb_boy).setFailureDrawableId(R.mipmap.txb_boy).setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP).build());
                }
            } else {
                this.rightCircleImage.setImageResource(this.fromPage.equals("new")?R.mipmap.bblnew:R.mipmap.bblhot);
            }


            // Album loading is finished at this point. init indexes items at currentIndex, so the
            // list must not be empty.
            init();
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    @Override
    public void init() {
        // For fresh entries init always replaces the binder's playlist, requests the URL and tells
        // the callback the current item. Restore entries only seed the binder when its playlist is
        // empty, so a list the service is already playing is not reloaded. The cover for
        // currentIndex loads in every case.
        super.init();
        if (!this.fromPage.equals("float_icon_click") && !this.fromPage.equals("mini_player_click")) {
            this.audioBinder.setPlaylist(this.items);
            loadPlayUrl(this.items.get(this.currentIndex).getAudio_id());
            if (this.audioBinder != null && this.audioBinder.getCallback() != null) {
                this.audioBinder.getCallback().onItemChanged(this.currentIndex, this.items.get(this.currentIndex));
            }
        } else if (this.audioBinder.getPlaylist().size() == 0) {
            this.audioBinder.setPlaylist(this.items);
            loadPlayUrl(this.items.get(this.currentIndex).getAudio_id());
        }
        if (TxbappApplication.getInstance().useGlide) {
            loadImage(this.leftCircleImage, this.items.get(this.currentIndex).getImage(), R.mipmap.audio_default);
        } else {
            x.image().bind(this.leftCircleImage, this.items.get(this.currentIndex).getImage(), this.imageOptions);
        }
    }

    @Event({R.id.id_more, R.id.id_prev, R.id.id_next, R.id.id_back, R.id.id_playAndStop})
    private void onClickEvent(View view) {
        if (view.getId() == R.id.id_back) {
            // The float-icon state and the result list are set before handleClick runs the base
            // back handling.
            saveFloatAudioState();
            // Copied into an ArrayList so the list can travel as a Serializable extra.
            ArrayList arrayList = new ArrayList();
            arrayList.addAll(this.items);
            setResult(RESULT_OK, new Intent().putExtra("videoItemList", arrayList));
        }
        handleClick(view);
    }

    @Override
    public void onBackPressed() {
        // The hardware back key goes through the same path, so the result and float state are also
        // set then.
        onClickEvent(findViewById(R.id.id_back));
    }

    /**
     * Records the current cover and whether audio counts as playing in the application-wide float
     * state. For example, player state 4 or -1 gives isPlaying false, and any other state gives
     * true. With an empty list or a null player nothing changes.
     */
    public void saveFloatAudioState() {
        if (this.items.size() == 0) {
            return;
        }
        if (this.player != null) {
            if (TxbappApplication.getInstance().floatAudioState == null) {
                TxbappApplication.getInstance().floatAudioState = new FloatAudioPlayState(false, this.items.get(this.currentIndex).getImage());
            } else if (this.items.size() > 0) {
                TxbappApplication.getInstance().floatAudioState.imageUrl = this.items.get(this.currentIndex).getImage();
            }
            if (this.player.mCurrentState != 4 && this.player.mCurrentState != -1) {
                TxbappApplication.getInstance().floatAudioState.isPlaying = true;
            } else {
                TxbappApplication.getInstance().floatAudioState.isPlaying = false;
            }
        }

    }

    @Override
    @SuppressLint({"NewApi"})
    protected void updatePlayState() {
        // Playing resumes the rotation and GIFs and reports 3 to the binder callback. State 4
        // pauses them and reports 2. Any other state changes nothing.
        if (this.player.isPlaying()) {
            this.rotateAnimator.resume();
            setGifsPlaying(true);
            if (this.audioBinder != null && this.audioBinder.getCallback() != null) {
                this.audioBinder.getCallback().onPlayStateChanged(3);
            }
        } else if (this.player.mCurrentState == 4) {
            this.rotateAnimator.pause();
            setGifsPlaying(false);
            if (this.audioBinder != null && this.audioBinder.getCallback() != null) {
                this.audioBinder.getCallback().onPlayStateChanged(2);
            }
        }


    }

    /**
     * Progress and GIFs stay off until updateDuration turns them back on for the new item.
     */
    @Override
    protected void onItemSwitching(int oldIndex, int newIndex, boolean forward) {
        setControlsEnabled(false);
        // Only visible rows are repainted here; the adapter's highlight covers the rest.
        updateItemSelection(oldIndex, newIndex);
        scrollToItem(newIndex, forward);
        if (TxbappApplication.getInstance().useGlide) {
            loadImage(this.leftCircleImage, this.items.get(newIndex).getImage(), R.mipmap.audio_default);
        } else {
            x.image().bind(this.leftCircleImage, this.items.get(newIndex).getImage(), this.imageOptions);
        }
        setGifsPlaying(false);
        // Keeps the service side in step with the item this screen switched to.
        if (this.audioBinder != null && this.audioBinder.getCallback() != null) {
            this.audioBinder.getCallback().onItemChanged(newIndex, this.items.get(newIndex));
        }
    }

    @Override
    protected void updateDuration() {
        // Closes the loading dialog opened in restorePlaylist once the duration is known.
        dismissLoadingDialog();
        super.updateDuration();
        setControlsEnabled(true);
        // Runs once the new item's duration is known, turning controls and GIFs back on after
        // onItemSwitching or restorePlaylist turned them off.
        setGifsPlaying(true);
    }

    private void setGifsPlaying(boolean playing) {
        // After the first call the cached drawables are reused. reset restarts an animation from
        // its first frame, and stop halts it.
        if (this.leftGifDrawable != null && this.rightGifDrawable != null) {
            if (playing) {
                this.leftGifDrawable.reset();
                this.rightGifDrawable.reset();
                return;
            } else {
                this.leftGifDrawable.stop();
                this.rightGifDrawable.stop();
                return;
            }
        }
        // First call only: the views' drawables are cached, which requires them to be GifDrawable
        // instances or the cast throws.
        this.leftGifDrawable = (GifDrawable) this.leftGif.getDrawable();
        this.rightGifDrawable = (GifDrawable) this.rightGif.getDrawable();
        if (playing) {
            this.leftGifDrawable.start();
            this.rightGifDrawable.start();
            return;
        }
        this.leftGifDrawable.stop();
        this.rightGifDrawable.stop();
    }


    @Override
    protected void onViewHolderBindListener(ItemViewHolder itemViewHolder, int position, View.OnClickListener onClickListener) {
        // Child views are looked up once per holder here so binding only sets images, colors and
        // text.
        itemViewHolder.titleText = itemViewHolder.itemView.findViewById(R.id.id_item_text);
        itemViewHolder.imageView = itemViewHolder.itemView.findViewById(R.id.id_item_image);
        itemViewHolder.subtitleText = itemViewHolder.itemView.findViewById(R.id.id_id_item_text_duration);
        itemViewHolder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    protected void onViewHolderBound(ItemViewHolder itemViewHolder, int position, int highlightPosition) {
        if (position == highlightPosition) {
            itemViewHolder.imageView.setImageResource(R.mipmap.audio_laba2x);
            itemViewHolder.titleText.setTextColor(getResources().getColor(R.color.color_item_play_audio_title_selected));
            itemViewHolder.subtitleText.setTextColor(getResources().getColor(R.color.color_item_play_audio_title_selected));
        } else {
            itemViewHolder.imageView.setImageResource(R.mipmap.audio_li_dot3x);
            itemViewHolder.titleText.setTextColor(getResources().getColor(R.color.color_item_play_audio_title));
            itemViewHolder.subtitleText.setTextColor(getResources().getColor(R.color.color_item_play_audio_title));
        }
        VideoItem videoItem = this.items.get(position);
        // Positions below 9 get a leading zero, so position 0 gives "第01集_", 8 gives "第09集_" and 9
        // gives "第10集_", followed by the item name.
        String str = EPISODE_PREFIX + (position < 9 ? "0" : "") + (position + 1) + EPISODE_SUFFIX;
        itemViewHolder.titleText.setText(str + videoItem.getName());
        // The duration is multiplied by 1000 before formatting; for example 95 becomes 95000.
        itemViewHolder.subtitleText.setText(TextFormatter.formatTime(videoItem.getDuration() * 1000));
    }


    /**
     * Moves the highlight from oldIndex to newIndex on visible rows only. Rows off screen pick it up
     * from the adapter's selected position when they are bound.
     */
    private void updateItemSelection(int oldIndex, int newIndex) {
        // The child index is the adapter position minus the first visible position. With first
        // visible 5 and oldIndex 7, child 2 is repainted; rows that are not attached give null and
        // are skipped.
        int findFirstVisibleItemPosition = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        View oldRow = this.recyclerView.getChildAt(oldIndex - findFirstVisibleItemPosition);
        if (oldRow != null) {
            ItemViewHolder oldHolder = (ItemViewHolder) this.recyclerView.getChildViewHolder(oldRow);
            oldHolder.imageView.setImageResource(R.mipmap.audio_li_dot3x);
            oldHolder.titleText.setTextColor(getResources().getColor(R.color.color_item_play_audio_title));
            oldHolder.subtitleText.setTextColor(getResources().getColor(R.color.color_item_play_audio_title));
        }
        View newRow = this.recyclerView.getChildAt(newIndex - findFirstVisibleItemPosition);
        if (newRow != null) {
            ItemViewHolder newHolder = (ItemViewHolder) this.recyclerView.getChildViewHolder(newRow);
            newHolder.imageView.setImageResource(R.mipmap.audio_laba2x);
            newHolder.titleText.setTextColor(getResources().getColor(R.color.color_item_play_audio_title_selected));
            newHolder.subtitleText.setTextColor(getResources().getColor(R.color.color_item_play_audio_title_selected));
        }
        this.episodeAdapter.setHighlightPosition(newIndex);
    }

    /**
     * Saves the album for a later float-icon restore and primes the binder.
     * It only runs for fresh entries.
     */
    private void saveAlbum() {
        if (!this.fromPage.equals("mini_player_click") && !this.fromPage.equals("float_icon_click")) {
            AudioPlayAlbum audioPlayAlbum = null;
            // A non-zero albumId stores an album record. "new" or "hot" stores a category record
            // that uses fromPage as its id. Any other entry stores nothing and turns auto-play
            // off.
            if (this.albumId != 0) {
                audioPlayAlbum = new AudioPlayAlbum();
                audioPlayAlbum.setCurrentIndex(this.currentIndex);
                audioPlayAlbum.setAlbumId("" + this.albumId);
                audioPlayAlbum.setAlbumName(this.albumName);
            } else if (this.fromPage.equals("new") || this.fromPage.equals("hot")) {
                audioPlayAlbum = new AudioPlayAlbum();
                audioPlayAlbum.setCurrentIndex(this.currentIndex);
                audioPlayAlbum.setAlbumId(this.fromPage);
                audioPlayAlbum.setCategoryId(this.categoryId);
                audioPlayAlbum.setAlbumName(this.albumName);
            } else {
                this.audioBinder.setAutoPlay(false);
            }
            if (audioPlayAlbum != null) {
                // Auto-play is on only when a record was stored for a later restore.
                this.audioBinder.setAutoPlay(true);
                AppPrefs.getInstance().setAudioPlayAlbum(this.context, audioPlayAlbum);
            }
            // Title and index are written to the binder for every fresh entry, so initVideoList
            // can read them back on a later float-icon entry.
            this.audioBinder.setTitle(this.albumName);
            this.audioBinder.setCurrentIndex(this.currentIndex);
        }
    }

    private void attachServicePlayer() {
        // Listeners go through the binder onto the service's player, so its callbacks reach this
        // screen.
        this.audioBinder.setPlayerListeners(this.preparedListener, this.errorListener, this.infoListener, this.completionListener);
        if (this.player == null) {
            // The service's player is adopted only when the base class has not already set one.
            this.player = this.audioBinder.getPlayer();
        }
        this.drawerFrame.setPlayerViews(this.player, this.eyeProtectCover);
        initVideoList(this.videoItems);
    }

    // On screens taller than 1080px, scale the top margins of the back and more buttons.
    private void scaleTopButtons() {
        // Only special-channel builds with the background view present are scaled.
        if (this.backgroundLayout == null || !TxbappApplication.getInstance().isSpecialChannel) {
            return;
        }
        // Posting waits until layout has run, so getHeight returns the measured size.
        this.backgroundLayout.post(new Runnable() {
            @Override
            public void run() {
                if (PlayAudioActivity.this.backgroundLayout.getHeight() > 1080) {
                    // The scale factor is height over 1080; for example 2160px gives 2.0 and a top
                    // margin of dpToPx(44). The side margins stay at 20dp.
                    float height = PlayAudioActivity.this.backgroundLayout.getHeight() / 1080.0f;
                    RelativeLayout.LayoutParams backButtonParams = (RelativeLayout.LayoutParams) PlayAudioActivity.this.backButton.getLayoutParams();
                    backButtonParams.setMargins(AndroidUtils.dpToPx(PlayAudioActivity.this.context, 20.0f), AndroidUtils.dpToPx(PlayAudioActivity.this.context, height * 22.0f), 0, 0);
                    PlayAudioActivity.this.backButton.setLayoutParams(backButtonParams);
                    RelativeLayout.LayoutParams moreButtonParams = (RelativeLayout.LayoutParams) PlayAudioActivity.this.moreButton.getLayoutParams();
                    moreButtonParams.setMargins(0, AndroidUtils.dpToPx(PlayAudioActivity.this.context, 22.0f * height), AndroidUtils.dpToPx(PlayAudioActivity.this.context, 20.0f), 0);
                    PlayAudioActivity.this.moreButton.setLayoutParams(moreButtonParams);
                }
            }
        });
    }
}
