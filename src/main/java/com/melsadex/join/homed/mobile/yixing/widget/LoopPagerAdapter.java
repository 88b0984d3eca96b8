/*
 * Pager adapter base that also makes subclasses report a loop count.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.support.v4.view.PagerAdapter;

public abstract class LoopPagerAdapter extends PagerAdapter {

	public abstract int getLoopCount();
}
