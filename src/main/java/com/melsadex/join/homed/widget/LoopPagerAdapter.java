package com.melsadex.join.homed.widget;

import android.support.v4.view.PagerAdapter;

/**
 * 循环的ViewPager
 */
public abstract class LoopPagerAdapter extends PagerAdapter {
	/**
	 * 实际的Item数量。
	 */
	public abstract int getRealCount();
}
