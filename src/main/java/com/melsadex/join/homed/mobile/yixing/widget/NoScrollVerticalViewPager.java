/*
 * Pages change vertically and never by swiping: the transformer moves each page from its
 * horizontal slot to a vertical one, and both touch handlers return false, so only setCurrentItem
 * turns pages.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖向切换页面的 ViewPager，不能用手指滑动翻页，只随旁边的标签列表 setCurrentItem 切换。
 */
public class NoScrollVerticalViewPager extends ViewPager {

	public NoScrollVerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 把横向的翻页动画换成竖向
		setPageTransformer(true, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				if (position < -1 || position > 1) {
					page.setAlpha(0);
				} else {
					page.setAlpha(1);
					// Cancels the pager's horizontal offset and shifts the page by its height
					// instead; at position 1 the next page sits one full height below the current
					// one.
					page.setTranslationX(page.getWidth() * -position);
					page.setTranslationY(page.getHeight() * position);
				}
			}
		});
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 不拦截，触摸交给页面里的列表
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
