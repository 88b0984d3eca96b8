/*
 * A ListView that lets horizontal swipes reach a ViewPager placed inside one of its rows. On
 * ACTION_DOWN it records the touch point and checks whether the touched visible row holds a
 * ViewPager anywhere in its view tree. On ACTION_MOVE, if that row was hit and the horizontal
 * travel passes the touch slop, the list declines to intercept so the pager keeps the gesture.
 * Every other case goes to ListView's own interception logic. Over-scroll glow is turned off in
 * the constructor.
 */
package com.melsadex.join.homed.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * ListView自由滑动、可嵌套水平滑动ViewPager
 *
 */

public class HFreeListView extends ListView {

    /**
     * Set on each ACTION_DOWN and read on the ACTION_MOVE events that follow, so it describes only
     * the current gesture.
     */
    private boolean pagerTouched = false;
    private Rect childHitRect = new Rect();
    private float downX, downY;
    private int touchSlop;

    public HFreeListView(Context context) {
        this(context, null);
    }

    public HFreeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HFreeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In edit mode touchSlop stays 0, so any horizontal movement at all counts as a pager
        // drag.
        if (!isInEditMode()) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Depth-first search that stops at the first ViewPager found. The view passed in counts too,
     * so a row that is itself a ViewPager matches.
     */
    private boolean containsViewPager(View v) {
        boolean contains = false;
        if (v instanceof ViewPager) {
            contains = true;
            return contains;
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = ((ViewGroup) v);
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                contains = containsViewPager(vg.getChildAt(i));
                if (contains) {
                    return contains;
                }
            }
        }
        return contains;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                downY = ev.getY();

                final int childCount = getChildCount();
                pagerTouched = false;
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    if (containsViewPager(child)) {
                        // getHitRect gives the child's bounds in this list's coordinates, the same
                        // space as ev.getX()/getY(), so the down point can be tested directly.
                        child.getHitRect(childHitRect);
                        if (childHitRect.contains((int) downX, (int) downY)) {
                            pagerTouched = true;
                            intercept = false;
                            break;
                        }
                    }

                }
                // ListView still sees the down event even over a pager, so it has a starting point
                // for a vertical scroll later in the same gesture.
                intercept = super.onInterceptTouchEvent(ev);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float moveX = ev.getX();
                float dx = Math.abs(moveX - downX);
                // Example: with a slop of 16px, a move of 20px sideways over a pager row returns
                // false. Only the X travel is checked, so a mostly vertical drag with that much
                // sideways drift also stays with the pager.
                if (pagerTouched && dx > touchSlop) {
                    intercept = false;
                    break;
                }
            }
            // A move that is not a horizontal pager drag falls through to here, so ListView
            // decides as usual.
            default: {
                intercept = super.onInterceptTouchEvent(ev);
                break;
            }
        }

        return intercept;
    }
}
