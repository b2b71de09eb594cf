/*
 * Subclasses the Unity player so the host activity's load style decides the splash mode and where
 * the rendering SurfaceView sits among sibling views. getLoadStyle casts the player's context to
 * UnityPlayerActivity, so the player must be built with such an activity, as
 * UnityPlayerActivity.onCreate does.
 */
package com.miridor.view.activity.unity;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

// 根据加载样式控制启动画面和SurfaceView层级的UnityPlayer
public class CustomUnityPlayer extends UnityPlayer {
    private SurfaceView surfaceView;

    public CustomUnityPlayer(Context context) {
        super(context);
    }

    @Override
    protected void kill() {
        super.kill();
    }

    @Override
    public boolean addViewToPlayer(View view, boolean trueColor8888) {
        return super.addViewToPlayer(view, trueColor8888);
    }

    @Override
    public void addView(View view) {
        // Every SurfaceView added is kept off the top layer and remembered for reorderSurface; a
        // later SurfaceView replaces the stored reference.
        if (view instanceof SurfaceView) {
            SurfaceView sv = (SurfaceView) view;
            sv.setZOrderOnTop(false);
            this.surfaceView = sv;
        }
        super.addView(view);
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    private int getLoadStyle() {
        // Throws ClassCastException if the player was created with any other context.
        UnityPlayerActivity activity = (UnityPlayerActivity) getContext();
        return activity.loadStyle;
    }

    public void reorderSurface() {
        // Only for load style 0: re-adding the player at index 0 puts it beneath the other
        // children of its parent, which must be a FrameLayout or the cast fails.
        if (surfaceView != null && getLoadStyle() == 0) {
            FrameLayout parent = (FrameLayout) this.getParent();
            parent.removeView(this);
            surfaceView.setZOrderMediaOverlay(false);
            surfaceView.setZOrderOnTop(false);
            parent.addView(this, 0);
        }
    }

    @Override
    protected int getSplashMode() {
        // Load style 0 maps to splash mode 2; any other style maps to 0.
        return getLoadStyle() == 0 ? 2 : 0;
    }

    public boolean getSplashEnable() {
        return getLoadStyle() == 0;
    }
}
