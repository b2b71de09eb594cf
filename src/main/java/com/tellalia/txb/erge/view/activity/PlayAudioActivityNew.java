/*
 * Audio playback screen that owns its player directly, with no service behind it. onCreate reads
 * the optional list from the intent; initVideoList creates a KSYTextureView if none exists, then
 * either fills items and calls init or starts album loading, whose completion arrives as a
 * MSG_LOAD_DONE message that also calls init. init reapplies the player setup and loads the URL
 * and cover for currentIndex; updateDuration then turns controls and GIFs back on. The player is
 * released in onDestroy, so playback is tied to this screen.
 */
package com.tellalia.txb.erge.view.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.zendevio.erge.R;
import com.tellalia.txb.erge.model.VideoItem;
import com.tellalia.txb.erge.util.DeviceUtils;
import com.tellalia.txb.erge.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;

import app.adapter2.ItemViewHolder;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

@ContentView(R.layout.layout_activity_play_audio)
public class PlayAudioActivityNew extends MediaPlayActivity implements Handler.Callback {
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
    private GifDrawable leftGifDrawable;
    private GifDrawable rightGifDrawable;
    private ImageOptions imageOptions;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        this.mediaType = 1;
        super.onCreate(bundle);
        // The GIF views must already be injected, because the first call caches their drawables.
        setGifsPlaying(false);
        List<VideoItem> list = (ArrayList) getIntent().getSerializableExtra("videoItemList");
        this.progressHandler = new Handler(getMainLooper(), this);
        // Runs before the rotate animator is created; updatePlayState needs the animator and is
        // only reached later through player callbacks.
        initVideoList(list);
        createRotateAnimator(this.leftCircleImage);
        setRotateAnimation(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Relies on initVideoList having set player during onCreate.
        this.player.release();
    }

    private void initVideoList(List<VideoItem> list) {
        this.imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP).setLoadingDrawableId(R.mipmap.audio_default).setFailureDrawableId(R.mipmap.audio_default).setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP).build();
        if (this.player == null) {
            // Created here only when the base class did not provide a player.
            this.player = new KSYTextureView(this.context);
        }
        if (list != null) {
            if (list.size() > 0) {
                this.items.addAll(list);
                init();
            } else {
                DeviceUtils.showLongToast(this, "播放列表为空");
            }
        } else {
            loadAlbumData();
        }
        // Controls stay disabled on every path until updateDuration fires for the first item.
        setControlsEnabled(false);
        this.recyclerView.scrollToPosition(this.currentIndex);
    }

    @Override
    protected void onPlayerReady() {
        this.player.setOnPreparedListener(this.preparedListener);
        this.player.setOnErrorListener(this.errorListener);
        this.player.setOnInfoListener(this.infoListener);
        this.player.setOnCompletionListener(this.completionListener);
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
            if (message.obj != null) {
                // obj carries the album image URL. Without one, the right image falls back to a
                // drawable chosen by whether fromPage is "new".
                x.image().bind(this.rightCircleImage, (String) message.obj, new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP).setLoadingDrawableId(R.mipmap.txb_boy).setFailureDrawableId(R.mipmap.txb_boy).setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP).build());
            } else {
                this.rightCircleImage.setImageResource(this.fromPage.equals("new")?R.mipmap.bblnew:R.mipmap.bblhot);
            }
            // init indexes items at currentIndex, so the loaded list must not be empty.
            init();
        }
        return false;
    }

    @Override
    public void init() {
        super.init();
        // Listeners, volume and decode mode are reapplied on every init, before the URL for
        // currentIndex is requested.
        onPlayerReady();
        loadPlayUrl(this.items.get(this.currentIndex).getAudio_id());
        x.image().bind(this.leftCircleImage, this.items.get(this.currentIndex).getImage(), this.imageOptions);
    }

    @Event({R.id.id_more, R.id.id_prev, R.id.id_next, R.id.id_back, R.id.id_playAndStop})
    private void onClickEvent(View view) {
        // There is no extra back handling here; handleClick alone deals with every button.
        handleClick(view);
    }

    @Override
    @SuppressLint({"NewApi"})
    protected void updatePlayState() {
        // Playing resumes the rotation and GIFs, and state 4 pauses them. No service callback is
        // told, unlike the service-backed screen.
        if (this.player.isPlaying()) {
            this.rotateAnimator.resume();
            setGifsPlaying(true);
        } else if (this.player.mCurrentState == 4) {
            this.rotateAnimator.pause();
            setGifsPlaying(false);
        }
    }

    /**
     * Progress stays disabled until updateDuration for the new item.
     */
    @Override
    protected void onItemSwitching(int oldIndex, int newIndex, boolean forward) {
        setControlsEnabled(false);
        updateItemSelection(oldIndex, newIndex);
        scrollToItem(newIndex, forward);
        // Only the cover and visible rows change here; the GIFs keep their state until
        // updateDuration resets them.
        x.image().bind(this.leftCircleImage, this.items.get(newIndex).getImage(), this.imageOptions);
    }

    @Override
    protected void updateDuration() {
        super.updateDuration();
        setControlsEnabled(true);
        // Runs once the new item's duration is known, re-enabling what onItemSwitching and
        // initVideoList disabled.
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
        // First call only: the cast requires the views to hold GifDrawable instances.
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
        // Positions below 9 get a leading zero, so position 0 gives "第01集_" and 9 gives "第10集_",
        // followed by the item name.
        String str = EPISODE_PREFIX + (position < 9 ? "0" : "") + (position + 1) + EPISODE_SUFFIX;
        itemViewHolder.titleText.setText(str + videoItem.getName());
        // The duration is multiplied by 1000 before formatting; for example 95 becomes 95000.
        itemViewHolder.subtitleText.setText(TextFormatter.formatTime(videoItem.getDuration() * 1000));
    }


    private void updateItemSelection(int oldIndex, int newIndex) {
        int findFirstVisibleItemPosition = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        // The child index is the adapter position minus the first visible position. Rows that are
        // not attached give null and are only updated through the adapter highlight when they are
        // bound.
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
}
