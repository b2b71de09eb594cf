/*
 * Turns a SeekBar vertical by measuring and sizing it with width and height swapped, then rotating
 * the canvas so the horizontal track is drawn upright. Touch input is mapped from the vertical Y
 * coordinate, so the bottom of the bar is 0 and the top is max. Each touch step re-applies the
 * swapped size through onSizeChanged.
 */
package com.tellalia.txb.erge.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.zendevio.erge.AppConstants;

public class VerticalSeekBar extends AppCompatSeekBar {

	public VerticalSeekBar(Context context) {
		super(context);
	}
	
	public VerticalSeekBar(Context context, AttributeSet set) {
		super(context, set);
	}

	public VerticalSeekBar(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int width ;
		// For channel 13 the size handed to the superclass is reduced by 28px before the swap.
		if (Integer.parseInt(AppConstants.CHANNEL_ID) == 13){
			width = w -28;
		}else{
			width = w;
		}
		// Passes the sizes swapped so the superclass lays out its track along the view's height.
		super.onSizeChanged(h, width, oldh, oldw);


	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures with the specs exchanged and then swaps the result, so the superclass's
		// horizontal measurement becomes this view's vertical size.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		// Rotating by -90 degrees turns the superclass's left-to-right track into bottom-to-top,
		// and translating by -height brings the rotated drawing back inside the view's bounds.
		c.rotate(-90);
		c.translate(-getHeight(), 0);

		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Inverts Y so the top means max: with max 100 and height 400, a touch at y 100
				// gives 100 - 25 = 75.
				setProgress(getMax()- (int) (getMax() * event.getY() / getHeight()));
				// Re-runs the swapped size pass with the current width and height after each
				// progress change.
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				break;
			case MotionEvent.ACTION_UP:
				setProgress(getMax()- (int) (getMax() * event.getY() / getHeight()));
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				break;
			case MotionEvent.ACTION_MOVE:
				setProgress(getMax()- (int) (getMax() * event.getY() / getHeight()));
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				break;
		}
		// Consumes every event while enabled, including actions the switch does not handle, so
		// parent views never receive this gesture.
		return true;
	}
	
}
