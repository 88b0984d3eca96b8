package com.melsadex.join.homed.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.LinearLayout;

/**
 * LinearLayout that takes its dividers (android:divider, android:showDividers,
 * android:dividerPadding) from the style that the given theme attribute points to; the
 * container of TabPageIndicator's tabs.
 */
class IcsLinearLayout extends LinearLayout {
	// Sorted by attribute id, as obtainStyledAttributes requires.
	private static final int[] LL_ATTRS = new int[] {
		android.R.attr.divider,
		android.R.attr.showDividers,
		android.R.attr.dividerPadding,
	};

	public IcsLinearLayout(Context context, int themeAttr) {
		super(context);
		// No AttributeSet is passed, so the values come only from the style the theme attribute
		// points to. Indexes follow LL_ATTRS.
		TypedArray a = context.obtainStyledAttributes(null, LL_ATTRS, themeAttr, 0);
		setDividerDrawable(a.getDrawable(0));
		// If the style does not set showDividers, no dividers are shown.
		setShowDividers(a.getInt(1, SHOW_DIVIDER_NONE));
		setDividerPadding(a.getDimensionPixelSize(2, 0));
		a.recycle();
	}
}
