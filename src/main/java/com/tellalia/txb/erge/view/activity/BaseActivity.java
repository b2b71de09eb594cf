/*
 * Base for the app's screens that runs a usage timer, shows the mini audio player bar and handles
 * request feedback. On resume a countdown starts from the "timecontrole" preference; when it
 * fires, a SleepLayout overlay covers the content for five minutes or until the verify dialog
 * reports a result, and then the countdown starts again. Timer and views meet through an
 * ActivityHandler, which also passes unknown message codes to handleMessage for subclasses. Sleep
 * times are stored in AppPrefs as SystemClock.elapsedRealtime values, so they survive leaving and
 * reopening screens. onCreate must run before any message method, because it creates the handler.
 */
package com.tellalia.txb.erge.view.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.zendevio.erge.AppConstants;
import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;
import com.tellalia.txb.erge.data.remote.ApiClient;
import com.tellalia.txb.erge.data.remote.ApiRequest;
import com.tellalia.txb.erge.model.FloatAudioPlayState;
import com.tellalia.txb.erge.util.DeviceUtils;
import com.tellalia.txb.erge.view.activity.applink.DestActivityManager;
import com.tellalia.txb.erge.view.task.DelayedTimer;
import com.tellalia.txb.erge.view.widget.LoadableContainer;
import com.tellalia.txb.erge.view.widget.SleepLayout;
import com.tellalia.txb.erge.view.widget.dialog.ConfirmDialog;
import com.tellalia.txb.erge.view.widget.dialog.MathVerifyDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

import app.config.ApiConfig;
import app.album.AppPrefs;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 提供基本操作的抽象类
 * 方法名 onCreate 初始化组件
 * 方法名 onDestroy 是否停止后台service
 */
public abstract class BaseActivity extends AppCompatActivity implements ApiClient.ResultListener {

    // 护眼遮罩的颜色等级
    private static final int EYE_PROTECT_OPEN_LEVEL = 30;

    /**
     * How long the sleep overlay stays up: 5 * 60 * 1000 = 300,000 ms, passed as arg1 of
     * MSG_ENTER_SLEEP and used as the cancel delay.
     */
    private static final long ENTER_SLEEP_SHOW_TIME = 5 * 60 * 1000;

    /**
     * Preference key for the elapsedRealtime at which the overlay appeared; 0 means no sleep is in
     * progress.
     */
    private static final String LOGIN_PREFS_ENTER_SLEEP_PROTECT = "enter_sleep_at_time";
    /**
     * Preference key for the elapsedRealtime at which the current countdown began; 0 makes
     * resumeSleepTimer start a full new countdown.
     */
    private static final String LOGIN_PREFS_START_TIME = "start_at_time";

    /**
     * Pending countdown; stopped in onPause while not sleeping and in destroy, and set to null
     * once sleep mode is entered.
     */
    private DelayedTimer sleepTimerTask;

    @ViewInject(R.id.id_eye_protect_cover)
    protected ImageView eyeProtectCover;

    protected SleepLayout sleepLayout;
    protected ViewGroup contentView;
    private PlayChangeReceiver playChangeReceiver;
    /**
     * Read by cancelSleep so that ending sleep while in the background does not restart the
     * countdown until onResume.
     */
    public boolean isOnPause = false;
    public RelativeLayout miniPlayerFloatLyout;
    protected ObjectAnimator rotateAnimator;
    public ImageOptions imageOptions;

    public ConfirmDialog confirmDialog;

    private ActivityHandler handler;

    protected Context context = this;
    private LoadableContainer loadableContainer;

    /**
     * 发送 Message
     *
     * @param what 消息id
     */
    public void sendEmptyMessage(final int what) {
        handler.sendEmptyMessage(what);
    }

