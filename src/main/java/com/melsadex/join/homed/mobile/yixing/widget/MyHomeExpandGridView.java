package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The fully expanded grid used for a search result's episode list.
 */
public class MyHomeExpandGridView extends ExpandGridView {

	/**
	 * Only the two-argument constructor used by layout inflation is provided.
	 */
	public MyHomeExpandGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
