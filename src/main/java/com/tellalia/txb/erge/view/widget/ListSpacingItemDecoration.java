/*
 * Gives every RecyclerView item spacing on its left, right and bottom, and adds top spacing only
 * to the item at adapter position 0. Items are therefore separated by exactly one spacing, with
 * the same margin above the first item.
 */
package com.tellalia.txb.erge.view.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ListSpacingItemDecoration extends RecyclerView.ItemDecoration{

    int spacing;

    @Override
    public void getItemOffsets( Rect outRect,  View view,  RecyclerView parent,  RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom =  spacing;

        if (parent.getChildAdapterPosition(view) == 0){
            outRect.top = spacing;
        }

    }

    public ListSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }
}
