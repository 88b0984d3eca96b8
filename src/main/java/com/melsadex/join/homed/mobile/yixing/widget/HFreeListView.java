/*
 * A ListView that stops intercepting when a touch starts on a row holding a ViewPager anywhere in
 * its subtree and the finger then moves sideways past the touch slop, so the pager can take the
 * horizontal swipe. ACTION_DOWN records the start point and decides whether it falls on such a
 * row; ACTION_MOVE compares only the horizontal travel from that start against the slop.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

public class HFreeListView extends ListView {
	private int mTouchSlop;

	public HFreeListView(Context context) {
		this(context, null);
	}

	public HFreeListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HFreeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (!isInEditMode()) {
			ViewConfiguration configuration = ViewConfiguration.get(context);
			// In the layout editor the slop stays 0.
			mTouchSlop = configuration.getScaledTouchSlop();
		}
	}

	private boolean hFree = false;
	private float mLastX;
	private float mLastY;
	private Rect frame = new Rect();

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			int childCount = getChildCount();
			hFree = false;
			for (int i = 0; i < childCount; i++) {
				View v = getChildAt(i);
				if (containsViewPager(v)) {
					// getHitRect gives the child's bounds in this list's coordinates, the same
					// space as the event's x and y.
					v.getHitRect(frame);
					if (frame.contains((int) mLastX, (int) mLastY)) {
						hFree = true;
						break;
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			float dx = Math.abs(x - mLastX);
			// 横向滑动交给内部的ViewPager处理
			if (hFree && dx > mTouchSlop) {
				// Returning false without calling super keeps the list from taking the event, so
				// it goes on to the touched child.
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Claims the scroll when vertical travel beats horizontal, when vertical exceeds the slop,
		 * or when horizontal stays under it; for example, slop 8, distanceX 20 and distanceY 5
		 * fail all three tests and return false.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// If the user scrolls more along the Y axis than the X axis, we'll
			// steal this event for our own scrolling
			return ((Math.abs(distanceY) > Math.abs(distanceX))
					|| (Math.abs(distanceY) > mTouchSlop) || Math.abs(distanceX) < mTouchSlop);
		}
	}

	/**
	 * Searches depth-first and stops at the first ViewPager found.
	 */
	boolean containsViewPager(View v) {
		if (v instanceof ViewPager)
			return true;
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			int count = vg.getChildCount();
			for (int i = 0; i < count; i++) {
				if (containsViewPager(vg.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}
}
