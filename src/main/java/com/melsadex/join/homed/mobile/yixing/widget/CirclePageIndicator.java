/*
 * setViewPager binds a pager and makes this view its page-change listener; onPageSelected then
 * stores the position and redraws, and every pager event is passed on to the listener set with
 * setOnPageChangeListener. The dot count is read through getPageCount each time the view measures
 * and draws, so onMeasure sizes the row to the count and onDraw centres it in the padded area.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of the bound ViewPager, centred in the view; the dot of the current
 * page is filled with the fill color. For a {@link LoopPagerAdapter} the dots stand for the
 * {@link LoopPagerAdapter#getLoopCount()} real items and the page position is taken modulo that
 * count. The indicator becomes the pager's page-change listener; listeners set with
 * {@link #setOnPageChangeListener} are called from it.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 3dp and 8dp scaled by screen density; at density 2 the radius is 6 px, the gap 16 px and dot
	 * centres 28 px apart.
	 */
	private final float radius;
	private final float spacing;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 3 * density;
		spacing = 8 * density;
		pagePaint.setStyle(Paint.Style.FILL);
		pagePaint.setColor(0x88FFFFFF);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xFFFFFFFF);
	}

	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	public void setViewPager(ViewPager view) {
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			// Unhooks the previous pager so it no longer reports to this indicator.
			viewPager.setOnPageChangeListener(null);
		}
		// The dot count is read from the adapter, so the pager must have one before it is bound.
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager = view;
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	private int getPageCount() {
		if (viewPager == null) {
			return 0;
		}
		PagerAdapter adapter = viewPager.getAdapter();
		if (adapter == null) {
			return 0;
		}
		if (adapter instanceof LoopPagerAdapter) {
			return ((LoopPagerAdapter) adapter).getLoopCount();
		}
		return adapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// count dots plus count-1 gaps, plus one pixel so the truncating cast does not clip the
		// row; 3 dots at density 2 give 36 + 32 + 1 = 69 px plus padding. Math.max keeps zero
		// pages from giving a negative gap.
		int desiredWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
				+ Math.max(0, count - 1) * spacing + 1);
		int desiredHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// With a LoopPagerAdapter the pager position runs past the real item count; with 4 real
		// items, page 9 fills dot 1.
		int current = currentPage % count;
		float step = 2 * radius + spacing;
		float rowWidth = count * 2 * radius + (count - 1) * spacing;
		int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Centre of the first dot: the row is centred in the padded width, then moved right by one
		// radius.
		float x = getPaddingLeft() + (innerWidth - rowWidth) / 2f + radius;
		float y = getPaddingTop() + innerHeight / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * step, y, radius, i == current ? fillPaint : pagePaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The raw pager position is kept; onDraw reduces it modulo the dot count.
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
