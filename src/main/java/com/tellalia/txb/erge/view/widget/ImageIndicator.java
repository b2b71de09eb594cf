/*
 * Draws a bitmap indicator under the tabs of a TabLayout by reading the layout's internal tab
 * strip through reflection and placing the bitmap from the selected tab's bounds.
 * setupWithTabLayout must come first: it stores the TabLayout, finds the strip and mirrors the tab
 * row's scroll onto this view. After that, pager callbacks forwarded to onPageScrolled update the
 * selected position and offset, updateIndicator interpolates bounds between neighbouring tabs, and
 * setIndicatorBounds requests a redraw only when those bounds change. The strip's children can
 * also receive click listeners through setTabStripOnClickListener.
 */
package com.tellalia.txb.erge.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.google.android.material.tabs.TabLayout;
import com.zendevio.erge.R;
import com.tellalia.txb.erge.util.AndroidUtils;

import java.lang.reflect.Field;

public class ImageIndicator extends View{

    private Bitmap indicatorBitmap;

    /**
     * Both bounds start at -1, which onDraw treats as having nothing to draw until a tab with a
     * measured width is found.
     */
    private float indicatorLeft = -1;
    private int indicatorRight = -1;

    LinearLayout tabStrip;

    int selectedPosition = -1;
    float positionOffset;

    TabLayout tabLayout;

    private int indicatorPadding = 0;
    private int indicatorInset = 0;

    private Paint paint;

    public ImageIndicator(Context context) {
        super(context);
        indicatorBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.tab_item_bg);
        paint = new Paint();
        indicatorInset = AndroidUtils.dpToPx(context, 20.0F);
    }

    public ImageIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        indicatorBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.tab_item_bg);
        paint = new Paint();
        indicatorInset = AndroidUtils.dpToPx(context, 20.0F);
    }

    public ImageIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        indicatorBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.tab_item_bg);
        paint = new Paint();
        indicatorInset = AndroidUtils.dpToPx(context, 20.0F);
    }

    /**
     * Expects the pager's scroll callback: position is the page on the left and positionOffset
     * runs from 0 to 1 towards the next page.
     */
    public void onPageScrolled(int position, float positionOffset) {
        indicatorPadding = 0 ;
        this.selectedPosition = position;
        this.positionOffset = positionOffset;
        updateIndicator();
    }


    public void setupWithTabLayout(final TabLayout tabLayout){
        this.tabLayout = tabLayout;
        if (tabStrip == null) {
            tabStrip = getTabStrip();
        }
        // The indicator uses the strip's coordinates, so this view scrolls along with the tab row
        // to keep the bitmap under the tab it belongs to.
        tabLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                scrollTo(tabLayout.getScrollX(), tabLayout.getScrollY());
            }
        });

    }

    /**
     * Binds only the tab views present when called; position is the child index in the strip, and
     * nothing happens if no strip was found.
     */
    public void setTabStripOnClickListener(final OnTabClickListener listener){

        if (tabStrip != null){
            for (int i = 0; i < tabStrip.getChildCount(); i++){
                final int position = i;

                View view = tabStrip.getChildAt(i);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onTabClick(position, view);
                    }
                });
            }
        }

    }

    private void updateIndicator(){

        if (tabStrip == null){
            return;
        }

        // getChildAt returns null for an out-of-range index, including the initial -1, which leads
        // to the hidden branch below.
        View selectedTitle = tabStrip.getChildAt(selectedPosition);

        int left, right;

        if (selectedTitle != null && selectedTitle.getWidth() > 0){

            left = selectedTitle.getLeft();
            right = selectedTitle.getRight();

            // Blends each edge towards the next tab: offset 0.25 between tab bounds 0–100 and
            // 100–220 gives left 25 and right 130.
            if (positionOffset > 0f && selectedPosition < tabStrip.getChildCount() - 1) {
                // Draw the selection partway between the tabs
                View nextTitle = tabStrip.getChildAt(selectedPosition + 1);
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            // Centres the bitmap on the selected tab's own width, not the blended one: a 100px tab
            // with a 60px bitmap gives 20px padding.
            indicatorPadding = ( selectedTitle.getWidth() - indicatorBitmap.getWidth() ) / 2;

        } else {
            indicatorPadding = 0 ;
            left = -1;
            right = -1;
        }

        setIndicatorBounds(left, right);
    }

    /**
     * Skips identical bounds so steady scroll callbacks do not queue redundant redraws.
     */
    void setIndicatorBounds(int left, int right){

        if (left == indicatorLeft && right == indicatorRight){
            return;
        }

        indicatorLeft = left;
        indicatorRight = right;

        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Also covers the -1/-1 bounds set when no tab is measured yet.
        if (indicatorLeft < 0 || indicatorRight <= indicatorLeft) {
            // Not initialized
            return;
        }

        // Only the left edge is used; the bitmap is drawn at its natural size at the top of this
        // view.
        canvas.drawBitmap(indicatorBitmap,indicatorLeft + indicatorPadding ,0 , paint );

    }

    /**
     * Tries one field name and then the other, and reads the strip from the stored tabLayout, so
     * it needs setupWithTabLayout to have set that layout. A failed read is caught and the
     * previous tabStrip value is kept.
     */
    public LinearLayout getTabStrip(){
        Field mTabStrip;
        // The fields are declared by TabLayout itself, not by a subclass.
        Class clazz = TabLayout.class;

        // Look up TabLayout's internal tab strip by reflection
        try {
            mTabStrip = clazz.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            mTabStrip = null;
        }
        if (mTabStrip == null){
            try {
                mTabStrip = clazz.getDeclaredField("slidingTabIndicator");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

        // With neither field the strip stays unknown, as setTabStripOnClickListener and
        // updateIndicator allow.
        if (mTabStrip == null) {
            return tabStrip;
        }
        mTabStrip.setAccessible(true);
        try {
            tabStrip = (LinearLayout)mTabStrip.get(tabLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tabStrip;
    }

    /**
     * Finds the strip lazily on first use and returns the cached one after that.
     */
    public LinearLayout getTabView(){
        if (tabStrip == null){
            tabStrip = getTabStrip();
        }

        return tabStrip;
    }

    public interface OnTabClickListener{
        void onTabClick(int position, View view);
    }
}
