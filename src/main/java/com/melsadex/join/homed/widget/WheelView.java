package com.melsadex.join.homed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows three rows with the selected item in the middle row, in the theme
 * color. The list can be dragged or flung; when it comes to rest it snaps so that one item sits
 * in the middle, and that item becomes the selection.
 */
public class WheelView extends ScrollView {

	/** Empty rows above the first and below the last item, so that both can reach the middle. */
	private static final int OFFSET = 1;
	/**
	 * Three rows show at a time: OFFSET blank rows, then the middle row, then OFFSET blank rows.
	 */
	private static final int DISPLAY_COUNT = OFFSET * 2 + 1;

	private final LinearLayout itemLayout;
	private final List<String> items = new ArrayList<String>();
	private final int selectedColor;
	private final int normalColor = 0xFF999999;
	private int itemHeight;
	private int selectedIndex;
	private int lastScrollY;

	/** Re-checks the scroll position every 50 ms until the list stops, then snaps it. */
	private final Runnable snapTask = new Runnable() {
		@Override
		public void run() {
			int y = getScrollY();
			// The list is still moving, for example after a fling, so check again later.
			if (y != lastScrollY) {
				lastScrollY = y;
				postDelayed(this, 50);
				return;
			}
			if (itemHeight == 0) {
				return;
			}
			// Rounds to the nearest row. With itemHeight 60, scrollY 89 gives (89+30)/60 = 1 and
			// scrollY 90 gives 2. Scrolling to k * itemHeight puts item k in the middle row.
			int index = (y + itemHeight / 2) / itemHeight;
			// Clamped to the last item. An empty list gives index 0.
			selectedIndex = Math.min(index, Math.max(0, items.size() - 1));
			if (y != selectedIndex * itemHeight) {
				smoothScrollTo(0, selectedIndex * itemHeight);
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		selectedColor = getResources().getColor(AppConfig.themeColorRes);
		itemLayout = new LinearLayout(context);
		itemLayout.setOrientation(LinearLayout.VERTICAL);
		addView(itemLayout);
	}

	public void setItems(List<String> list) {
		items.clear();
		items.addAll(list);
		itemLayout.removeAllViews();
		for (int i = 0; i < OFFSET; i++) {
			itemLayout.addView(createRow(""));
		}
		for (String item : items) {
			itemLayout.addView(createRow(item));
		}
		for (int i = 0; i < OFFSET; i++) {
			itemLayout.addView(createRow(""));
		}
		// One row's height is used for all index math, so every row must be this height. Measuring
		// a blank row works because all rows share one style.
		if (itemLayout.getChildCount() > 0) {
			TextView row = (TextView) itemLayout.getChildAt(0);
			row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = row.getMeasuredHeight();
		}
		// Keeps the earlier selection if it still fits the new list.
		selectedIndex = Math.min(selectedIndex, Math.max(0, items.size() - 1));
		updateRowColors(selectedIndex);
		requestLayout();
	}

	/**
	 * Selects the item at position and scrolls it to the middle row once laid out.
	 */
	public void setSeletion(final int position) {
		if (position < 0 || position >= items.size()) {
			return;
		}
		selectedIndex = position;
		updateRowColors(position);
		// Posted so the scroll runs after layout, when the content is tall enough to reach the
		// position.
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, position * itemHeight);
			}
		});
	}

	public int getSeletedIndex() {
		return selectedIndex;
	}

	private TextView createRow(String text) {
		TextView row = new TextView(getContext());
		row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		row.setSingleLine(true);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		row.setGravity(Gravity.CENTER);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		row.setPadding(padding, padding, padding, padding);
		row.setText(text);
		return row;
	}

	private void updateRowColors(int middleIndex) {
		for (int i = 0; i < itemLayout.getChildCount(); i++) {
			TextView row = (TextView) itemLayout.getChildAt(i);
			// Child i shows item i - OFFSET, because blank rows sit at the top.
			row.setTextColor(i == middleIndex + OFFSET ? selectedColor : normalColor);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (itemHeight > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// Shows exactly DISPLAY_COUNT rows unless the parent fixes the height.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * DISPLAY_COUNT, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (itemHeight > 0) {
			// Only the highlight follows the scroll. selectedIndex changes when snapTask settles.
			updateRowColors((t + itemHeight / 2) / itemHeight);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// Gives snapTask its first reading, since a fling keeps scrolling after the finger
			// lifts.
			lastScrollY = getScrollY();
			removeCallbacks(snapTask);
			postDelayed(snapTask, 50);
		}
		return super.onTouchEvent(ev);
	}
}
