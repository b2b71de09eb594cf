/*
 * Holds one process-wide texture view for playback, reached through a lazily created single
 * instance. init must run before getKSYTextureView returns a view; calling init again releases the
 * old view first, and destroy releases and clears it, after which the getter returns null until
 * the next init.
 */
package com.tellalia.txb.erge.model;

import android.content.Context;

import com.ksyun.media.player.KSYTextureView;

public class FloatingPlayer {
    private static FloatingPlayer _instance;

    private KSYTextureView mKsyTextureView;

    private FloatingPlayer(){
    }
    public static FloatingPlayer getInstance(){
        if (_instance == null){
            // The second null check, done under the class lock, stops two threads from each
            // creating an instance.
            synchronized(FloatingPlayer.class){
                if (_instance==null){
                    _instance = new FloatingPlayer();
                }
            }
        }
        return _instance;
    }
    public void init(Context context){
        if(mKsyTextureView != null){
            mKsyTextureView.release();
            mKsyTextureView = null;
        }
        mKsyTextureView = new KSYTextureView(context);
    }

    public KSYTextureView getKSYTextureView(){
        return mKsyTextureView;
    }

    public void destroy(){
        if(mKsyTextureView != null) {
            mKsyTextureView.release();
        }
        mKsyTextureView = null;
    }
}
