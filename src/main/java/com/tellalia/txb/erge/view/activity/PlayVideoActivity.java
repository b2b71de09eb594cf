/*
 * Plays a list of videos in a framed small-screen view that can switch to full screen, with touch
 * gestures for brightness, volume and seeking. onCreate reads a playlist and a cover image URL
 * from the intent. setupPlaylist then either queues the items and calls init or calls
 * loadAlbumData; handleMessage also calls init on MSG_LOAD_DONE. init binds the list, wires the
 * player listeners in onPlayerReady and loads the current item's play URL. A single Handler on the
 * main looper carries inactivity timers, progress updates and message 1100, and the shared
 * fullScreen flag decides how the touch listener, the handler and toggleFullScreen act.
 */
package com.tellalia.txb.erge.view.activity;

import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gcssloop.widget.RCRelativeLayout;
import com.ksyun.media.player.KSYMediaPlayer;
import com.zendevio.erge.AppConstants;
import com.zendevio.erge.R;
import com.tellalia.txb.erge.model.VideoItem;
import com.tellalia.txb.erge.util.AndroidUtils;
import com.tellalia.txb.erge.util.AnimationHelper;
import com.tellalia.txb.erge.util.BrightnessUtil;
import com.tellalia.txb.erge.util.DeviceUtils;
import com.tellalia.txb.erge.util.OrientationListener;
import com.tellalia.txb.erge.util.TextFormatter;
import com.tellalia.txb.erge.view.widget.DisplayProgressBar;
import com.tellalia.txb.erge.view.widget.VerticalSeekBar;

import app.adapter2.ItemViewHolder;
import app.album.AppPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.layout_activity_play_video)
public class PlayVideoActivity extends MediaPlayActivity implements Handler.Callback {

    /**
     * Codes handled in handleMessage. MSG_HIDE_VOLUME hides the vertical volume bar and
     * MSG_HIDE_CONTROLS switches to full screen. Both are sent with a delay and removed again on
     * user interaction, so they work as inactivity timers.
     */
    protected static final int MSG_HIDE_VOLUME = 0xc9;
    protected static final int MSG_HIDE_CONTROLS = 0xca;

    @ViewInject(R.id.id_root_ly)
    private RelativeLayout rootLayout;
    @ViewInject(R.id.id_back)
    private ImageView backButton;
    @ViewInject(R.id.id_prev)
    private ImageView prevButton;
    @ViewInject(R.id.id_sore)
    private ImageView scoreButton;

    private OrientationListener orientationListener;
    private String blurUrl;
    /**
     * Set to false on ACTION_DOWN and to true once a move changes brightness, volume or the seek
     * target. ACTION_UP toggles full screen only while it is still false, so a plain tap switches
     * mode and a drag does not.
     */
    private Boolean dragging;
    private float touchStartX;
    private float touchStartY;
    /**
     * Thirds of screenWidth, recomputed on each ACTION_DOWN. For a width of 1080 they are 360 and
     * 720, which splits the screen into a left brightness zone, a middle zone and a right volume
     * zone.
     */
    private int leftBound;
    private int rightBound;
    /**
     * True only in full screen when the touch began in the left or right third. Only then can a
     * vertical drag change brightness or volume.
     */
    private Boolean edgeGesture;
    /**
     * Movement since the previous ACTION_MOVE event, not since ACTION_DOWN. The seek target is
     * built up by summing deltaX step by step.
     */
    private float deltaX;
    private float deltaY;
    /**
     * Both created lazily by toggleFullScreen on first use and reused after that.
     */
    private RelativeLayout.LayoutParams fullScreenParams;
    private RelativeLayout.LayoutParams smallScreenParams;

    @ViewInject(R.id.id_smallScreen_overlay)
    private RelativeLayout smallScreenOverlay;
    @ViewInject(R.id.id_title_text)
    private TextView titleText;
    @ViewInject(R.id.id_voice)
    private ImageView voiceIcon;
    @ViewInject(R.id.id_volumn_seekbar)
    private VerticalSeekBar volumeSeekBar;
    @ViewInject(R.id.video_ly_refer)
    private View referView;
    @ViewInject(R.id.id_video_bg_layout)
    private View videoBgLayout;
    @ViewInject(R.id.id_play_layout)
    private RCRelativeLayout playLayout;
    @ViewInject(R.id.iv_loading)
    private ImageView loadingImage;