    /**
     * 发送延迟 Message
     *
     * @param what        消息id
     * @param delayMillis 延迟的时间
     */
    public void sendEmptyMessageDelayed(final int what, final long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    /**
     * 发送消息到Handler进行处理
     *
     * @param msg 封装后的消息
     */
    public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    /**
     * 发送延迟 Message
     *
     * @param msg         消息对象
     * @param delayMillis 延迟的时间
     */
    public void sendMessageDelayed(Message msg, long delayMillis) {
        handler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * 移除消息
     *
     * @param what 消息的id
     */
    public void removeMessage(int what) {
        handler.removeMessages(what);
    }

    /**
     * 继承BaseActivity 不做初始化操作
     */
    public void onCreateBase(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The title feature is skipped only on API levels below 20 in the special channel. Android
        // requires the request before any content is set, so it comes before super.onCreate and
        // before x.view().inject, which sets the @ContentView layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH || !TxbappApplication.getInstance().isSpecialChannel) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);

        }

        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.e("fuck", "" + "build sdk =" + Build.VERSION.SDK_INT);
        DeviceUtils.setImmersiveMode(getWindow());
        x.view().inject(this);
        // These lookups need the layout that inject just installed; the mini player layout is
        // absent on screens without one, and then the mini player code does nothing.
        contentView = findViewById(android.R.id.content);
        miniPlayerFloatLyout = findViewById(R.id.id_mini_player_float_layout);

        // 初始化handler消息处理
        handler = new ActivityHandler(this);
        if (eyeProtectCover != null)
            eyeProtectCover.setBackgroundColor(
                    DeviceUtils.levelToColor(EYE_PROTECT_OPEN_LEVEL));
        initMiniPlayer();
        // Extra from the intent: when true, destroy asks the audio service to stop unless audio is
        // playing.
        needStopAudioService = getIntent().getBooleanExtra("need_stop_audio_service", false);

        serviceConnectionOn = getIntent().getBooleanExtra("service_connection_on", false);
        // Registered here and checked out in onDestroy, so DestActivityManager sees each screen by
        // class name while it exists.
        DestActivityManager.getInstance().checkIn(getClass().getName());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; it uses the handler, so it requires onCreate to have run.
        destroy();
        DestActivityManager.getInstance().checkOut(getClass().getName());
    }

    public void destroy() {
        cancelSleepTimer();
        // Drops a queued timed cancel so it cannot reach this screen after destruction.
        handler.removeMessages(MSG_CANCEL_SLEEP);
        // 停止广播监听
        if (playChangeReceiver != null) {
            // The receiver exists only if updateMiniPlayer registered it, which happens only on
            // screens with a mini player layout.
            unregisterReceiver(playChangeReceiver);
        }
        if (needStopAudioService) {
            stopPlayAudioService();
        }

        Glide.get(this).clearMemory();

    }

    protected boolean isSleeping = false;
    protected boolean needStopAudioService = false;
    protected boolean serviceConnectionOn = false;

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this); // umengAnlytics
        isOnPause = true;

