/*
 * Spaces RecyclerView items vertically: getItemOffsets gives each item a bottom offset equal to
 * the size passed to the constructor, in pixels, and zero on the other three sides.
 */
package com.torterex.android.views.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds a fixed spacing below each item of a {@link RecyclerView}.
 */
public class SimpleItemDecoration extends RecyclerView.ItemDecoration {

    private int size;

    public SimpleItemDecoration(int size) {
        this.size = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = size;
        outRect.top = 0;
        outRect.left = 0;
        outRect.right = 0;
    }
}
