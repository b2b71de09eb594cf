/*
 * Draws a horizontal progress bar as a filled rectangle sized to a percentage of the padded
 * content width, with a blurred circle at its leading edge. setProgress animates the drawn value
 * from where it is toward the target over 300 ms and redraws on every frame. Once a drawn value
 * reaches 100, onDraw schedules a fade to transparent and resets progress to 0, and the next draw
 * brings opacity back to full.
 */
package com.tellalia.pinying.moreapp;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

public class ProgressView extends View
{
    int defaultColor = 0xFFFF4081;
    Paint fillPaint=null;
    Paint glowPaint=null;
    int progress = 0;
    int targetProgress = 0;
    boolean resetPending = false;
	int contentWidth=0;
	int contentHeight=0;
    ValueAnimator animator;

	public ProgressView(Context context)
	{
		this(context,null);
	}

	public ProgressView(Context context, AttributeSet attrs)
	{
		this(context, attrs,-1);
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		// BlurMaskFilter does not work under hardware acceleration, so the view is drawn on a
		// software layer.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        fillPaint = new Paint();
        fillPaint.setColor(defaultColor);
        glowPaint = new Paint();
        glowPaint.setColor(defaultColor);
        // SOLID blur keeps the circle opaque and adds a 10 px glow outside its edge.
        glowPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.SOLID));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Horizontal padding is taken off the width, but the height is used in full.
		contentWidth = getMeasuredWidth()-getPaddingLeft()-getPaddingRight();
		contentHeight = getMeasuredHeight();
	}

	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
        // resetPending is set by the delayed reset, so the first draw after a fade makes the view
        // visible again.
        if(progress<=100 && resetPending){
            resetPending = false;
            setAlpha(1);
        }
        // The bar's right edge is contentWidth * progress / 100; for example, a width of 400 at
        // progress 25 gives 100 px.
        canvas.drawRect(0,0,(float)(contentWidth*(progress/100.0)),contentHeight,fillPaint);
	    // The circle's centre sits half a height behind the bar's end, and its radius is the full
	    // height.
	    canvas.drawCircle((float)(contentWidth * (progress / 100.0)) - contentHeight / 2, contentHeight / 2, contentHeight, glowPaint);
		if(progress >=100){
            fadeOutAndReset();
        }
	}

    private void fadeOutAndReset(){
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fade starts 100 ms after a draw at 100 or more, and progress drops to 0 in
                // the same step.
                ViewCompat.animate(ProgressView.this).alpha(0);
                resetPending=true;
                progress=0;
            }
        }, 100);
    }

		public int getDefaultColor()
		{
			return defaultColor;
		}

		public void setDefaultColor(int defaultColor)
		{
			this.defaultColor = defaultColor;
		}

	public void setProgress(int newProgress)
	{
        this.targetProgress = newProgress;
        // Cancels the running animation first, so two animators never write progress at once.
        if(animator!=null&&animator.isRunning())
            animator.cancel();
        // Starting from the currently drawn value keeps changes smooth: at 40 on the way to 80,
        // setProgress(60) animates from 40 to 60.
        animator = ValueAnimator.ofInt(progress, targetProgress);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                progress = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }
}