        // Outside sleep the countdown is stopped, but its start time stays in prefs, so onResume
        // continues from the remaining time. During sleep only the animation stops; the queued
        // MSG_CANCEL_SLEEP stays, so sleep can end while in the background.
        if (!isSleeping) {
            cancelSleepTimer();
        } else {
            if (sleepLayout != null)
                sleepLayout.stopGif();
        }
        updateMiniPlayer(false);
        x.image().clearMemCache();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); // umengAnlytics

        isOnPause = false;

        if (eyeProtectCover != null) {
            boolean eyeProtect = AppPrefs.getInstance().getEyeSetting(context,
                    1101) == 1;
            eyeProtectCover.setVisibility(eyeProtect ? View.VISIBLE : View.GONE);
        }

        if (!isSleeping) {
            // Recomputes the remaining countdown from the stored start time.
            resumeSleepTimer();
        } else {
            if (sleepLayout != null)
                sleepLayout.startGif();
        }

        updateMiniPlayer(true);
    }

    public void showLoadingDialog(final Context context) {
        // The dialog is built once and bound to the context of the first call; later calls only
        // show it again.
        if (loadingDialog == null) {
            // 装载 vw_loading_dialog 布局
            loadingDialog = new AlertDialog.Builder(context).create();
            // show() comes before setContentView, so the custom layout replaces the content the
            // dialog installs when it is first shown.
            loadingDialog.show();
            Window window = loadingDialog.getWindow();
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setContentView(R.layout.vw_loading_dialog);
            loadingDialog.setCanceledOnTouchOutside(true);
            DeviceUtils.setImmersiveMode(window);
        } else {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private AlertDialog loadingDialog;

    public void checkTimer() {

        // Lets a screen opened during a stored sleep show the overlay for the rest of the five
        // minutes. Example: sleep began 120,000 ms ago, so arg1 = 300,000 − 120,000 = 180,000 ms.
        if (AppPrefs.getInstance().isEnterSleep(context)) {

            long sleepStartTime = AppPrefs.getInstance().getLongValue(context,
                    LOGIN_PREFS_ENTER_SLEEP_PROTECT);
            long delay = SystemClock.elapsedRealtime() - sleepStartTime;
            // A negative delay means the stored time comes from before elapsedRealtime restarted,
            // for example after a reboot; that case is treated like an expired sleep.
            if (sleepStartTime > 0 && delay >= 0 && delay < ENTER_SLEEP_SHOW_TIME) {

                isSleeping = true;
                Message message = Message.obtain();
                message.what = MSG_ENTER_SLEEP;
                message.arg1 = (int) (ENTER_SLEEP_SHOW_TIME - delay);
                handler.sendMessage(message);
            } else {
                // 已经睡眠超过5分钟，取消睡眠状态
                AppPrefs.getInstance().setEnterSleep(context, false);
                AppPrefs.getInstance().setLongValue(context, LOGIN_PREFS_ENTER_SLEEP_PROTECT, 0);
                AppPrefs.getInstance().setLongValue(context, LOGIN_PREFS_START_TIME, 0);
            }

        } else {
            AppPrefs.getInstance().setLongValue(context, LOGIN_PREFS_ENTER_SLEEP_PROTECT, 0);
            AppPrefs.getInstance().setLongValue(context, LOGIN_PREFS_START_TIME, 0);
        }
    }

    private static final int MSG_ENTER_SLEEP = 999;
    private static final int MSG_CANCEL_SLEEP = 9999;

    /**
     * 处理消息码
     */
    private static class ActivityHandler extends Handler {
        /**
         * Holds the activity weakly, so queued or delayed messages do not keep a destroyed screen
         * alive; messages that arrive after collection are dropped.
         */
        private WeakReference<? extends BaseActivity> activityRef;

        public ActivityHandler(BaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity =  activityRef.get();
            super.handleMessage(msg);
            if (activity == null) {
                return;
            }

            // Codes 101, MSG_ENTER_SLEEP and MSG_CANCEL_SLEEP are taken here; subclasses must use
            // other codes to reach their own handleMessage.
            switch (msg.what) {
                case 101:
                    activity.dismissLoadingDialog();
                    break;
                case MSG_ENTER_SLEEP:
					activity.enterSleepMode(msg.arg1);
					break;
				case MSG_CANCEL_SLEEP:
					activity.cancelSleep();
					break;
				default:
					activity.handleMessage(msg);
					break;
            }

        }
    }

    /**
     * Hook for subclass message codes; runs on the handler's thread. The base version ignores
     * every message.
     */
    public boolean handleMessage(Message msg) {
        return false;
    }

    private void resumeSleepTimer() {
        // Allowed usage time in milliseconds; 0 or less turns the feature off and clears all sleep
        // state.
        final long timecontrole = AppPrefs.getInstance().getLongValue(context,
                "timecontrole");

        if (timecontrole > 0) {
            long startTime = AppPrefs.getInstance().getLongValue(context, LOGIN_PREFS_START_TIME);
            if (startTime > 0) {
                // Example: timecontrole 1,800,000 and a start 600,000 ms ago give a 1,200,000 ms
                // timer. If no time is left, a full countdown restarts from now. If the elapsed
                // time is 0 or negative, no timer is started.
                long time = SystemClock.elapsedRealtime() - startTime;
                if (time > 0) {
                    long sleepTimer = timecontrole - time;
                    if (sleepTimer > 0) {
                        startSleepTimer(sleepTimer);
                    } else {

                        AppPrefs.getInstance().setLongValue(context, LOGIN_PREFS_START_TIME,
                                SystemClock.elapsedRealtime());
                        startSleepTimer(timecontrole);
                    }
                }
            } else {
                AppPrefs.getInstance().setLongValue(context, LOGIN_PREFS_START_TIME,
                        SystemClock.elapsedRealtime());
                startSleepTimer(timecontrole);

            }

        } else {
            AppPrefs.getInstance().setEnterSleep(context, false);
            AppPrefs.getInstance().setLongValue(context, LOGIN_PREFS_ENTER_SLEEP_PROTECT, 0);
            AppPrefs.getInstance().setLongValue(context, LOGIN_PREFS_START_TIME, 0);
        }
    }

    private void startSleepTimer(long timecontrole) {

        // The task does not touch views itself: it stores the sleep state and start time, then
        // posts MSG_ENTER_SLEEP so the overlay is added in handleMessage.
        sleepTimerTask = new DelayedTimer(timecontrole, new TimerTask() {
            @Override
            public void run() {
                isSleeping = true;
                AppPrefs.getInstance().setEnterSleep(context, true);
                AppPrefs.getInstance().setLongValue(context, LOGIN_PREFS_ENTER_SLEEP_PROTECT,
                        SystemClock.elapsedRealtime());
                Message msg = Message.obtain();
                msg.what = MSG_ENTER_SLEEP;
                msg.arg1 = (int) ENTER_SLEEP_SHOW_TIME;
                handler.sendMessage(msg);
            }
        });
        sleepTimerTask.start();
    }

    private void cancelSleepTimer() {
        if (sleepTimerTask != null) {
            sleepTimerTask.stop();
        }
    }

    /**
     * 进入睡眠模式
     *
     * @param time 睡眠界面显示的时长
     */
    private void enterSleepMode(long time) {
        // Stops the countdown so it cannot fire again while the overlay is up.
        if (sleepTimerTask != null) {
            sleepTimerTask.stop();
            sleepTimerTask = null;
        }

        addSleepView();

        // 到时取消睡眠
        handler.sendEmptyMessageDelayed(MSG_CANCEL_SLEEP, time);
        doWhenSleepTimeArrival();
    }

    /**
     * 添加睡眠layout
     */
    public void addSleepView() {
        // Creates the overlay when none exists. cancelSleep discards it, so the else branch only
        // reuses an overlay that is still attached.
        if (sleepLayout == null) {
            sleepLayout = new SleepLayout(context, new MathVerifyDialog.OnVerifyResultListener() {
                @Override
                public void onResult(int level, boolean success) {
                    if (sleepLayout != null && sleepLayout.getVisibility() == View.VISIBLE) {
                        // Removes the pending timed cancel before ending sleep, so it cannot fire
                        // later.
                        handler.removeMessages(MSG_CANCEL_SLEEP);
                        cancelSleep();
                    }
                }
            });
            // Being clickable, the overlay takes the touches, so they do not reach the views
            // underneath.
            sleepLayout.setClickable(true);
            contentView.addView(sleepLayout);
        } else {
            sleepLayout.setVisibility(View.VISIBLE);
            sleepLayout.startGif();
        }
    }

    /**
     * Hook run each time the overlay is shown; the base version does nothing.
     */
    public void doWhenSleepTimeArrival() {

    }

    /**
     * Only acts while the overlay is visible, so repeated calls are harmless. Because the start
     * time is reset to 0, resumeSleepTimer begins a full new countdown, here or, when paused, at
     * onResume.
     */
    private synchronized void cancelSleep() {
        if (sleepLayout != null && sleepLayout.getVisibility() == View.VISIBLE) {
            isSleeping = false;
            doWhenCancelSleep();

            sleepLayout.setVisibility(View.GONE);
            sleepLayout.stopGif();
            contentView.removeView(sleepLayout);
            sleepLayout = null;

            AppPrefs.getInstance().setEnterSleep(context, false);
            AppPrefs.getInstance().setLongValue(context, LOGIN_PREFS_ENTER_SLEEP_PROTECT, 0);
            AppPrefs.getInstance().setLongValue(context, LOGIN_PREFS_START_TIME, 0);

            if (!isOnPause)
                resumeSleepTimer();

        }
    }

    /**
     * Hook run when sleep ends, before the overlay is removed.
     */
    public void doWhenCancelSleep() {

    }

    @Override
    public void onBackPressed() {

        // While sleeping with the overlay present, back opens the overlay's dialog instead of
        // leaving the screen.
        if (isSleeping) {
            if (sleepLayout != null) {
                sleepLayout.showSleepDialog();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onSucess(ApiRequest request, Object result) {
        dismissLoadingDialog();
    }

    @Override
    public void onNoData(ApiRequest request) {
        dismissLoadingDialog();
        if (loadableContainer != null) {
            loadableContainer.showEmpty();
        }
    }

    @Override
    public void onFail(ApiRequest request, String error) {
        dismissLoadingDialog();
        if (loadableContainer != null) {
            loadableContainer.showError();
        }
    }

    /**
     * Shows both the loading dialog and the container's loading state; retry calls this, so
     * subclasses override it to send the request again.
     */
    public void onStartRequest() {
        showLoadingDialog(context);
        if (loadableContainer != null) {
            loadableContainer.showLoading();
        }
    }

    @Override
    public void onNetworkError(ApiRequest request) {
        // 无网络
        if (confirmDialog != null) {
            // With a confirm dialog set, nothing new is shown while it is already showing; without
            // one, a toast reports the missing network.
            if (!confirmDialog.isShowing()) {
                DeviceUtils.checkDownloadPermission(BaseActivity.this, confirmDialog,
                        false, null);
            }
        } else {
            DeviceUtils.showShortToast(context, R.string.no_network_search_result);
        }
        dismissLoadingDialog();
        if (loadableContainer != null) {
            loadableContainer.showNoNetwork();
        }
    }

    /**
     * 初始化子layout
     */
    public abstract void init();

    @Override
    public void onFinished() {
        dismissLoadingDialog();
    }

    public void initLoadableContainer() {
        // Must be called after the layout with id_loadable_Container exists; until then the
        // callbacks leave the container alone.
        loadableContainer = findViewById(R.id.id_loadable_Container);
        loadableContainer.setOnLoadableClickListener(new LoadableContainer.OnRetryListener() {

            @Override
            public void onRetry() {
                onStartRequest();
            }
        });
    }

    public void taskFinishRequest(String wxPay) {
        // Does nothing without a logged-in user; the request is sent with no listener, so its
        // result never comes back to this screen.
        if (TxbappApplication.getInstance().userInfo == null) {
            return;
        }

        ApiRequest request = new ApiRequest(0, 0, "data", String.class);
        request.getQueryParams().put("user_id",
                String.valueOf(TxbappApplication.getInstance().userInfo.getUser_id()));
        request.getQueryParams().put("user_token",
                TxbappApplication.getInstance().userInfo.getUser_token());
        request.getQueryParams().put("type", wxPay);
        request.load(ApiConfig.BASE_URL + "v1/task/finish");
        ApiClient.getInstance().requestGet(context, request, null);
    }

    // ==================迷你播放视图
    protected void createRotateAnimator(ImageView imageView) {

        // One turn every 8,000 ms at constant speed, repeating without end.
        rotateAnimator = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 360f);
        rotateAnimator.setDuration(8000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
    }

    /**
     * Requires createRotateAnimator first. end() jumps to 360°, which looks the same as 0°.
     */
    protected void setRotateAnimation(boolean start) {
        if (start) {
            rotateAnimator.start();
        } else {
            rotateAnimator.end();
        }
    }

    private void initMiniPlayer() {
        if (miniPlayerFloatLyout != null) {
            // Shared options for xUtils image binding, with audio_default as both loading and
            // failure image.
            imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setLoadingDrawableId(R.mipmap.audio_default)
                    .setFailureDrawableId(R.mipmap.audio_default)
                    .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP).build();

            miniPlayerFloatLyout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The view's tag must be a String or null, because of the cast.
                    String tag = (String) view.getTag();
                    onMiniPlayerClick(tag);
                }
            });
        }

    }

    /**
     * Action for mini player
     *
     * @param tag 悬浮播放条所在页面的标记
     */
    public void onMiniPlayerClick(String tag) {
        Intent intent = new Intent(context, PlayAudioService.class);
        intent.putExtra("from_page", "float_icon_click");
        // Starts the audio service first, then opens the player screen with the same "from_page"
        // marker.
        startService(intent);

        Intent activity = new Intent(context, PlayAudioActivity.class);
        activity.putExtra("from_page", "float_icon_click");
        if (tag != null && tag.equals("HomeActivity")) {
            // Uses the key that BaseActivity.onCreate reads for needStopAudioService.
            activity.putExtra("need_stop_audio_service", true);
        }

        startActivity(activity);
    }

    /**
     * mini player更新播放条
     *
     * @param play 页面是否处于前台
     */
    private void updateMiniPlayer(boolean play) {

        if (miniPlayerFloatLyout != null) {
            // Registered on first use and kept until destroy, so pause and resume do not register
            // it again.
            if (playChangeReceiver == null) {
                registerPlayChangeReceiver();
            }
            FloatAudioPlayState audioState =
                    TxbappApplication.getInstance().floatAudioState;

            if (audioState != null) {
                if (play) {

                    if (TxbappApplication.getInstance().useGlide) {
                        // Child 1 of the float layout is the cover image; useGlide picks Glide or
                        // xUtils to load it.
                        loadImage((ImageView) miniPlayerFloatLyout.getChildAt(1),
                                audioState.imageUrl, R.mipmap.audio_default);
                    } else {
                        x.image().bind((ImageView) miniPlayerFloatLyout.getChildAt(1),
                                audioState.imageUrl, imageOptions);
                    }

                    if (audioState.isPlaying) {
                        // The first call creates and starts the spin; later calls resume the
                        // animator that onPause paused.
                        if (rotateAnimator == null) {
                            createRotateAnimator((ImageView) miniPlayerFloatLyout.getChildAt(1));
                            setRotateAnimation(true);
                        } else {
                            rotateAnimator.resume();

                        }
                        // When audio is not playing, visibility is left as it was.
                        miniPlayerFloatLyout.setVisibility(View.VISIBLE);

                    }
                } else {

                    if (rotateAnimator != null) {
                        rotateAnimator.pause();
                    }

                    miniPlayerFloatLyout.setVisibility(View.GONE);
                }
            } else {
                miniPlayerFloatLyout.setVisibility(View.GONE);
            }
        }
    }

    private void registerPlayChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("audio_play_change_action");
        playChangeReceiver = new PlayChangeReceiver();
        registerReceiver(playChangeReceiver, intentFilter);
    }

    private class PlayChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent intent) {
            // Only the cover image changes; visibility and rotation are left to updateMiniPlayer.
            if (intent != null && intent.getAction().equals("audio_play_change_action")) {
                String url = intent
                        .getStringExtra("audio_play_change_imageurl");
                if (miniPlayerFloatLyout != null && url != null) {
                    if (TxbappApplication.getInstance().useGlide) {
                        loadImage((ImageView) miniPlayerFloatLyout.getChildAt(1), url,
                                R.mipmap.audio_default);
                    } else {
                        x.image().bind((ImageView) miniPlayerFloatLyout.getChildAt(1), url,
                                imageOptions);
                    }
                }

            }
        }

    }

    public void stopPlayAudioService() {
        // Stops the service only when a play state exists and is not playing; with no state,
        // nothing is stopped.
        if (TxbappApplication.getInstance().floatAudioState != null && !TxbappApplication
                .getInstance().floatAudioState.isPlaying) {
            forceStopService();
        }

    }

    public void forceStopService() {
        Intent intent = new Intent(this, PlayAudioService.class);
        stopService(intent);
    }

    public void stopAudioPlay() {
        // Acts only when the screen was opened with "service_connection_on" and audio is playing;
        // the service is told to stop through the "on_stop_play" marker.
        if (TxbappApplication.getInstance().floatAudioState != null && serviceConnectionOn) {

            FloatAudioPlayState audioState =
                    TxbappApplication.getInstance().floatAudioState;

            if (audioState != null && audioState.isPlaying) {

                Intent intent = new Intent(this, PlayAudioService.class);
                intent.putExtra("from_page", "on_stop_play");
                startService(intent);
            }
        }

    }

    public Callback.Cancelable checkVip(ApiClient.ResultListener listener,
                                        int pageCount) {
        ApiRequest request = null;
        // Returns null when no user is logged in; otherwise returns the handle for cancelling the
        // request.
        if (TxbappApplication.getInstance().userInfo != null) {

            request = new ApiRequest(0, 2, "data",
                    JSONObject.class);

            request.setPageCount(pageCount);

            request.getQueryParams().put("user_id",
                    String.valueOf(TxbappApplication.getInstance().userInfo.getUser_id()));
            request.getQueryParams().put("user_token",
                    TxbappApplication.getInstance().userInfo.getUser_token());
            request.load(ApiConfig.BASE_URL + "v1/user/vip-status");

            return ApiClient.getInstance().requestGet(context, request, listener);

        }

        return null;
    }

    public void getAppMetaValue() {
        // Reads the APP_CHANNEL_ID manifest meta-data and, only when it is present, writes it into
        // the static AppConstants and ApiConfig fields used by every later request.
        String channel_id = DeviceUtils.getMetaData(this, "APP_CHANNEL_ID",
                true);
        if (channel_id != null) {
            AppConstants.CHANNEL_ID = channel_id;
            ApiConfig.CLIENT_VERSION = channel_id;

            ApiConfig.API_KEY = "YOUR_API_KEY";
            ApiConfig.APP_ID = "YOUR_APP_ID";

        }
    }

    public void loadImage(ImageView imageView, String url, int placeHolder) {

        try {
            // Clears any earlier request on the view first, so an older load cannot finish later
            // and overwrite the new image. A placeHolder of 0 means no placeholder.
            Glide.with(this).clear(imageView);

            if (placeHolder != 0) {
                Glide.with(this)
                        .load(url).placeholder(placeHolder)
                        .centerCrop()
                        .into(imageView);
            } else {
                Glide.with(this).load(url).centerCrop().into(imageView);
            }

        } catch (Exception e) {

        }

    }



}
