/*
 * Drives a compact audio player row bound to a list item, mirroring a playback service that it
 * starts and binds on construction. Once the service connects, the binder supplies the player,
 * playlist and current index. The controller then either shows the service's current track or
 * fetches a list chosen from the saved album preference and hands it to the service. Clicks, seeks
 * and service callbacks update the play icon, an endlessly rotating cover and a progress bar
 * refreshed by handler message 101 once a second. An application-wide float state records whether
 * audio counts as playing across pages.
 */
package app.commonlist;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config.ApiConfig;
import com.bumptech.glide.Glide;
import com.ksyun.media.player.KSYTextureView;
import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;
import com.tellalia.txb.erge.data.remote.ApiClient;
import com.tellalia.txb.erge.data.remote.ApiRequest;
import com.tellalia.txb.erge.model.AudioPlayAlbum;
import com.tellalia.txb.erge.model.FloatAudioPlayState;
import com.tellalia.txb.erge.model.HotBean;
import com.tellalia.txb.erge.model.MyUserInfo;
import com.tellalia.txb.erge.model.VideoItem;
import com.tellalia.txb.erge.model.baby.AlbumDetails;
import com.tellalia.txb.erge.model.home.Category;
import com.tellalia.txb.erge.util.TextFormatter;
import com.tellalia.txb.erge.view.activity.BabyActivity;
import com.tellalia.txb.erge.view.activity.PlayAudioActivity;
import com.tellalia.txb.erge.view.activity.PlayAudioService;

