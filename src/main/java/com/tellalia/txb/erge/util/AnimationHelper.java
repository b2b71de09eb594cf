/*
 * Plays a frame animation that is set as a view's background. bindView stores the view and its
 * AnimationDrawable, startAnimation shows the view and starts the frames, and stopAnimation stops
 * them and hides the view. bindView must be called first, or both calls find null fields and do
 * nothing.
 */
package com.tellalia.txb.erge.util;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

public class AnimationHelper {
    private View view;
    private AnimationDrawable animationDrawable;

    public void bindView(View view) {
        this.view = view;
        // The cast throws ClassCastException if the background is some other drawable type. A null
        // background leaves the field null, so start and stop then only change visibility.
        animationDrawable = (AnimationDrawable) this.view.getBackground();
    }

    public void startAnimation() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        if (animationDrawable == null)
            return;
        if (!animationDrawable.isRunning()) {
            animationDrawable.start();
        }
    }

    public void stopAnimation() {
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
