/*
 * Clips an AppCompatImageView to a rounded rectangle or a circle. After the image is drawn, a
 * shape is painted with a DST_IN paint, which keeps only the pixels under the shape. XML
 * attributes supply the shape type, the corner radius and which corners to round. onLayout builds
 * the RoundRectShape and sizes it to the view, and onDraw draws the image and then masks it,
 * restoring the canvas afterwards. A shapeType other than 1 or 2 leaves the image unmasked.
 */
package com.tellalia.txb.erge.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zendevio.erge.R;

import java.util.Arrays;

public class ShapedImageView extends AppCompatImageView {

  private static final int SHAPE_ROUND_RECT = 1;
  private static final int SHAPE_CIRCLE = 2;

  /**
   * Values come from the styleable shapeType attribute; 0, the default, draws no mask.
   */
  private int shapeType = 0;

  private float cornerRadius = 0f;
  private boolean roundTopLeft;
  private boolean roundTopRight;
  private boolean roundBottomLeft;
  private boolean roundBottomRight;

  private Shape shape;

  private Paint paint;

  public ShapedImageView( Context context) {
    super(context);
    initAttributes( null);
  }

  public ShapedImageView( Context context,  AttributeSet attrs) {
    super(context, attrs);
    initAttributes(attrs);
  }

  public ShapedImageView( Context context,  AttributeSet attrs,
                          int defStyle) {
    super(context, attrs, defStyle);
    initAttributes(attrs);
  }

  private void initAttributes( AttributeSet attrs) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // DST_IN clears pixels in whatever it is composited onto, so the view is given its own
      // layer, limiting the cut to this view's image.
      setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    if (attrs != null) {
      final TypedArray array = getContext().obtainStyledAttributes(attrs,
          R.styleable.ShapedImageView);

      shapeType = array.getInt(R.styleable.ShapedImageView_shapeType, 0);
      cornerRadius = array.getDimension(R.styleable.ShapedImageView_roundRadius, 0f);
      roundTopLeft = array.getBoolean(R.styleable.ShapedImageView_leftTop, false);
      roundTopRight = array.getBoolean(R.styleable.ShapedImageView_rightTop, false);
      roundBottomLeft = array.getBoolean(R.styleable.ShapedImageView_leftBottom, false);
      roundBottomRight = array.getBoolean(R.styleable.ShapedImageView_rightBottom, false);

      array.recycle();
    }

    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);
    paint.setColor(Color.BLACK);
    // With DST_IN, destination pixels survive only where the black shape is drawn, and everything
    // outside the shape turns transparent.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right,
                          int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Shape work runs only when the bounds change, so a layout pass with the same size reuses the
    // existing shape.
    if (changed) {
      switch (shapeType) {
        case SHAPE_CIRCLE:
          // Half the shorter side, so a 200x120 view gets a 60px radius and the rounded rectangle
          // becomes a circle or pill.
          cornerRadius = Math.min(getWidth(), getHeight()) / 2f;
          break;
      }
      // The shape is built once, with the radius from the first changed layout, and later size
      // changes only resize it; a circle's is rebuilt, as its radius follows the size.
      if (shape == null || shapeType == SHAPE_CIRCLE) {
        float[] radii = new float[8];
        // Radii go in x/y pairs in the order top-left, top-right, bottom-right, bottom-left;
        // radius 12 with only roundTopLeft gives {12,12,0,0,0,0,0,0}. With no corner flag set, all
        // four corners are rounded.
        if (roundTopLeft || roundTopRight || roundBottomLeft || roundBottomRight) {
          radii[0] = radii[1] = roundTopLeft ? cornerRadius : 0;
          radii[2] = radii[3] = roundTopRight ? cornerRadius : 0;
          radii[4] = radii[5] = roundBottomRight ? cornerRadius : 0;
          radii[6] = radii[7] = roundBottomLeft ? cornerRadius : 0;
        } else {
          Arrays.fill(radii, cornerRadius);
        }
        shape = new RoundRectShape(radii, null, null);
      }
      shape.resize(getWidth(), getHeight());
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Restoring to the count taken before save undoes any save the superclass leaves unbalanced as
    // well as this one.
    int saveCount = canvas.getSaveCount();
    canvas.save();
    super.onDraw(canvas);
    switch (shapeType) {
      case SHAPE_ROUND_RECT:
      case SHAPE_CIRCLE:
        if (shape != null) {
          // Drawn after super.onDraw so the mask composites onto the image already in the layer.
          shape.draw(canvas, paint);
        }
        break;
    }
    canvas.restoreToCount(saveCount);
  }
}