    /**
     * Set by the one-shot layout listener in setupPlaylist from the size of referView.
     */
    private int videoHeight;

    private int videoWidth;
    /**
     * Stay 0 until the first layout pass of playLayout fills them in. The gesture math scales
     * finger movement by these sizes.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * The value -1 means no earlier move point. ACTION_UP resets both, so the first move of the
     * next gesture gives a delta of zero.
     */
    private float lastX = -1;
    private float lastY = -1;

    /**
     * System brightness divided by 255. onDestroy writes it back to the window.
     */
    private float initialBrightness;

    /**
     * Volume that stays in effect, in the range 0 to 2: the gesture clamps to 2, and the seek bar
     * gives at most 16 / 8 = 2.
     */
    private float volume;
    /**
     * Live volume during a vertical drag. ACTION_UP copies it into volume only if the volume
     * dialog was showing.
     */
    private float tempVolume;
    /**
     * True once a horizontal drag has moved seekPosition. It blocks the brightness and volume
     * branch, and ACTION_UP performs the seek and clears it.
     */
    private boolean seeking;

    /**
     * Seek target. It starts at the current position on ACTION_DOWN and is shifted by each
     * qualifying move.
     */
    private long seekPosition = 0;

    @ViewInject(R.id.diaplay_progress_brightness)
    private DisplayProgressBar brightnessBar; // 显示调节亮度的图形
    @ViewInject(R.id.diaplay_progress_volumn)
    private DisplayProgressBar volumeBar; // 显示调节音量图形
    @ViewInject(R.id.display_dialog_brightness)
    private RelativeLayout brightnessDialog; // 显示调节亮度的窗口
    @ViewInject(R.id.display_dialog_volumn)
    private RelativeLayout volumeDialog; // 显示调节音量的窗口
    @ViewInject(R.id.volumn_text)
    private TextView volumnText; // 显示音量与静音
    @ViewInject(R.id.volumn_image)
    private ImageView volumnImage; // 显示图片静音和声音

    // 设置进度显示窗口(全屏)
    @ViewInject(R.id.id_currentTime_full)
    private TextView currentTimeFull; // 显示当前的进度
    @ViewInject(R.id.id_totalTime_full)
    private TextView totalTimeFull; // 显示当前的总进度
    @ViewInject(R.id.diaplay_progress_progress)
    private DisplayProgressBar seekProgressBar; // 显示拖动进度的图形
    @ViewInject(R.id.progress_image)
    private ImageView progressImage; // 显示图片快进和快退
    @ViewInject(R.id.display_dialog_progress)
    private RelativeLayout progressDialog; // 显示调节进度的窗口
    @ViewInject(R.id.id_lock_image)
    private ImageView lockImage;
    @ViewInject(R.id.id_sitting_tip_bg)
    private ImageView coverImage;

    private boolean fullScreen = false;

