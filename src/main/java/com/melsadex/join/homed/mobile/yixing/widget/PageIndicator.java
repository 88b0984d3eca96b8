/*
 * Lets page indicator views listen for page changes of a ViewPager.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
