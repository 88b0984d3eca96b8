/*
 * Makes a RecyclerView wrap its content. onMeasure asks the recycler for every item, measures each
 * one through measureItem with its margins and decorations, and adds the sizes along the scroll
 * axis while keeping the largest size across it. Exact parent specs then replace the totals, and
 * the cross axis is limited to the spec size. If any item fails to measure, onMeasure returns
 * without setting a measured dimension.
 */
package com.melsadex.join.homed.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ExpandLinearLayoutManager extends LinearLayoutManager {
    public ExpandLinearLayoutManager(Context context) {
        super(context);
    }
    public ExpandLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Returns {width, height} for the item at position num: each value is the decorated measured
     * size plus the left/right or top/bottom margins. Any exception thrown while getting or
     * measuring the view is printed, and null is returned.
     */
    private int[] measureItem(RecyclerView.Recycler recycler, int num) {
        try {
            int[] dim = new int[2];
            View child = recycler.getViewForPosition(num);
            // Passing 0 for the used width and height lets the child measure against the full
            // parent size, with only padding and margins taken away.
            super.measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams innerParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int widthSizeSpec = getDecoratedMeasuredWidth(child) + innerParams.leftMargin + innerParams.rightMargin;
            final int heightSizeSpec = getDecoratedMeasuredHeight(child) + innerParams.bottomMargin + innerParams.topMargin;
            dim[0] = widthSizeSpec;
            dim[1] = heightSizeSpec;
            return dim;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Sizes the list to the sum of its measured items, limited by an exact spec or the available size
    @Override
    public final void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);

        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);

        final int count = getItemCount();

        int width = 0;
        int height = 0;
        // Example, vertical orientation with items of 100x40 and 80x60: height becomes 40+60 = 100
        // and width becomes max(100, 80) = 100.
        for (int i=0; i<count; i++) {
            int[] dim = measureItem(recycler, i);
            // A failed item aborts the whole pass, so setMeasuredDimension is never reached for
            // this measure call.
            if (dim == null) {
                return;
            }
            if (dim.length != 2) {
                return;
            }
            if (getOrientation() == HORIZONTAL) {
                width += dim[0];
                height = Math.max(height, dim[1]);
            } else {
                height += dim[1];
                width = Math.max(width, dim[0]);
            }
        }

        // An EXACTLY spec wins over the summed content size on each axis.
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        }
        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        }

        // Only the cross axis is clamped to the spec size. The summed scroll-axis size is kept, so
        // an AT_MOST spec on that axis can be exceeded.
        if (getOrientation() == VERTICAL && width > widthSize)
        {
            width = widthSize;
        }
        else if (getOrientation() == HORIZONTAL && height > heightSize)
        {
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }
}