    /**
     * Returns true for every event so the player view receives the whole gesture, including the
     * later MOVE and UP events.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Seeking starts from the current playback position, so the per-move offsets
                    // are added to where playback is now.
                    seekPosition = player.getCurrentPosition();

                    dragging = false;
                    touchStartX = event.getX();
                    touchStartY = event.getY();
                    leftBound = screenWidth / 3;
                    rightBound = leftBound * 2;
                    // The outer-third test applies only in full screen, so in small-screen mode a
                    // vertical drag never changes brightness or volume.
                    edgeGesture = (touchStartX < leftBound || touchStartX > rightBound)
                            && fullScreen;
                    break;
                case MotionEvent.ACTION_UP:
                    lastX = -1;
                    lastY = -1;

                    BrightnessUtil.getBrightness(); // 获得当前的亮度

                    // Hides any dialog opened by this gesture. The volume change is committed only
                    // here, so the next drag starts from the new level.
                    if (brightnessDialog.getVisibility() == View.VISIBLE) {
                        brightnessDialog.setVisibility(View.GONE);
                    }
                    if (volumeDialog.getVisibility() == View.VISIBLE) {
                        volumeDialog.setVisibility(View.GONE);
                        volume = tempVolume;
                    }

                    // A tap with no drag switches between small and full screen, unless
                    // suppressResume is set by message 1100.
                    if (!dragging && !suppressResume) {
                        toggleFullScreen();
                    }

                    // The seek runs once on release, not on every move. The target is reset for
                    // the next gesture.
                    if (seeking) {
                        progressDialog.setVisibility(View.GONE);
                        player.seekTo(seekPosition); // 跳到点击的位置播放
                        seekPosition = 0;
                        seeking = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:

                    // Moves with more than one pointer are ignored.
                    if (event.getPointerCount() == 1) {
                        float curX = event.getX();
                        float curY = event.getY();

                        if ((lastX == -1) && (lastY == -1)) {
                            lastX = curX;
                            lastY = curY;
                        }

                        deltaX = curX - lastX;
                        deltaY = curY - lastY;

                        // Brightness or volume changes only when vertical travel since ACTION_DOWN
                        // is larger than horizontal travel and no seek has begun in this gesture.
                        if (edgeGesture && Math.abs(curY - touchStartY) > Math.abs(curX - touchStartX) && !seeking) {
                            if (touchStartX < leftBound) {
                                // 调节亮度
                                float brightness = BrightnessUtil.adjustBrightness(PlayVideoActivity.this, screenHeight, touchStartY - curY, getWindow().getAttributes());
                                brightnessBar.setMax(16);
                                brightnessBar.setProgress((int) (brightness * 16));
                                brightnessDialog.setVisibility(View.VISIBLE);
                                dragging = true;
                            } else if (touchStartX > rightBound) {
                                // Measured from the start point, not per move: with volume 1,
                                // screenHeight 1080 and a 540 px upward drag, tempVolume becomes
                                // 1.5. Values at or below 0 show the mute texts and icons, and
                                // values above 2 are clamped to 2. The bar's progress is then 1.5
                                // / 2 * 1080 = 810 out of 1080.
                                tempVolume = volume + (touchStartY - curY) / screenHeight;

                                if (tempVolume <= 0) {
                                    tempVolume = 0.0f;
                                    volumnText.setText("静音");
                                    volumnImage.setImageResource(R.mipmap.novolumn);
                                    voiceIcon.setImageResource(R.mipmap.voice_none);
                                } else {
                                    volumnText.setText("音量");
                                    volumnImage.setImageResource(R.mipmap.volumn1);
                                    voiceIcon.setImageResource(R.mipmap.voice_on);
                                }
                                if (tempVolume >= 2) {
                                    tempVolume = 2;
                                }
                                volumeBar.setMax(screenHeight);
                                volumeBar.setProgress((int) (tempVolume / 2 * screenHeight));
                                volumeDialog.setVisibility(View.VISIBLE);
                                player.setVolume(tempVolume, tempVolume);
                                dragging = true;
                            }
                        } else {
                            // 设置进度
                            long duration = player.getDuration();
                            // Seeking requires full screen, no open brightness or volume dialog, a
                            // known position and duration, and horizontal travel that is more than
                            // twice the vertical travel and over 15 px.
                            if (fullScreen // 全屏播放
                                    && brightnessDialog.getVisibility() == View.GONE
                                    && volumeDialog.getVisibility() == View.GONE
                                    && player.getCurrentPosition() > 0 && duration > 0
                                    && Math.abs(curX - touchStartX) > Math.abs(curY - touchStartY) * 2
                                    && Math.abs(curX - touchStartX) > 15) {

                                progressDialog.setVisibility(View.VISIBLE);
                                seekProgressBar.setMax((int) duration);
                                // Seek offset per move event is deltaX * duration / screenWidth,
                                // added onto seekPosition. For example, 10 px of movement on a
                                // 600000 ms video with screenWidth 1920 moves the target 3125
                                // ms. The result is then clamped to the range 0 to duration.
                                long seekOffset = (long) (deltaX * duration / screenWidth);
                                seekPosition += seekOffset;
                                if (seekPosition <= 0) {
                                    seekPosition = 0;
                                } else if (seekPosition >= duration) {
                                    seekPosition = duration;
                                }
                                // The icon follows the direction of the latest move only, so
                                // reversing mid-drag switches between rewind and fast forward.
                                progressImage.setImageResource(seekOffset < 0 ? R.mipmap.icon_rewind_down : R.mipmap.icon_fast_forward);
                                if (currentTimeFull != null && totalTimeFull != null) {
                                    currentTimeFull.setText(TextFormatter.formatTime(seekPosition));
                                    seekProgressBar.setProgress((int) seekPosition);
                                    totalTimeFull.setText("/" + TextFormatter.formatTime(duration));
                                }
                                seeking = true;
                                dragging = true;
                            }
                        }
                        // Saved so the next move's delta is measured from here.
                        lastX = curX;
                        lastY = curY;
                    }
                    break;
            }
            return true;
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so it is already in place when the superclass's creation code
        // runs.
        mediaType = 0;
        super.onCreate(savedInstanceState);

        forceStopService();
        volume = 1f;
        // May be null when the intent carries no list; setupPlaylist then loads album data
        // instead.
        List<VideoItem> videoList = (ArrayList<VideoItem>) getIntent()
                .getSerializableExtra("videoItemList");
        // Must exist before setupPlaylist, because prepareVideo posts MSG_HIDE_CONTROLS through
        // it.
        progressHandler = new Handler(getMainLooper(), this);
        orientationListener = new OrientationListener(this);
        blurUrl = getIntent().getStringExtra("blur_url");
        setupPlaylist(videoList, blurUrl);
        if (playbackCallback != null) {
            playbackCallback.startAnimation();
        }

        showRandomScore();

        // Unregistered again in onDestroy.
        vipGuard = new PlayVideoVipGuard(this);

    }


    public void loadCurrentPlayUrl() {
        // Loads only while drawerFrame is absent or not visible.
        if (drawerFrame == null || drawerFrame.getVisibility() != View.VISIBLE) {
            loadPlayUrl(items.get(currentIndex).getVideo_id());
        }
    }

    /**
     * nextInt(4) gives 0 to 3, so one of the first four entries of R.array.pic is shown. The
     * TypedArray is recycled after its resource id is read.
     */
    private void showRandomScore() {
        //随机显示评分
        int index = new Random().nextInt(4);
        int arrayIndex = index % 5;

        TypedArray ar = getResources().obtainTypedArray(R.array.pic);
        int resId = ar.getResourceId(arrayIndex, -1);
        ar.recycle();

        scoreButton.setImageResource(resId);

    }

