/*
 * An AppCompatImageView that drops its drawable when it is detached from the window.
 */
package com.tellalia.txb.erge.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RecyclerImageView extends AppCompatImageView {

  public RecyclerImageView( Context context) {
    super(context);
  }

  public RecyclerImageView(Context context,  AttributeSet attrs) {
    super(context, attrs);
  }

  public RecyclerImageView(Context context,  AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Clearing after the superclass detach releases the view's reference to the image while it is
   * off screen; whoever reattaches it must set the image again.
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    setImageDrawable(null);
  }

}
