/*
 * Plays a playlist of VideoItem entries one at a time in a single KSYTextureView player that lives
 * inside a bound Android service. Clients bind and use PlayerBinder to set the playlist, index,
 * callback and optional listener overrides. playCurrent then takes either a local file path from
 * FileUtil or a play URL fetched from the server, stores it as the item's data source and prepares
 * the player asynchronously. onPrepared starts playback, broadcasts the item image and mirrors
 * play state into the application's shared floatAudioState. A start command must have run
 * initPlayer before any playback method, since selectItem and onPrepared use the player without a
 * null check.
 */
package com.tellalia.txb.erge.view.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.config.ApiConfig;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;
import com.tellalia.txb.erge.data.remote.ApiClient;
import com.tellalia.txb.erge.data.remote.ApiRequest;
import com.tellalia.txb.erge.model.FloatAudioPlayState;
import com.tellalia.txb.erge.model.VideoItem;
import com.tellalia.txb.erge.util.DeviceUtils;
import com.tellalia.txb.erge.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;

/**
 * 音频播放服务
 */
public class PlayAudioService extends Service implements IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {

    /**
     * Created lazily by initPlayer and released and nulled in onDestroy, so it is null before the
     * first start command and after destruction.
     */
    private KSYTextureView player;
    /**
     * The four listener overrides are set only through the binder; when one is non-null it changes
     * the service's own handling of that event rather than simply adding to it.
     */
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnInfoListener infoListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;

    /**
     * setPlaylist replaces the contents in place, so this one list object is shared with anyone
     * holding the result of getPlaylist.
     */
    private List<VideoItem> playlist = new ArrayList<VideoItem>();
    private PlayerCallback callback;
    private String title;
    private boolean autoPlay = true;
    /**
     * Callers must keep this within the playlist bounds: playCurrent, onPrepared, the -1004 reload
     * and every request callback index the list with it unchecked.
     */
    private int currentIndex = 0;
    /**
     * Chooses the request path, the id query parameter name and which id the request callbacks
     * compare against.
     */
    private int mediaType = 1; // 0-视频 1-音频
    /**
     * Handle of the most recent play-URL request; stopPlayback, pauseOrStop and onDestroy cancel
     * it.
     */
    private Callback.Cancelable pendingRequest;

    private PlayerBinder binder = new PlayerBinder();
    /**
     * Incremented before each fetch; a success result is applied only if its captured seq still
     * equals this. For example, a request for item A gets seq 3, then a skip starts a request for
     * B with seq 4, so A's late response (3 != 4) is dropped.
     */
    private int requestSeq = 0;

    private String fromPage;
    /**
     * onStartCommand matches these with contains and tests album list, float icon, stop and mini
     * player in that order, so an extra holding several tokens takes the first match.
     */
    public static final String miniPlayerClick = "mini_player_click";// 迷你播放器界面点击进来的
    public static final String albumListClick = "albumm_list_click";
    public static final String floatIconClick = "float_icon_click";// 点击浮动图标进来的
    public static final String onStopPlay = "on_stop_play";// 点击停止播放进来的

    /**
     * Set to 1 when a fetch starts and to 2 when a callback finishes it or pauseOrStop cancels it;
     * a stale success leaves it at 1. stopPlayback reads it to decide whether to cancel.
     */
    public int loadState = 0;   //加载状态 1-加载中 2-加载完成(0-未知 1-加载中 2-加载完成)