    /**
     * 设置播放列表
     *
     * @param videoList
     * @param blurUrl
     */
    private void setupPlaylist(List<VideoItem> videoList, String blurUrl) {
        // The loading animation helper is created and bound to loadingImage only once.
        if (playbackCallback == null) {
            playbackCallback = new AnimationHelper();
            playbackCallback.bindView(loadingImage);
        }
        player = findViewById(R.id.ksy_textureview);
        // drawerFrame receives the player and the eye-protection cover before any items are
        // loaded.
        drawerFrame.setPlayerViews(player, eyeProtectCover);

        // A system value of 128 gives about 0.50, which the 16-step bar shows as 8.
        initialBrightness = BrightnessUtil.readSystemBrightness(this) / 255f;
        brightnessBar.setProgress((int) (initialBrightness * 16.f));

        playLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the sizing below runs for the first layout only.
                playLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int margin = AndroidUtils.dpToPx(context, 8.0f);

                // Example: referView is 400 px high and 8 dp is 16 px, so videoHeight = 368 and
                // videoWidth = 368 * 672 / 380 = 650 in integer math. The frame is then 400 high
                // and 650 + 32 = 682 wide.
                videoHeight = referView.getHeight() - 2 * margin;
                videoWidth = videoHeight * 672 / 380;

                int parentHeight = referView.getHeight();
                int parentWidth = videoWidth + 2 * margin;

                int absMargin = AndroidUtils.dpToPx(context, 40);
                // When the frame plus 40 dp does not fit the width, it is scaled down. With
                // referView 700 wide and 80 px for 40 dp, parentWidth becomes 620 and parentHeight
                // 620 * 400 / 682 = 363. The video is 588 by 331, and a top margin of (400 - 363)
                // / 2 = 18 centres the frame.
                if (referView.getWidth() - absMargin < parentWidth) {
                    parentHeight = (referView.getWidth() - absMargin) * parentHeight / parentWidth;
                    parentWidth = referView.getWidth() - absMargin;
                    videoHeight = parentHeight - 2 * margin;
                    videoWidth = (parentWidth - 2 * margin);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoBgLayout
                            .getLayoutParams();
                    lp.setMargins(0, (referView.getHeight() - parentHeight) / 2, 0, 0);
                }

                videoBgLayout.getLayoutParams().height = parentHeight;
                videoBgLayout.getLayoutParams().width = parentWidth;

                screenWidth = DeviceUtils.getScreenWidth(context);
                screenHeight = DeviceUtils.getScreenHeight(context);
            }
        });

        // Null loads album data, a non-empty list starts playback setup through init, and an empty
        // list only shows a toast.
        if (videoList == null) {
            loadAlbumData();
        } else if (videoList.size() > 0) {
            items.addAll(videoList);
            init();
        } else {
            DeviceUtils.showLongToast(this, "播放列表为空");
        }

        // When the intent gave no cover URL, init has already called prepareVideo with the first
        // item's image, so the call here covers only the other case.
        if (blurUrl != null) {
            prepareVideo(blurUrl);
        }
    }

    /**
     * Disables the controls, schedules a switch to full screen after 5 seconds, and lets a tap on
     * the root layout toggle the screen mode.
     */
    private void prepareVideo(String blurUrl) {
        setControlsEnabled(false);
        progressHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 5000);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen();
            }
        });

        loadCoverImage(blurUrl);
    }

    private void loadCoverImage(String imageUrl) {
        x.image().bind(coverImage, imageUrl, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable drawable) {
                // A usable bitmap is shown blurred. A null bitmap, like a load error, instead
                // reveals the first child of the cover's FrameLayout parent.
                Bitmap bitmap = DeviceUtils.drawableToBitmap(drawable);
                if (bitmap == null) {
                    FrameLayout frameLayout = (FrameLayout) coverImage.getParent();
                    frameLayout.getChildAt(0).setVisibility(View.VISIBLE);
                } else {
                    DeviceUtils.setBlurredImage(bitmap, coverImage, context);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                FrameLayout frameLayout = (FrameLayout) coverImage.getParent();
                frameLayout.getChildAt(0).setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Puts the window brightness back to the value read at setup, undoing any gesture changes.
        BrightnessUtil.setWindowBrightness(this, initialBrightness,
                this.getWindow().getAttributes());
        vipGuard.unregisterReceiver();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs from init and attaches all player listeners, including the touch gestures. It reapplies
     * the current volume so the level carries over.
     */
    @Override
    public void onPlayerReady() {
        player.setOnTouchListener(touchListener);
        player.setOnBufferingUpdateListener(bufferingListener);
        player.setOnPreparedListener(preparedListener);
        player.setOnErrorListener(errorListener);
        player.setOnInfoListener(infoListener);
        player.setOnCompletionListener(completionListener);
        player.setVolume(volume, volume);
        player.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_HARDWARE);

        // 16 steps divided by 8 give volumes from 0 to 2, so progress 12 means 1.5.
        volumeSeekBar.setMax(16);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reacts only to changes not flagged as coming from the user, such as the
                // setProgress call in onClickEvent. Each change restarts the 3-second hide timer
                // and cancels the pending full-screen switch.
                if (!fromUser) {
                    volume = seekBar.getProgress() / 8.0f;
                    player.setVolume(volume, volume);
                    progressHandler.removeMessages(MSG_HIDE_VOLUME);
                    progressHandler.removeMessages(MSG_HIDE_CONTROLS);
                    progressHandler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME, 3000);
                    voiceIcon.setImageResource(volume <= 0 ? R.mipmap.voice_none: R.mipmap.voice_on);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // CHANNEL_ID is parsed as an integer, and only the value 13 moves the seek bar up by 8 dp
        // and right by 10 dp.
        if (Integer.parseInt(AppConstants.CHANNEL_ID) == 13) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) volumeSeekBar.getLayoutParams();
            lp.setMargins(0, 0, 0, AndroidUtils.dpToPx(this, 8.0f));
            volumeSeekBar.setTranslationX(AndroidUtils.dpToPx(this, 10.0f));
            volumeSeekBar.setLayoutParams(lp);
        }
    }

    /**
     * 设置播放的列表数据
     */
    private void setupRecyclerView() {
        // The previous button is hidden on the first item. For any other item the list scrolls to
        // it so the current entry is visible.
        if (currentIndex == 0) {
            prevButton.setVisibility(View.GONE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
            recyclerView.scrollToPosition(currentIndex);
        }
        titleText.setText(items.get(currentIndex).getName());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging the list cancels the pending automatic switch to full screen.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    progressHandler.removeMessages(MSG_HIDE_CONTROLS);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_DONE:
                init();
                break;
            case MSG_START_PLAYBACK:
                startPlayback();
                break;
            case MSG_HIDE_VOLUME: {
                volumeSeekBar.setVisibility(View.GONE);
                break;
            }
            case MSG_HIDE_CONTROLS: {
                if (!fullScreen) {
                    toggleFullScreen();
                }
                break;
            }

            // Progress updates only in small-screen mode. toggleFullScreen removes them when
            // entering full screen and sends a new one when leaving.
            case MSG_UPDATE_PROGRESS:
                if (!fullScreen) { // 是否是全屏
                    updateProgress();
                }
                break;
            // msg.obj is the Boolean from postBufferingState. When it is true and
            // wasPlayingBeforeDrawer is set, the lock icon is shown, playback is toggled and the
            // screen mode switched. Otherwise suppressResume and the lock icon are cleared.
            case 1100:
                suppressResume = (boolean) msg.obj;
                if (suppressResume && wasPlayingBeforeDrawer) {
                    lockImage.setVisibility(View.VISIBLE);
                    togglePlayPause();
                    toggleFullScreen();
                } else {
                    suppressResume = false;
                    lockImage.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Event({R.id.id_more, R.id.id_voice, R.id.id_prev, R.id.id_next, R.id.id_back, R.id.id_playAndStop, R.id.id_lock_image})
    private void onClickEvent(View v) {
        handleClick(v);
        switch (v.getId()) {
            case R.id.id_lock_image:
                drawerFrame.setLocked(false);
                break;
            case R.id.id_voice:
                // Toggles the volume bar. Showing it syncs progress to volume * 8 (volume 1.5
                // gives 12) and arms the 3-second hide timer.
                progressHandler.removeMessages(MSG_HIDE_VOLUME);
                progressHandler.removeMessages(MSG_HIDE_CONTROLS);
                if (volumeSeekBar.getVisibility() == View.GONE) {
                    volumeSeekBar.setProgress((int) (volume * 8.0f));
                    volumeSeekBar.setVisibility(View.VISIBLE);
                    progressHandler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME, 3000);
                } else {
                    volumeSeekBar.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void updatePlayState() {
        // Playing or pausing cancels the pending switch to full screen.
        progressHandler.removeMessages(MSG_HIDE_CONTROLS);
        player.isPlaying();
    }

    @Override
    protected void onItemSwitching(int oldIndex, int newIndex, boolean forward) {
        updateItemRefer(oldIndex, newIndex);
        scrollToItem(newIndex, forward);
        titleText.setText(items.get(newIndex).getName());
        // The previous button is hidden at index 0 and shown again once playback moves past the
        // first item.
        if (newIndex == 0) {
            prevButton.setVisibility(View.GONE);
        } else if (prevButton.getVisibility() == View.GONE && newIndex != 0) {
            prevButton.setVisibility(View.VISIBLE);
        }
        progressHandler.removeMessages(MSG_HIDE_CONTROLS);
    }

    /**
     * Child views are indexed from the first visible row. With first visible 3 and new index 5,
     * child 2 gets its marker shown. Rows off screen return null and are skipped, and
     * setHighlightPosition covers them when they are bound again.
     */
    private void updateItemRefer(int oldIndex, int newIndex) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager)
                recyclerView.getLayoutManager();
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        View oldItemView = recyclerView.getChildAt(oldIndex - firstVisibleItem);
        if (oldItemView != null) {
            oldItemView.findViewById(R.id.id_refer).setVisibility(View.GONE);
        }
        View newItemView = recyclerView.getChildAt(newIndex - firstVisibleItem);
        if (newItemView != null) {
            newItemView.findViewById(R.id.id_refer).setVisibility(View.VISIBLE);
        }
        episodeAdapter.setHighlightPosition(newIndex);
    }

    @Override
    protected void onViewHolderBindListener(ItemViewHolder holder, int pos, View.OnClickListener listener) {
        super.onViewHolderBindListener(holder, pos, listener);
    }


    @Override
    protected void onViewHolderBound(ItemViewHolder holder, int pos, int highlightPosition) {
        super.onViewHolderBound(holder, pos, highlightPosition);
        // For VIP items, the logo switches between the free and paid icon depending on
        // isFreeVipVideo.
        if (items.get(pos).isVipVideo()) {
            ImageView logoImage = holder.itemView.findViewById(R.id.id_player_item_vip_logo);
            logoImage.setImageResource(items.get(pos).isFreeVipVideo() ? R.mipmap.player_free_item_logo : R.mipmap.player_vip_item_logo);
            logoImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void init() {
        super.init();
        setupRecyclerView();
        onPlayerReady();
        loadPlayUrl(items.get(currentIndex).getVideo_id());
        if (blurUrl == null) {
            blurUrl = items.get(0).getImage();
            prepareVideo(blurUrl);
        }
    }

    /**
     * 全屏播放
     */
    private void toggleFullScreen() {
        // Enters full screen only when the player state is not 4. Entering cancels both hide
        // timers and the progress updates, hides the small-screen overlay and volume bar, and
        // removes the corner radius.
        if (!fullScreen && player.mCurrentState != 4) {
            progressHandler.removeMessages(MSG_HIDE_CONTROLS);
            progressHandler.removeMessages(MSG_HIDE_VOLUME);
            progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
            if (fullScreenParams == null) {
                fullScreenParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            }
            playLayout.setLayoutParams(fullScreenParams);
            playLayout.setTranslationY(0);
            smallScreenOverlay.setVisibility(View.GONE);
            volumeSeekBar.setVisibility(View.GONE);
            playLayout.setRadius(0);
            fullScreen = true;
        } else if (fullScreen) {
            // Leaving full screen restarts progress updates and aligns playLayout to all four
            // edges of the video background with 8 dp margins. It is shifted 7 dp down and given 8
            // dp rounded corners.
            progressHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            if (smallScreenParams == null) {
                smallScreenParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                smallScreenParams.addRule(RelativeLayout.ALIGN_TOP, R.id.id_video_bg_layout);
                smallScreenParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.id_video_bg_layout);
                smallScreenParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.id_video_bg_layout);
                smallScreenParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.id_video_bg_layout);
                int margin = AndroidUtils.dpToPx(context, 8.0f);
                smallScreenParams.setMargins(margin, margin, margin, margin);
            }
            playLayout.setLayoutParams(smallScreenParams);
            playLayout.setTranslationY(AndroidUtils.dpToPx(context, 7.0f));
            smallScreenOverlay.setVisibility(View.VISIBLE);
            playLayout.setRadius(AndroidUtils.dpToPx(context, 8.0f));
            fullScreen = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The orientation listener is registered only when setting 1102 equals 1; onPause
        // unregisters it each time.
        if (AppPrefs.getInstance().getEyeSetting(this, 1102) == 1) {
            orientationListener.register();
        }
        if (drawerFrame.isPopupShowing()) {
            eyeProtectCover.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A switch to full screen must not fire while the activity is paused.
        progressHandler.removeMessages(MSG_HIDE_CONTROLS);
        orientationListener.unregister();
    }

    public OrientationListener getOrientationListener() {
        return orientationListener;
    }

    /**
     * Posts through progressHandler, so case 1100 in handleMessage runs on the main looper
     * whatever thread calls this.
     */
    public void postBufferingState(boolean status) {
        Message msg = Message.obtain();
        msg.what = 1100;
        msg.obj = status;
        progressHandler.sendMessage(msg);
    }

    /**
     * Pausing acts only if the player is playing and the cover is hidden, and resuming only if the
     * cover is showing. In full screen the player is called directly; otherwise togglePlayPause is
     * used.
     */
    public void toggleCoverPlayback(boolean pause) {
        FrameLayout coverFrame = (FrameLayout) coverImage.getParent();
        if (pause) { // 停止
            if (player.isPlaying() && coverFrame.getVisibility() == View.GONE) {
                coverFrame.setVisibility(View.VISIBLE);
                if (fullScreen) { // 全屏暂停
                    player.pause();
                } else {
                    togglePlayPause();
                }
            }
        } else { // 开始
            if (coverFrame.getVisibility() == View.VISIBLE) {
                coverFrame.setVisibility(View.GONE);
                if (fullScreen) {
                    player.start();
                } else {
                    togglePlayPause();
                }
            }
        }
    }

}
