/*
 * Indicator type that is a ViewPager page change listener and adds no methods.
 */
package com.melsadex.join.homed.widget;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