import app.adapter2.ItemViewHolder;
import app.album.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class MiniPlayerController implements Handler.Callback, PlayAudioService.PlayerCallback{
    /**
     * Main-looper handler with this class as its callback; message 101 drives the progress loop.
     * release sets it to null.
     */
    public Handler handler;
    /**
     * player, binder and playService stay null until onServiceConnected assigns all three
     * together, so a binder check also guards the other two.
     */
    private KSYTextureView player;
    private PlayAudioService.PlayerBinder binder;

    private ImageView circleImage;
    private SeekBar progressBar;
    private ImageView playButton;
    private TextView totalTimeView;

    private TextView currentTimeView;
    private TextView titleView;
    private Context context;
    private Category category;
    /**
     * Local copy of the track list, filled from the service or from a fetched album; while it is
     * empty, onPlayerClick ignores every click.
     */
    private List<VideoItem> playlist = new ArrayList<VideoItem>();
    /**
     * True from the moment the animator is started until it is ended.
     */
    private boolean rotating = false; // circleImage 旋转的状态

    private ObjectAnimator rotationAnimator;

    private PlayAudioService playService;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // From here on the service can call the PlayerCallback methods below on this
            // controller.
            binder = (PlayAudioService.PlayerBinder) service;
            binder.setCallback(MiniPlayerController.this);
            player = binder.getPlayer();
            playService = binder.getService();
            // Precondition: bindViewHolder must already have bound the views, because
            // refreshPlayerState writes to them without null checks.
            refreshPlayerState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    private Fragment fragment;

    public MiniPlayerController(Fragment fragment, Category category) {
        this.fragment = fragment;
        // The fragment must already be attached, since its context is used at once to start the
        // service and to reach the main looper.
        this.context = fragment.getContext();
        this.category = category;
        // Binding completes asynchronously through the main thread, so the handler created next
        // exists before onServiceConnected uses it.
        startAndBindService();
        handler = new Handler(context.getMainLooper(), this);
    }

    /**
     * The caller's listener receives the play, previous and next clicks, and onPlayerClick maps
     * those ids to actions.
     */
    public void bindViewHolder(ItemViewHolder viewHolder, View.OnClickListener clickListener) {
        circleImage = viewHolder.itemView.findViewById(R.id.id_mini_circle_imag);
        progressBar = viewHolder.itemView.findViewById(R.id.id_mini_seekbar);
        playButton = viewHolder.itemView.findViewById(R.id.id_mini_play_btn);
        totalTimeView = viewHolder.itemView.findViewById(R.id.id_mini_totalTime);
        currentTimeView = viewHolder.itemView.findViewById(R.id.id_mini_currentTime);
        titleView = viewHolder.itemView.findViewById(R.id.id_mini_player_title);

        playButton.setOnClickListener(clickListener);
        viewHolder.itemView.findViewById(R.id.id_mini_pre_btn).setOnClickListener(clickListener);
        viewHolder.itemView.findViewById(R.id.id_mini_next_btn).setOnClickListener(clickListener);
        progressBar.setOnSeekBarChangeListener(seekListener);

        // The animator targets circleImage, so it can only be built after the view lookups above.
        setupRotation();
    }

    private void setupRotation() {
        // One full turn every 8000 ms at constant speed, repeated forever from 0°; for example, 2
        // s in, the cover sits at 90°.
        rotationAnimator = ObjectAnimator.ofFloat(circleImage, "rotation", 0f, 360f);
        rotationAnimator.setDuration(8000);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);

    }

    /**
     * end() jumps the animation to its final value rather than freezing it; freezing at the
     * current angle is done with rotationAnimator.pause() elsewhere.
     */
    private void setRotating(boolean rotating){
        if(rotating) {
            this.rotating = true;
            rotationAnimator.start();
        }else{
            this.rotating = false;
            rotationAnimator.end();
        }
    }


    /**
     * A paused animator continues from its angle on resume, while start would restart it from 0°.
     */
    private void startOrResumeRotation(){
        if (!rotating) {
            setRotating(true);
        } else {
            rotationAnimator.resume();
        }
    }


    /**
     * The endpoint and model class come from the saved AudioPlayAlbum. A non-blank category id
     * means a hot or new list queried by type=albumId and category_id. Otherwise, a non-blank
     * album id means album details queried by album_id. Otherwise, or with nothing saved, the
     * newest list for the current category is used and also written back as the saved album. For
     * example, a saved album with album id "new" and category id "5" yields type=new and
     * category_id=5. The URL is set here and the caller sends the request.
     */
    private ApiRequest buildAlbumRequest() {
        ApiRequest apiRequest = null;
        String remoteUrl_albumDetails = ApiConfig.BASE_URL + "res/audio-album/view";
        String remoteUrl_hotList = ApiConfig.BASE_URL + "res/audio-album/view-album-by-audio";
        String remoteUrl = null;
        AudioPlayAlbum audioPlayAlbum = AppPrefs.getInstance().getAudioPlayAlbum(context);
        if (audioPlayAlbum != null) { //上次的列表信息还在autoPlayAlbum
            String albumId = audioPlayAlbum.getAlbumId(); //是albumId
            String categoryId = audioPlayAlbum.getCategoryId();//hotList是categoryId

            if(categoryId != null && categoryId.trim().length() != 0){
                apiRequest = new ApiRequest(0, 0, "data", HotBean.class);
                remoteUrl = remoteUrl_hotList; //最热或者最新列表
                apiRequest.getQueryParams().put("type", albumId);
                apiRequest.getQueryParams().put("category_id", categoryId);

            }else if(albumId != null && albumId.trim().length() != 0){
                apiRequest = new ApiRequest(0, 0, "data", AlbumDetails.class);
                remoteUrl = remoteUrl_albumDetails; //专辑详情
                apiRequest.getQueryParams().put("album_id", "" + audioPlayAlbum.getAlbumId());
            }else {//默认最新的专辑
                apiRequest = new ApiRequest(0, 0, "data", HotBean.class);
                remoteUrl = remoteUrl_hotList; //最热或者最新列表
                apiRequest.getQueryParams().put("type", "new");
                if(category!=null) {
                    apiRequest.getQueryParams().put("category_id", category.getCategory_id());
                }
                // Rewriting the saved album to point at the newest list makes the next call take
                // the category branch above.
                audioPlayAlbum.setAlbumId("new");
                audioPlayAlbum.setCategoryId(category.getCategory_id());
                audioPlayAlbum.setAlbumName("最新"+category.getAlias_name());
                AppPrefs.getInstance().setAudioPlayAlbum(context, audioPlayAlbum);
            }


        } else {

            apiRequest = new ApiRequest(0, 0, "data", HotBean.class);
            remoteUrl = remoteUrl_hotList; //最热或者最新列表
            apiRequest.getQueryParams().put("type", "new");
            if(category!=null) {
                apiRequest.getQueryParams().put("category_id", category.getCategory_id());
            }
            // A first-time album starts at index 0, which loadAlbumItems later reads back as the
            // track to show.
            audioPlayAlbum = new AudioPlayAlbum();
            audioPlayAlbum.setCurrentIndex(0);
            audioPlayAlbum.setAlbumId("new");
            audioPlayAlbum.setCategoryId(category.getCategory_id());
            audioPlayAlbum.setAlbumName("最新"+category.getAlias_name());
            AppPrefs.getInstance().setAudioPlayAlbum(context, audioPlayAlbum);
        }
        // Requires a connected binder; this title is what openPlayerActivity later passes to the
        // full player page as the album name.
        binder.setTitle(audioPlayAlbum.getAlbumName());

        // Logged-in users add their id and token to whichever request was built; without user info
        // the request goes without them.
        MyUserInfo.DataBean userInfo = TxbappApplication.getInstance().userInfo;
        if(userInfo != null) {
            //userId, user_token参数
            apiRequest.getQueryParams().put("user_id", "" + userInfo.getUser_id());
            apiRequest.getQueryParams().put("user_token", userInfo.getUser_token());
        }
        apiRequest.load(remoteUrl);
        return apiRequest;
    }


    private void loadAlbumItems() {
        ApiRequest apiRequest = buildAlbumRequest();

        // The model class chosen in buildAlbumRequest tells the success handler which type to cast
        // the result to.
        ApiClient.getInstance().requestGet(context, apiRequest, new ApiClient.ResultListener() {
            @Override
            public void onSucess(ApiRequest req, Object o) {
                List<VideoItem> videoItemList = null;
                if(req.getModelClass() == AlbumDetails.class){
                    AlbumDetails data = (AlbumDetails)o;
                    videoItemList = data.getItems();
                }else if(req.getModelClass() == HotBean.class){
                    HotBean data = (HotBean)o;
                    videoItemList= data.getItems();
                }
                // A null or empty result leaves both the local and the service playlists
                // untouched.
                if(videoItemList != null && videoItemList.size() > 0) {
                    playlist.clear();

                    playlist.addAll(videoItemList);
                    // The playlist is handed to the service before the index, and the saved index
                    // is held below the new list's size, which may be shorter than the saved one.
                    binder.setPlaylist(playlist);
                    AudioPlayAlbum audioPlayAlbum = AppPrefs.getInstance().getAudioPlayAlbum(context);
                    // For example, a saved index of 7 with a new list of 5 tracks gives min(7, 4)
                    // = 4, the last track.
                    int currentIndex = audioPlayAlbum == null ? 0 : Math.min(audioPlayAlbum.getCurrentIndex(), playlist.size() - 1);
                    VideoItem videoItem = playlist.get(currentIndex);
                    showTrackInfo(videoItem, currentIndex);
                    binder.setCurrentIndex(currentIndex);
                }
            }

            // Failures are ignored, so the playlist stays empty and onPlayerClick keeps ignoring
            // clicks.
            @Override
            public void onFail(ApiRequest req, String message) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onNetworkError(ApiRequest req) {

            }

            @Override
            public void onNoData(ApiRequest req) {

            }
        });
    }


    /* 更新UI： playlist, playbutton state*/
    private void refreshPlayerState(){
        // Runs once the service connects. A service that already holds a list keeps its track and
        // index; only an empty service list triggers a fetch.
        if(binder.getPlaylist().size()==0) {//没有列表的话自己加载
            loadAlbumItems();
        }else{
            // The service's current index is used directly and must lie within its list.
            playlist.addAll(binder.getPlaylist());
            int currentIndex = binder.getCurrentIndex();
            VideoItem videoItem = playlist.get(currentIndex);
            //显示对应的 被引用的列表的current item显示
            showTrackInfo(videoItem, currentIndex);
        }

        //switch按钮图标
        if(player.isPlaying()){
            setRotating(true);

            // The bar's max is the duration in ms, matching the positions updateProgress writes;
            // message 101 then starts the one-second refresh loop.
            progressBar.setMax((int) player.getDuration());
            totalTimeView.setText(TextFormatter.formatTime(player.getDuration()));
            playButton.setImageResource(R.mipmap.mini_player_stop_btn);
            handler.sendEmptyMessage(101);
        }else{
            // State 0 disables seeking and shows the play icon; every other non-playing state
            // shows the stop icon.
            if(player.mCurrentState == 0) {
                progressBar.setEnabled(false);
                playButton.setImageResource(R.mipmap.mini_player_play_btn);
            }else{ //非空闲状态
                playButton.setImageResource(R.mipmap.mini_player_stop_btn);
            }
        }
    }

    private void startAndBindService(){
        Intent intent = new Intent(context, PlayAudioService.class);
        // Starting the service before binding keeps it alive after release unbinds; release stops
        // it only when the shared float state says nothing is playing.
        intent.putExtra("from_page", "mini_player_click");
        context.startService(intent);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns true for the four handled ids and false for any other view. With an empty playlist
     * every click is swallowed and returns true.
     */
    public boolean onPlayerClick(View v) {
        int id = v.getId();
        if(playlist == null || playlist.size() == 0){
            return true;
        }

        switch (id){
            case R.id.id_mini_play_btn:
                // Before the service connects, the play button does nothing.
                if(binder==null)return true;

                // There are four cases by player state. Playing pauses; state 4 restarts; any
                // state other than 0 and -1 cancels a pending load and stops the player; states 0
                // and -1 ask the service to play the current track. The first three also keep the
                // shared float state's isPlaying flag in step.
                if(player != null){
                    if(player.isPlaying()){//播放状态立马点击
                        player.pause();

                        // Pausing keeps the cover at its current angle, so a later
                        // startOrResumeRotation continues from it.
                        rotationAnimator.pause();

                        playButton.setImageResource(R.mipmap.mini_player_play_btn);
                        handler.removeMessages(101);
                        if (TxbappApplication.getInstance().floatAudioState != null) {
                            TxbappApplication.getInstance().floatAudioState.isPlaying = false;
                        }

                    }else if(player.mCurrentState == 4){//暂停状态立刻点击开始

                        player.start();

                        startOrResumeRotation();

                        playButton.setImageResource(R.mipmap.mini_player_stop_btn);
                        handler.sendEmptyMessage(101);
                        if (TxbappApplication.getInstance().floatAudioState != null) {
                            TxbappApplication.getInstance().floatAudioState.isPlaying = true;
                        }

                    }else if(player.mCurrentState != 0 &&
                            player.mCurrentState != -1) {//播放中点击暂停

                        if (TxbappApplication.getInstance().floatAudioState != null) {
                            TxbappApplication.getInstance().floatAudioState.isPlaying = false;
                        }
                        playButton.setImageResource(R.mipmap.mini_player_play_btn);
                        handler.removeMessages(101);
                        // A pending request is cancelled and the service's loadState set to 2;
                        // stop and reset follow either way. Exceptions are printed and swallowed
                        // so the click still completes.
                        try {
                            //取消正在进行的请求并停止播放
                            if (binder.getPendingRequest() != null) {
                                binder.getPendingRequest().cancel();
                                playService.loadState = 2;
                            }

                            player.stop();
                            player.reset();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }else{//error 和 idle状态

                        playButton.setImageResource(R.mipmap.mini_player_stop_btn);
                        // State -1 is stopped and reset before replaying, while state 0 goes
                        // straight to playCurrent; the stop icon is shown before playback actually
                        // begins.
                        if(player.mCurrentState == -1) {
                            player.stop();
                            player.reset();
                        }
                        if(playService!=null) {
                            playService.playCurrent();
                        }

                    }

                }


                return true;

            case R.id.id_mini_next_btn:
                skipTrack(R.id.id_mini_next_btn);
                return true;
            case R.id.id_mini_pre_btn:
                skipTrack(R.id.id_mini_pre_btn);
                return true;
            case R.id.id_player_layout:
                openPlayerActivity();
                return true;
        }
        return false;
    }

    //点击 打开activity
    public void openPlayerActivity() {
        if (binder == null) {
            return;
        }

        // playService is assigned together with binder, so the null check above covers it. The
        // service player is paused (or stopped while it loads) before the full player page takes
        // over and resumes it.
        playService.pauseOrStop();
        playButton.setImageResource(R.mipmap.mini_player_play_btn);

        Intent intent = new Intent(context, PlayAudioActivity.class);
        intent.putExtra("currentIndex", binder.getCurrentIndex());
        intent.putExtra("album_name", binder.getTitle());
        intent.putExtra("from_page", "mini_player_click");
        // Request code 133 is the case onActivityResult handles by taking back the returned
        // playlist and resyncing.
        fragment.startActivityForResult(intent, 133);

        // Rotation and progress ticks stop here; syncPlaybackState restarts them when the page
        // returns.
        stopRotationAndMessages();
    }

    /**
     * Only the previous button selects playPrevious, and any other id plays the next track;
     * nothing happens before the service connects.
     */
    private void skipTrack(int buttonId){
        boolean skipPrevious = false;
        if (buttonId == R.id.id_mini_pre_btn) {
            skipPrevious = true;
        }
        if(binder == null){
            return ;
        }
        if (skipPrevious) {
            playService.playPrevious();
        } else {
            playService.playNext();

        }


    }



    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Seeking happens once, when the touch ends; the progress value is in ms because the max
        // is set to the duration. Exceptions, including a null binder before connection, are
        // swallowed.
        public void onStopTrackingTouch(SeekBar seekBar) {
            try{
                if(binder.getPlayer() != null) {
                    binder.getPlayer().seekTo(seekBar.getProgress());
                }
            }catch(Exception ex){}

        }
    };


    /**
     * 播放出错时重置播放按钮并停止进度更新
     */
    @Override
    public boolean onPlaybackError() {
        // Only the icon and the tick loop are reset; the rotation keeps its current state.
        playButton.setImageResource(R.mipmap.mini_player_play_btn);
        handler.removeMessages(101);
        return false;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

        // Playback starts for either value of isLoading; the flag only decides whether
        // updateProgress starts the one-second loop.
        player.start();

        long totalTime = player.getDuration(); //总时间毫秒数
        if(progressBar != null) {
            progressBar.setMax((int) totalTime);
            totalTimeView.setText(TextFormatter.formatTime(totalTime));
        }

        setControlsEnabled(true);
        setRotating(true);
        if(isLoading) {
            updateProgress();
        }

        // The host activity must be a BabyActivity. While it is paused, the current track's image
        // URL is broadcast under the action audio_play_change_action.
        if(((BabyActivity)(fragment.getActivity())).isOnPause){
            Intent intent = new Intent();
            intent.setAction("audio_play_change_action");
            intent.putExtra("audio_play_change_imageurl", binder.getPlaylist().get(binder.getCurrentIndex()).getImage());
            context.sendBroadcast(intent);
        }


    }

    /**
     * 切换曲目：更新显示，停止旋转和进度更新
     */
    @Override
    public void onItemChanged(int index, VideoItem videoItem) {
        // onTrackChanged runs first, disabling the controls and showing the play icon; rotation
        // then ends and the tick loop stops until onLoadingChanged restarts them.
        onTrackChanged(index, videoItem);
        setRotating(false);
        handler.removeMessages(101);
    }

    private void onTrackChanged(int index, VideoItem videoItem){
        //只有自动播放才更新
        if(binder.isAutoPlay()){
            // Only auto-play persists the index that loadAlbumItems restores later, and it relies
            // on a saved album being present.
            AudioPlayAlbum audioPlayAlbum = AppPrefs.getInstance().getAudioPlayAlbum(context);
            audioPlayAlbum.setCurrentIndex(index);
            AppPrefs.getInstance().setAudioPlayAlbum(context, audioPlayAlbum);
        }

        //更新当前item
        showTrackInfo(videoItem, index);

        //更新当前index列表index
        binder.setCurrentIndex(index);
        //prepare完成之前disable各种btn
        setControlsEnabled(false);
    }


    /**
     * 根据播放器状态更新按钮和进度条
     */
    @Override
    public void onPlayStateChanged(int playerState) {
        // States 3 and 2 only swap the icon, to stop and play respectively. State 1 re-enables the
        // controls and sets the bar's max and the total time from the duration. Other values are
        // ignored.
        switch (playerState) {
            case 3:
                playButton.setImageResource(R.mipmap.mini_player_stop_btn);
                break;
            case 2:
                playButton.setImageResource(R.mipmap.mini_player_play_btn);
                break;
            case 1:
                setControlsEnabled(true);

                long totalTimeActual = player.getDuration();
                if(progressBar != null) {
                    progressBar.setMax((int) totalTimeActual);
                    totalTimeView.setText(TextFormatter.formatTime(totalTimeActual));
                }
                break;
        }
    }

    private void showTrackInfo(VideoItem videoItem, int index) {
        // For example, index 2 with the name "Rain" shows as "3.Rain".
        titleView.setText(((index + 1) + ".") + videoItem.getName()); //文字说明从1开始
        // The same image goes to the rotating cover and to the second child of the host's floating
        // player layout. It is loaded through Glide or xUtils depending on the application-wide
        // useGlide flag, and Glide failures are logged and swallowed.
        if(TxbappApplication.getInstance().useGlide) {
            try {
                Glide.with(context).
                        load(videoItem.getImage())
                        .placeholder(R.mipmap.audio_default)
                        .centerCrop()
                        .into(circleImage);
                Glide.with(context).
                        load(videoItem.getImage())
                        .placeholder(R.mipmap.audio_default)
                        .centerCrop()
                        .into(((ImageView) (((BabyActivity) (fragment.getActivity())).miniPlayerFloatLyout.getChildAt(1))));
            }catch(Exception ex){
                ex.printStackTrace();
                Log.e("fuck BabyFragmentPlayer","image load fail.....");
            }
        }else {
            x.image().bind(circleImage, videoItem.getImage(), ((BabyActivity) (fragment.getActivity())).imageOptions);
            x.image().bind((ImageView) ((BabyActivity) (fragment.getActivity())).miniPlayerFloatLyout.getChildAt(1),
                    videoItem.getImage(), ((BabyActivity) (fragment.getActivity())).imageOptions);
        }
    }



    /** 停止旋转并移除进度消息 */
    private void stopRotationAndMessages() {

        setRotating(false);
        handler.removeMessages(101);
    }


    /**
     * 从播放页返回后同步播放状态
     */
    private void syncPlaybackState() {
        // Nothing happens before the service connects. When the player is not playing and the
        // float state also says not playing, the cover pauses at its angle and the bar shows the
        // current position. If the float state is missing or says playing, the views are left as
        // they are.
        if(player != null) {
            boolean playing = player.isPlaying();
            if (playing) {
                setRotating(true);

                handler.removeMessages(101);//主要是handler启动的循环
                // Removing first keeps exactly one pending tick, so a loop that is already running
                // is not doubled.
                handler.sendEmptyMessage(101);
                playButton.setImageResource(R.mipmap.mini_player_stop_btn);

            }else{
                if(TxbappApplication.getInstance().floatAudioState != null && !TxbappApplication.getInstance().floatAudioState.isPlaying){
                    handler.removeMessages(101);
                    rotationAnimator.pause();

                    playButton.setImageResource(R.mipmap.mini_player_play_btn);
                    long currentTime = player.getCurrentPosition();
                    if(progressBar != null) {
                        progressBar.setProgress((int) currentTime);
                    }
                    if (currentTime >= 0) {
                        if (currentTimeView != null && totalTimeView != null) {
                            currentTimeView.setText(TextFormatter.formatTime(currentTime));
                        }
                    }
                }

            }
        }
    }


    /**
     * Clears both progress layers and stops the loop without touching the icon or the rotation.
     */
    private void resetProgress() {
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        handler.removeMessages(101);
    }

    /**
     * Each tick writes the position in ms to the bar and the time label, then posts message 101
     * again after 1000 ms. The loop runs until something removes message 101 or release nulls the
     * handler.
     */
    private void updateProgress() {
        if(player==null)return;

        long currentTime = player.getCurrentPosition();//播放引擎的时间是毫秒数
        if(progressBar != null) {
            progressBar.setProgress((int) currentTime);
        }
        // A negative position still reaches the bar but is not written to the label, and the label
        // is written only when both time views are bound.
        if (currentTime >= 0) {
            if (currentTimeView != null && totalTimeView != null) {
                currentTimeView.setText(TextFormatter.formatTime(currentTime));
            }
        }

        if (handler != null) {
            handler.sendEmptyMessageDelayed(101, 1000L);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                updateProgress();
                break;

        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // this plain Handler.
        return false;
    }

    /**
     * Disabling also zeroes both progress layers and shows the play icon; enabling shows the stop
     * icon.
     */
    private void setControlsEnabled(boolean enabled) {
        playButton.setEnabled(enabled);
        progressBar.setEnabled(enabled);
        if (!enabled) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
            playButton.setImageResource(R.mipmap.mini_player_play_btn);
        }else{
            playButton.setImageResource(R.mipmap.mini_player_stop_btn);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Request 133 may return a replacement playlist, while
        // 135 only resyncs the views.
        if (resultCode == BabyActivity.RESULT_OK) {
            switch (requestCode) {
                case 133:
                    if (data != null) {
                        // A null or empty returned list keeps the current playlist.
                        List<VideoItem> list = (ArrayList<VideoItem>) data.getSerializableExtra("videoItemList");
                        //播放页返回的列表不为空时更新当前列表
                        if (list != null && list.size() > 0) {
                            playlist.clear();
                            playlist.addAll(list);
                        }
                    }
                    syncPlaybackState();

                    break;
                case 135:
                    syncPlaybackState();
                    break;
            }
        }
    }

    /**
     * Ends the link to the service. It detaches the callback, unbinds and clears the handler,
     * after which updateProgress no longer reposts ticks.
     */
    public void release() {
        if (binder != null) {
            binder.setCallback(null);
        }

        context.unbindService(serviceConnection);

        // The service was also started, so unbinding alone leaves it running; it is stopped only
        // when a float state exists and says not playing.
        if (TxbappApplication.getInstance().floatAudioState != null) {
            if (!TxbappApplication.getInstance().floatAudioState.isPlaying) {
                Intent intent = new Intent(context, PlayAudioService.class);
                context.stopService(intent);
            }
        }

        // Removes the pending tick along with anything else queued.
        handler.removeCallbacksAndMessages(null);
        handler = null;

    }

    /** 判断是否正在播放 */
    public boolean isPlaying() {
        // 判断播放状态
        return player != null && player.isPlaying();
    }


    //保存离开当前播放器的状态，更新图片
    public void saveFloatState(){
        // Stores the current track's image, and whether audio counts as playing, in the
        // application-wide float state, creating that state on first use. Nothing is stored before
        // the service connects or when the index is past the end of the list.
        if(player!=null && binder!=null){
            VideoItem videoItem = null;
            if(binder != null && binder.getCurrentIndex() < binder.getPlaylist().size()){
                videoItem = binder.getPlaylist().get(binder.getCurrentIndex());
            }
            if(videoItem != null){
                if(TxbappApplication.getInstance().floatAudioState == null){
                    TxbappApplication.getInstance().floatAudioState = new FloatAudioPlayState(false, videoItem.getImage());
                }else{
                    TxbappApplication.getInstance().floatAudioState.imageUrl = videoItem.getImage();
                }

                // States 4 and -1 count as not playing; state 0 counts as playing only while the
                // service's loadState is 1; any other state counts as playing.
                if(player.mCurrentState == 4 ||
                        player.mCurrentState == -1) {
                    TxbappApplication.getInstance().floatAudioState.isPlaying = false;

                }else if(player.mCurrentState == 0) {
                    if(playService.loadState == 1){
                        TxbappApplication.getInstance().floatAudioState.isPlaying = true;
                    }else {
                        TxbappApplication.getInstance().floatAudioState.isPlaying = false;

                    }
                }else{
                    TxbappApplication.getInstance().floatAudioState.isPlaying = true;
                }
            }

        }

    }


}
