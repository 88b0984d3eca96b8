/*
 * Shows one tab per page of a bound ViewPager in a horizontally scrolling row and keeps the
 * selected tab in step with the pager. setViewPager registers this view as the pager's page change
 * listener and builds the tabs. A tab click moves the pager, and the pager's onPageSelected runs
 * setCurrentItem, which recolors the tabs, swaps the selection background and posts a scroll that
 * centers the selected tab. Page events are passed on to the listener set with
 * setOnPageChangeListener. setCurrentItem and setOnTabClickListener need a pager bound first.
 */
package com.melsadex.join.homed.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.lib.R;

public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
	/**
	 * Used as the title when the adapter returns null for a page.
	 */
	private static final CharSequence emptyTitle = "";

	private OnTabReselectedListener tabReselectedListener;

	/**
	 * Pending scroll that centers the selected tab; null once it has run.
	 */
	Runnable scrollRunnable;
	public interface OnTabReselectedListener {
	}

	private final IcsLinearLayout tabContainer;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	/**
	 * Set in onMeasure; -1 means tabs are not capped.
	 */
	private int maxTabWidth;
	private int currentItem;
	/**
	 * Overwritten in the constructor by the attribute, which defaults to the same color.
	 */
	private int selectedTextColor = getResources().getColor(AppConfig.themeColorRes);
	private int unselectedTextColor = getResources().getColor(R.color.home_typelist_icon_textcolor);
	/**
	 * Fixed tab width in pixels; 0 makes tabs share the row by weight.
	 */
	private int tagWidth = 0;
	private Drawable selectedBackground;
	private int paddingTop = 0;
	private int paddingLeft = 0;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TabPageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TabPageIndicator, defStyle, 0);
		
		selectedTextColor = ta.getColor(R.styleable.TabPageIndicator_selectedTextColor, getResources().getColor(AppConfig.themeColorRes));
		unselectedTextColor= ta.getColor(R.styleable.TabPageIndicator_unSelectedTextColor, getResources().getColor(R.color.home_typelist_icon_textcolor));
		// getDimension gives pixels and the cast truncates the fraction.
		tagWidth= (int)ta.getDimension(R.styleable.TabPageIndicator_tagWidth, 0);
		selectedBackground = ta.getDrawable(R.styleable.TabPageIndicator_selectTabBackground);
		// Defaults to 5 dp converted to pixels.
		paddingLeft = (int)ta.getDimension(R.styleable.TabPageIndicator_tab_padding_left, (int) AppConfig.dpToPx(5));
		paddingTop = (int)ta.getDimension(R.styleable.TabPageIndicator_tab_padding_top, 0.0f);

		tabContainer = new IcsLinearLayout(context, R.attr.vpiTabPageIndicatorStyle);
		// A GradientDrawable selection background gets a 1 dp stroke in the theme color, on API 16
		// and later only.
		if(selectedBackground != null && selectedBackground instanceof GradientDrawable)
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				((GradientDrawable)(selectedBackground)).setStroke((int)AppConfig.dpToPx(1), getResources().getColor(AppConfig.themeColorRes));
		}
		addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	private void populateTabs() {
		tabContainer.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();

		PageTitleProvider provider = null;
		if (adapter instanceof PageTitleProvider) {
			provider = (PageTitleProvider)adapter;
		}

		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			if (title == null) {
				title = emptyTitle;
			}
			boolean hasPageTitleProvider = (provider != null);
			TabView tabView = new TabView(getContext());
			tabView.index = i;
			tabView.setFocusable(true);
			tabView.setOnClickListener(tabClickListener);
			tabView.setText(title);
			// With tagWidth 0 each tab has zero width and weight 1, so the tabs share the row
			// equally; otherwise each tab is tagWidth pixels wide.
			if(tagWidth == 0)
				tabContainer.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			else
				tabContainer.addView(tabView, new LinearLayout.LayoutParams(tagWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			// Titles duplicate the tab's state, so this background also sees the selected flag
			// that setCurrentItem sets.
			if(hasPageTitleProvider) {
				tabView.titleView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_tab_indicator));
			}
		}
		// Pulls a selection past the new page count back into range: currentItem 5 with 3 pages
		// becomes 2.
		if (currentItem > count) {
			currentItem = count - 1;
		}
		setCurrentItem(currentItem);
		requestLayout();
	}

	private OnClickListener tabClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View view) {
			TabView tabView = (TabView)view;
			int oldSelected = viewPager.getCurrentItem();
			int newSelected = tabView.getIndex();
			// Only moves the pager; ViewPager reports the new page through onPageSelected, which
			// updates the tabs, and tapping the tab already shown gives no callback.
			viewPager.setCurrentItem(newSelected);
		}
	};
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reposts a scroll that was still pending when the view was detached, so the selected tab
		// still gets centered.
		if (scrollRunnable != null) {
			post(scrollRunnable);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the pending scroll while detached; onAttachedToWindow posts it again.
		if (scrollRunnable != null) {
			removeCallbacks(scrollRunnable);
		}
	}

	@Override
	public void onMeasure(int myWidthMeasureSpec, int myHeightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(myWidthMeasureSpec);
		// An exact width makes the content fill the viewport, so weighted tabs stretch across it.
		boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
		setFillViewport(lockedExpanded);
		final int childCount = tabContainer.getChildCount();
		// More than two tabs get 40% of the width, two get half, and one tab or an unspecified
		// width leaves no cap: at 1080 px, four tabs get 432 and two get 540.
		if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
			if (childCount > 2) {
				maxTabWidth = (int)(MeasureSpec.getSize(myWidthMeasureSpec) * 0.4f);
			} else {
				maxTabWidth = MeasureSpec.getSize(myWidthMeasureSpec) / 2;
			}
		} else {
			maxTabWidth = -1;
		}
		final int oldWidth = getMeasuredWidth();
		super.onMeasure(myWidthMeasureSpec, myHeightMeasureSpec);
		final int newWidth = getMeasuredWidth();
		
		// After a width change the selection is reapplied so the scroll centers against the new
		// width; the pager check avoids the exception setCurrentItem throws when no pager is
		// bound.
		if (lockedExpanded && oldWidth != newWidth && viewPager!=null) {
			setCurrentItem(currentItem);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) 
	{
		if (pageChangeListener != null)
			pageChangeListener.onPageScrollStateChanged(arg0);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		if (pageChangeListener != null)
			pageChangeListener.onPageScrolled(arg0, arg1, arg2);
	}

	@Override
	public void onPageSelected(int arg0) {
		// Updates the tabs before the forwarded listener learns of the selection.
		setCurrentItem(arg0);
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(arg0);
		}
	}

	public void setCurrentItem(int item) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		currentItem = item;
		// Called from onPageSelected, the pager already shows this item and reports no new
		// selection, so the two calls do not repeat each other.
		viewPager.setCurrentItem(item);

		final int tabCount = tabContainer.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = tabContainer.getChildAt(i);
			// An item outside 0 to tabCount - 1 matches no tab, so every tab is shown unselected
			// and no scroll is posted.
			final boolean isSelected = (i == item);
			child.setSelected(isSelected);
			if (isSelected) {
				if(child instanceof TabView)
				{
					((TabView)child).titleView.setTextColor(selectedTextColor);
					if(selectedBackground != null)
						child.setBackground(selectedBackground);
				}
					
				
				final View selectedChild = tabContainer.getChildAt(item);
				// Cancels a scroll queued for an earlier selection so only the latest one runs.
				if (scrollRunnable != null) {
					removeCallbacks(scrollRunnable);
				}
				scrollRunnable = new Runnable() {
					public void run() {
						// Centers the tab: left 600 and width 200 in a 1000 px scroller give 600 -
						// 400 = 200.
						int scrollPos = selectedChild.getLeft() - (getWidth() - selectedChild.getWidth()) / 2;
						smoothScrollTo(scrollPos, 0);
						// Cleared after running so a later attach does not scroll again.
						scrollRunnable = null;
					}
				};
				post(scrollRunnable);
			}
			else
			{
				if(child instanceof TabView)
				{
					((TabView)child).titleView.setTextColor(unselectedTextColor);
					if(selectedBackground != null)
						child.setBackground(null);
				}
			}
		}
	}

	/**
	 * The pager's listener is this indicator, so other code hears page events through this one
	 * slot.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}
	
	/**
	 * Rebuilds the tabs so each one gets the new listener; populateTabs reads the pager's adapter,
	 * so setViewPager must come first.
	 */
	public void setOnTabClickListener(OnClickListener listener)
	{
		tabClickListener = listener;
		populateTabs();
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		tabReselectedListener = listener;
	}

	public void setViewPager(ViewPager view) {
		if (viewPager == view) {
			return;
		}
		// Unregisters from the previous pager so it stops sending events here.
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(null);
		}
		final PagerAdapter adapter = view.getAdapter();
		if (adapter == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager = view;
		viewPager.setOnPageChangeListener(this);
		populateTabs();
	}

	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// populateTabs already selected currentItem; this then moves both pager and tabs to
		// initialPosition.
		setCurrentItem(initialPosition);
	}

	/**
	 * Inner class that reads the indicator's colors, padding, tagWidth and maxTabWidth; the
	 * indicator sets index directly while building tabs.
	 */
	public class TabView extends FrameLayout {
		TextView titleView;
		private int index;

		public TabView(Context context) {
			super(context, null, 0);
			
			titleView = new TextView(context, null, R.attr.vpiTabPageIndicatorStyle);
			titleView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Lets setSelected on the tab reach the title, so the title's drawable states follow
			// the selection.
			titleView.setDuplicateParentStateEnabled(true);
			titleView.setSingleLine(true);
			titleView.setTextColor(unselectedTextColor);
			titleView.setGravity(Gravity.CENTER);
			addView(titleView);
			
			// paddingLeft is used on both horizontal sides and paddingTop on both vertical sides.
			setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
		}

		public int getIndex() {
			return index;
		}

		@Override
		public void onMeasure(int myWidthMeasureSpec, int myHeightMeasureSpec) {
			super.onMeasure(myWidthMeasureSpec, myHeightMeasureSpec);
			// Weighted tabs wider than the cap are measured again at exactly maxTabWidth: 500 px
			// with a 432 cap becomes 432; fixed-width tabs are never capped.
			if (tagWidth == 0 && maxTabWidth > 0 && getMeasuredWidth() > maxTabWidth) {
				super.onMeasure(MeasureSpec.makeMeasureSpec(maxTabWidth, MeasureSpec.EXACTLY), myHeightMeasureSpec);
			}
		}

		public void setHeight(int height)
		{
			titleView.setHeight(height);
		}
		
		public void setText(CharSequence text) {
			titleView.setText(text);
		}
	}
}
