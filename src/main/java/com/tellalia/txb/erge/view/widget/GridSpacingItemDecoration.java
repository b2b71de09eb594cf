/*
 * Spaces the cells of a grid-style RecyclerView by filling each item's offset rectangle from its
 * column, which is its adapter position modulo spanCount, so horizontal gaps come out equal across
 * a row. With includeEdge the outer left, right, top and bottom edges also get the full spacing;
 * without it only the inner gaps do.
 */
package com.tellalia.txb.erge.view.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration  extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge){
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets( Rect outRect, View view, RecyclerView parent,  RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        if (includeEdge){
            // Spreads spacing so each inner gap and each outer edge equals spacing: with spanCount
            // 3 and spacing 30, columns 0, 1 and 2 get left/right 30/10, 20/20 and 10/30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            // Only the first row gets a top offset; every item gets a bottom one, so rows are
            // separated by exactly one spacing.
            if(position < spanCount){
                outRect.top = spacing;
            }

            outRect.bottom = spacing;
        } else {
            // Outer edges stay at zero: with spanCount 3 and spacing 30, left/right are 0/20,
            // 10/10 and 20/0, so every inner gap is still 30.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;

            // Rows after the first get a top offset, so nothing sits above the first row or below
            // the last.
            if(position >= spanCount){
                outRect.top = spacing;
            }
        }
    }
}
