/*
 * Draws a gray track across the whole view with a white fill from the left edge. setMax and
 * setProgress only store their value and call invalidate, and onDraw derives the fill width from
 * both values on each redraw.
 */
package com.tellalia.txb.erge.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat horizontal bar showing progress of max, as the player's brightness, volume and seek
 * panels draw it.
 */
public class DisplayProgressBar extends View {

    private final Paint paint = new Paint();
    private int max = 100;
    private int progress;

    public DisplayProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.GRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.WHITE);
        // The fill width is width·min(progress, max)/max. With a width of 200 and max 100,
        // progress 30 gives 60, and progress 150 is capped to a full 200. A max of 0 or less draws
        // no fill, which avoids dividing by zero.
        canvas.drawRect(0, 0, max <= 0 ? 0 : getWidth() * Math.min(progress, max) / (float) max, getHeight(), paint);
    }
}
