// Stand-in for the KSY media player's video view (a native player and renderer, not rebuilt): it hands playback to android.media.MediaPlayer.
package com.ksyun.media.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Drives an android.media.MediaPlayer from this view: the surface texture becomes the player's
 * output, and the player's callbacks reach the listeners set here with this view as the player.
 * The prepared flag and mCurrentState gate the controls, so start and seekTo do nothing, and
 * getDuration and getCurrentPosition give 0, until preparation ends; prepareAsync then starts
 * playback by itself unless shouldAutoPlay(false) was called.
 */
public class KSYTextureView extends TextureView implements IMediaPlayer, TextureView.SurfaceTextureListener {

    /** -1 error, 0 idle, 1 preparing (also while the prepared listener runs), 2 prepared, 3 playing, 4 paused, 5 completed. */
    public int mCurrentState;

    private final MediaPlayer player = new MediaPlayer();
    private boolean prepared;
    private boolean autoPlay = true;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnBufferingUpdateListener bufferingUpdateListener;

    public KSYTextureView(Context context) {
        this(context, null);
    }

    public KSYTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (preparedListener != null) {
                preparedListener.onPrepared(this);
            }
            if (mCurrentState == 1) {
                mCurrentState = 2;
                if (autoPlay) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(mp -> {
            mCurrentState = 5;
            if (completionListener != null) {
                completionListener.onCompletion(this);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            mCurrentState = -1;
            prepared = false;
            if (errorListener != null) {
                errorListener.onError(this, what, extra);
            }
            return true;
        });
        player.setOnInfoListener((mp, what, extra) -> infoListener != null && infoListener.onInfo(this, what, extra));
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (bufferingUpdateListener != null) {
                bufferingUpdateListener.onBufferingUpdate(this, percent);
            }
        });
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void shouldAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void prepareAsync() {
        prepared = false;
        mCurrentState = 1;
        player.prepareAsync();
    }

    public void reload(String path, boolean flush) {
        reset();
        try {
            setDataSource(path);
            prepareAsync();
        } catch (IOException e) {
            mCurrentState = -1;
        }
    }

    public void start() {
        if (prepared) {
            player.start();
            mCurrentState = 3;
        }
    }

    public void pause() {
        if (mCurrentState == 3) {
            player.pause();
            mCurrentState = 4;
        }
    }

    public void stop() {
        if (mCurrentState > 0) {
            player.stop();
        }
        prepared = false;
        mCurrentState = 0;
    }

    public void reset() {
        player.reset();
        prepared = false;
        mCurrentState = 0;
    }

    public void release() {
        player.release();
        prepared = false;
        mCurrentState = 0;
    }

    public void seekTo(long position) {
        if (prepared) {
            player.seekTo((int) position);
        }
    }

    public boolean isPlaying() {
        return mCurrentState == 3;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public boolean isLooping() {
        return player.isLooping();
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    /** The stand-in keeps the view's own scaling and lets MediaPlayer choose its decoder. */
    public void setVideoScalingMode(int mode) {
    }

    public void setDecodeMode(KSYMediaPlayer.KSYDecodeMode mode) {
    }

    public void runInForeground() {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        player.setSurface(new Surface(texture));
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        player.setSurface(null);
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
