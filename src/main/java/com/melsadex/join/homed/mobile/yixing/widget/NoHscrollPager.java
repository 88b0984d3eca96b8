package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that cannot be swiped horizontally; pages change only from code (e.g. a tab
 * indicator), and touches go to the page content.
 */
public class NoHscrollPager extends ViewPager {

	public NoHscrollPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepting leaves every touch to the page content.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Drags that reach the pager itself are dropped, so swiping never changes the page.
		return false;
	}
}