    //初始化播放器
    protected void initPlayer() {
        // Runs only once per player, registering the service itself for all four events so the
        // override logic below sees each of them; the same volume goes to both channels.
        if (player == null) {
            player = new KSYTextureView(this);
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);
            player.setOnCompletionListener(this);
            float volume = 2.0f;
            player.setVolume(volume, volume);
            player.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_HARDWARE);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every client receives the same binder instance, so all of them share one playlist,
        // callback and listener set.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips both the from_page handling and initPlayer.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        fromPage = intent.getStringExtra("from_page");
        if (fromPage != null) {
            // The album-list branch only stops and resets an existing player; initPlayer runs
            // after every branch, so on the very first start each branch finds the player still
            // null.
            if (fromPage.contains(albumListClick)) {
                if (player != null) {
                    player.stop();
                    player.reset();
                }
            } else if (fromPage.contains(floatIconClick)) {
                pauseOrStop();
            } else if (fromPage.contains(onStopPlay)) {
                stopPlayback();
            } else if (fromPage.contains(miniPlayerClick)) {

            }
        }
        initPlayer();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * While a URL is loading, this cancels the request and resets the player. Otherwise a playing
     * player is only paused, so it keeps its source, and an idle one is stopped and reset.
     */
    private void stopPlayback() {
        //取消当前未完成的操作
        if (loadState == 1) {
            if (pendingRequest != null) {
                pendingRequest.cancel();
            }
            if (player != null) {
                player.stop();
                player.reset();
            }
        } else {
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.stop();
                    player.reset();
                }
            }
        }
        if (TxbappApplication.getInstance().floatAudioState != null) {
            TxbappApplication.getInstance().floatAudioState.isPlaying = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (TxbappApplication.getInstance().floatAudioState != null) {
            TxbappApplication.getInstance().floatAudioState.isPlaying = false;
        }
        // Release comes before nulling; a later pauseOrStop then returns early on the null check.
        if (player != null) {
            player.release();
        }
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        player = null;
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        // Without an override, finishing an item advances through the playlist with wraparound, so
        // playback loops.
        if (completionListener != null) {
            completionListener.onCompletion(iMediaPlayer);
        } else {
            playNext();
        }
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        // What -1004 means to the player is not shown, but it is handled as a reconnect: without
        // an error listener the current source is reloaded, and with one the listener is told but
        // the callback is not. Any other code marks mCurrentState -1 and reports onPlaybackError.
        if (errorListener != null) {
            errorListener.onError(iMediaPlayer, what, extra);
            if (what != -1004) {
                player.mCurrentState = -1;
                if (callback != null) {
                    callback.onPlaybackError();
                }
            }
        } else if (what == -1004) {
            //重新加载当前音频
            DeviceUtils.showShortToast(PlayAudioService.this, "重新连接中...");
            player.reload(playlist.get(currentIndex).getDataSource(), false);
        } else {
            Toast.makeText(getBaseContext(), "播放器遇到错误，播放已退出，错误码:" + what, Toast.LENGTH_SHORT).show();
            player.mCurrentState = -1;
            if (callback != null) {
                callback.onPlaybackError();
            }
        }
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        if (infoListener != null) {
            infoListener.onInfo(iMediaPlayer, what, extra);
        }
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // The loading callback receives false when a prepared listener is set and true when none
        // is.
        if (preparedListener != null) {
            preparedListener.onPrepared(iMediaPlayer);
            if (callback != null) {
                callback.onLoadingChanged(false);
            }
        } else {
            if (callback != null) {
                callback.onLoadingChanged(true);
            }
        }

        // Playback starts only when mCurrentState is 1. Because prepareCurrentSource disables auto
        // play, a prepared source in any other state stays idle.
        if (player.mCurrentState == 1) {
            String imageUrl = playlist.get(currentIndex).getImage();
            //广播播放状态变化
            Intent intent = new Intent();
            intent.setAction("audio_play_change_action");
            intent.putExtra("audio_play_change_imageurl", imageUrl);
            sendBroadcast(intent);
            if (TxbappApplication.getInstance().floatAudioState != null) {
                TxbappApplication.getInstance().floatAudioState.isPlaying = true;
                TxbappApplication.getInstance().floatAudioState.imageUrl = imageUrl;
            }
            player.start();
        }
    }

    private void selectItem(int index, boolean forward) {
        // The old source is stopped and reset before the callback hears the new index, and
        // currentIndex changes only after the callback returns.
        player.stop();
        player.reset();
        VideoItem newItem = playlist.get(index);
        if (callback != null) {
            callback.onItemChanged(index, newItem);
        }
        currentIndex = index;
        playCurrent();
    }

    public void pauseOrStop() {
        if (player == null) return;
        // A playing player is just paused. Otherwise, unless mCurrentState is 4, the pending URL
        // request is cancelled through the binder (the same field), loading is marked done and the
        // player is reset.
        if (player.isPlaying()) {
            player.pause();
        } else if (player.mCurrentState != 4) {
            if (binder.getPendingRequest() != null) {
                binder.getPendingRequest().cancel();
                loadState = 2;
            }
            player.stop();
            player.reset();
        }
    }

    public void playNext() {
        if (playlist.size() == 0) return;
        // Wraps at the end: with five items, index 4 goes to 0.
        int newIndex = currentIndex == playlist.size() - 1 ? 0 : currentIndex + 1;
        selectItem(newIndex, false);
    }

    public void playPrevious() {
        if (playlist.size() == 0) return;
        // Wraps at the start: with five items, index 0 goes to 4.
        int newIndex = currentIndex == 0 ? playlist.size() - 1 : currentIndex - 1;
        selectItem(newIndex, true);
    }

    //设置播放的url
    private void prepareCurrentSource() {
        if (player == null) return;
        // Failures are printed and told to the callback as a playback error. The player stays
        // reset.
        try {
            player.setDataSource(playlist.get(currentIndex).getDataSource());
            // Auto play is off so that onPrepared alone decides when to start.
            player.shouldAutoPlay(false);
            player.prepareAsync(); //准备好后就开始播放
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onPlaybackError();
            }
        }
    }

    public void playCurrent() {
        VideoItem item = playlist.get(currentIndex);
        // The shared float state is marked playing with the item's image before its source is
        // known.
        if (TxbappApplication.getInstance().floatAudioState == null) {
            TxbappApplication.getInstance().floatAudioState = new FloatAudioPlayState(true, item.getImage());
        } else {
            TxbappApplication.getInstance().floatAudioState.isPlaying = true;//运行播放
            TxbappApplication.getInstance().floatAudioState.imageUrl = item.getImage();
        }
        String downFile = FileUtil.getItemFilePath(mediaType, item);
        // A downloaded file plays straight from its local path; only items without one need a
        // network request.
        if (downFile == null) {
            requestSeq++;
            fetchPlayUrl(item.getAudio_id(), requestSeq);
        } else {
            item.setDataSource(downFile);
            prepareCurrentSource();
        }
    }

    private void fetchPlayUrl(final int id, final int seq) {
        loadState = 1;  //加载中
        pendingRequest = ApiClient.getInstance().requestGet(
                PlayAudioService.this, buildPlayUrlRequest(id),
                new ApiClient.ResultListener() {
                    @Override
                    public void onSucess(ApiRequest request, Object result) {
                        // The item is read at callback time, so the id check compares against
                        // whatever item is current when the response arrives, not the one that was
                        // current when the request was sent.
                        VideoItem item = playlist.get(currentIndex);
                        int vId = mediaType == 0 ? item.getVideo_id() : item.getAudio_id();
                        if (id == vId && seq == requestSeq) { //核对ID和请求序号，忽略过期的请求结果
                            item.setDataSource((String) result);
                            prepareCurrentSource();
                            loadState = 2;  //加载完成
                        }
                    }

                    @Override
                    public void onNoData(ApiRequest request) {
                        VideoItem item = playlist.get(currentIndex);
                        int vId = mediaType == 0 ? item.getVideo_id() : item.getAudio_id();
                        // Failure toasts show only if the failed id still matches the current
                        // item, but loadState is set to 2 either way; a network error sets it with
                        // no toast.
                        if (id == vId) {
                            DeviceUtils.showLongToast(PlayAudioService.this.getBaseContext(), R.string.str_get_play_url_fail);
                        }
                        loadState = 2;  //加载完成
                    }

                    @Override
                    public void onFail(ApiRequest request, String errorMsg) {
                        VideoItem item = playlist.get(currentIndex);
                        int vId = mediaType == 0 ? item.getVideo_id() : item.getAudio_id();
                        if (id == vId) {
                            DeviceUtils.showLongToast(PlayAudioService.this.getBaseContext(), R.string.str_get_play_url_fail);
                        }
                        loadState = 2;  //加载完成
                    }

                    @Override
                    public void onNetworkError(ApiRequest request) {
                        loadState = 2;  //加载完成
                    }

                    @Override
                    public void onFinished() {

                    }
                });
    }

    private ApiRequest buildPlayUrlRequest(int id) {
        ApiRequest request = new ApiRequest(0, 0, "data", String.class);
        String path = "";
        if (mediaType == 0)
            path = "res/video/video-url";
        else
            path = "res/audio/audio-url";
        // The same timestamp signs the token and goes with the request. It must be computed
        // once so the two agree.
        long timestamp = System.currentTimeMillis() / 1000L - (TxbappApplication.getInstance().appSetting != null ? TxbappApplication.getInstance().serverTimeOffset : 0L);
        request.getQueryParams().put("token", DeviceUtils.buildRequestSign(mediaType, timestamp, id));
        String idFieldName = mediaType == 0 ? "video_id" : "audio_id";
        request.getQueryParams().put(idFieldName, String.valueOf(id));
        request.loadWithTimestamp(ApiConfig.BASE_URL + path, timestamp);
        return request;
    }

    /**
     * Exposes the service's state directly. Its setters only store values and none of them starts
     * playback.
     */
    public class PlayerBinder extends Binder {

        public void setPlayerListeners(
                IMediaPlayer.OnPreparedListener preparedListener,
                IMediaPlayer.OnErrorListener errorListener,
                IMediaPlayer.OnInfoListener infoListener,
                IMediaPlayer.OnCompletionListener completionListener) {
            PlayAudioService.this.preparedListener = preparedListener;
            PlayAudioService.this.errorListener = errorListener;
            PlayAudioService.this.infoListener = infoListener;
            PlayAudioService.this.completionListener = completionListener;
        }

        public PlayAudioService getService() {
            return PlayAudioService.this;
        }

        public KSYTextureView getPlayer() {
            return player;
        }

        public void setPlaylist(List<VideoItem> list) {
            // A null list leaves the playlist empty; currentIndex is not reset here.
            playlist.clear();
            if (list != null) playlist.addAll(list);
        }

        public List<VideoItem> getPlaylist() {
            return playlist;
        }

        public void setCallback(PlayerCallback playerCallback) {
            callback = playerCallback;
        }

        public PlayerCallback getCallback() {
            return callback;
        }

        public Callback.Cancelable getPendingRequest() {
            return pendingRequest;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String t) {
            title = t;
        }

        public boolean isAutoPlay() {
            return autoPlay;
        }

        public void setAutoPlay(boolean autoPlay) {
            PlayAudioService.this.autoPlay = autoPlay;
        }

        public int getCurrentIndex() {
            return currentIndex;
        }

        public void setCurrentIndex(int currentIndex) {
            PlayAudioService.this.currentIndex = currentIndex;
        }
    }

    /**
     * The service calls onItemChanged from selectItem, onPlaybackError on errors and
     * onLoadingChanged from onPrepared.
     */
    public interface PlayerCallback {
        void onPlayStateChanged(int playerState);

        void onItemChanged(int newIndex, VideoItem item);

        boolean onPlaybackError();

        void onLoadingChanged(boolean enabled);
    }
}
