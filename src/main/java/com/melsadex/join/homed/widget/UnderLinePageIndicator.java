/*
 * The pager's page and fractional offset are kept in linePosition and lineOffset, which
 * setCurrentItem sets with the offset cleared and onPageScrolled sets from the scroll. After the
 * children are drawn, dispatchDraw paints a 2 dp bar under the tab at linePosition, moved part of
 * the way toward the next tab.
 */
package com.melsadex.join.homed.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.melsadex.join.homed.AppConfig;

/**
 * TabPageIndicator that also draws a bar in the theme color under the selected tab. While the
 * pager is dragged the bar slides towards the neighbouring tab.
 */
public class UnderLinePageIndicator extends TabPageIndicator {

	private final Paint linePaint = new Paint();
	private final int lineHeight;
	private int linePosition;
	private float lineOffset;

	public UnderLinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		lineHeight = (int) (2 * getResources().getDisplayMetrics().density);
		linePaint.setColor(getResources().getColor(AppConfig.themeColorRes));
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
		linePosition = item;
		lineOffset = 0f;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
		linePosition = position;
		lineOffset = positionOffset;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getChildCount() == 0) {
			return;
		}
		// The first child is taken as the tab container; tab bounds are relative to it, which is
		// why tabs.getLeft() is added when drawing.
		ViewGroup tabs = (ViewGroup) getChildAt(0);
		View selected = tabs.getChildAt(linePosition);
		if (selected == null) {
			return;
		}
		float left = selected.getLeft();
		float right = selected.getRight();
		View next = tabs.getChildAt(linePosition + 1);
		if (lineOffset > 0f && next != null) {
			// Each edge is interpolated toward the next tab. For example, with offset 0.25, a tab
			// at 0..100 and a next tab at 100..180 give a bar from 25 to 120.
			left += lineOffset * (next.getLeft() - left);
			right += lineOffset * (next.getRight() - right);
		}
		// Adding scrollY places the bar at the visible bottom edge in content coordinates.
		int bottom = getHeight() + getScrollY();
		canvas.drawRect(tabs.getLeft() + left, bottom - lineHeight, tabs.getLeft() + right, bottom, linePaint);
	}
}
