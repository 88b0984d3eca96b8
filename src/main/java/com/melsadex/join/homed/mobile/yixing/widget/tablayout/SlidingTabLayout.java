package com.melsadex.join.homed.mobile.yixing.widget.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.yixing.R;

/**
 * Horizontally scrolling strip of page titles for a ViewPager. The selected title is shown in the
 * theme color with a bar under it; the bar slides along while the pager is dragged, and the strip
 * scrolls to keep the selected tab in view. Tapping a title selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private final TabStrip tabStrip;
	private final int tabPadding;
	private final int selectedColor;
	private final int unselectedColor;
	private ViewPager viewPager;
	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Pages beyond the built tabs (the adapter has more pages than there are tabs) leave
			// the bar and the scroll position as they are.
			if (position < tabStrip.getChildCount()) {
				tabStrip.onPageScrolled(position, positionOffset);
				View tab = tabStrip.getChildAt(position);
				// The strip scrolls along with the drag; half-way to the next page (offset 0.5) on
				// a 200-pixel tab scrolls 100 pixels further.
				int offset = tab != null ? (int) (positionOffset * tab.getWidth()) : 0;
				scrollToTab(position, offset);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectTab(position);
		}
	};

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		tabPadding = dp(12);
		selectedColor = getResources().getColor(AppConfig.themeColorRes);
		unselectedColor = getResources().getColor(R.color.home_typelist_icon_textcolor);
		tabStrip = new TabStrip(context);
		addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Binds the pager and rebuilds one tab per adapter page from its page titles; calling it
	 * again after the adapter changed rebuilds the tabs.
	 */
	public void setViewPager(ViewPager pager) {
		if (viewPager != null) {
			// Unhook the previous pager so its drags no longer move this strip.
			viewPager.removeOnPageChangeListener(pageListener);
		}
		viewPager = pager;
		// The tabs are always cleared, so a null pager leaves an empty strip with no listener.
		tabStrip.removeAllViews();
		if (pager == null) {
			return;
		}
		pager.addOnPageChangeListener(pageListener);
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setText(adapter.getPageTitle(i));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			// Weight 1 with wrap_content means that when the titles fit, the spare width is shared
			// equally on top of each title's own width. When they don't fit, the strip is wider
			// than the view and scrolls.
			tabStrip.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		selectTab(pager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			TextView tab = (TextView) tabStrip.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? selectedColor : unselectedColor);
		}
		// Selecting snaps the bar fully under the tab, with no offset towards the next one.
		tabStrip.onPageScrolled(position, 0f);
		scrollToTab(position, 0);
	}

	/**
	 * Scrolls so that the tab, moved on by extraOffset pixels, sits centred in the strip.
	 */
	private void scrollToTab(final int position, final int extraOffset) {
		final View tab = tabStrip.getChildAt(position);
		if (tab == null) {
			return;
		}
		if (tab.getWidth() == 0) {
			// Not laid out yet: scroll once the first layout has been done.
			post(new Runnable() {
				@Override
				public void run() {
					// A tab still unmeasured when the posted check runs is not retried.
					if (tab.getWidth() > 0) {
						scrollToTab(position, extraOffset);
					}
				}
			});
			return;
		}
		// A 200-pixel tab at left 500 in a 720-pixel view scrolls to 500 - (720 - 200) / 2 = 240.
		// HorizontalScrollView clamps values outside the scroll range, so tabs near either end
		// cannot be centred.
		scrollTo(tab.getLeft() + extraOffset - (getWidth() - tab.getWidth()) / 2, 0);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * The row of tabs; draws the selection bar under the tab at selectedPosition, moved towards
	 * the next tab by selectionOffset (0..1).
	 */
	private final class TabStrip extends LinearLayout {
		private final Paint indicatorPaint = new Paint();
		private final int indicatorHeight = dp(2);
		private int selectedPosition;
		private float selectionOffset;

		TabStrip(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			// LinearLayout skips onDraw unless this flag is cleared, and the bar would never be
			// drawn.
			setWillNotDraw(false);
			indicatorPaint.setColor(selectedColor);
		}

		void onPageScrolled(int position, float offset) {
			selectedPosition = position;
			selectionOffset = offset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			View selected = getChildAt(selectedPosition);
			if (selected == null) {
				return;
			}
			float left = selected.getLeft();
			float right = selected.getRight();
			View next = getChildAt(selectedPosition + 1);
			if (selectionOffset > 0f && next != null) {
				// The bar moves both edges towards the next tab. At offset 0.25, going from a tab
				// spanning 0..100 to one spanning 100..260, the bar is drawn from 25 to 140.
				left += selectionOffset * (next.getLeft() - left);
				right += selectionOffset * (next.getRight() - right);
			}
			// The bar lies along the bottom edge, indicatorHeight pixels tall.
			canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
		}
	}
}
