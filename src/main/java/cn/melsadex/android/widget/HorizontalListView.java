/*
 * A horizontal AdapterView that keeps as children only the items overlapping its width. Gesture
 * callbacks move the target position nextX or start the Scroller, then request layout. onLayout
 * clamps nextX to 0..maxX, moves children that left the view into per-type recycle lists, adds
 * items at either edge from those lists, and places the children left to right from displayOffset.
 * While a fling runs, each layout posts the next one.
 */
package cn.melsadex.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 横向滚动的列表: 各项从左到右排列, 宽度取各自的测量宽度; 可拖动和快速滑动,
 * 只生成可见的项并复用移出的视图; 点击一项时回调 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/** 第一个可见项之前那一项的下标 */
	private int leftViewIndex = -1;
	/** 最后一个可见项之后那一项的下标 */
	private int rightViewIndex = 0;
	/** 当前与目标滚动位置 */
	private int currentX, nextX;
	/** 最大滚动位置, 排到最后一项前未知 */
	private int maxX = Integer.MAX_VALUE;
	/** 第一个可见项左边缘的位置 */
	private int displayOffset = 0;
	private boolean dataChanged = false;
	/** 按视图类型存放移出的视图 */
	private final List<LinkedList<View>> recycledViews = new ArrayList<LinkedList<View>>();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	/**
	 * onChanged keeps the scroll position by way of dataChanged; onInvalidated starts again from
	 * the first item.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();
		}
	};

	/**
	 * Posted while the scroller is still running, so each layout pass triggers the next one until
	 * the fling ends.
	 */
	private final Runnable layoutRunnable = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureListener());
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		// One recycle list per view type of the new adapter; views of the old adapter are dropped,
		// not reused.
		recycledViews.clear();
		if (adapter != null) {
			for (int i = 0; i < adapter.getViewTypeCount(); i++)
				recycledViews.add(new LinkedList<View>());
		}
		reset();
	}

	/** 横向列表没有选中项 */
	@Override
	public View getSelectedView() {
		return null;
	}

	/** 横向列表没有选中项, 忽略 */
	@Override
	public void setSelection(int position) {
	}

	private void reset() {
		leftViewIndex = -1;
		rightViewIndex = 0;
		displayOffset = 0;
		currentX = 0;
		nextX = 0;
		maxX = Integer.MAX_VALUE;
		scroller.forceFinished(true);
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 高度不固定时取第一项的高度
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null
				&& adapter.getCount() > 0) {
			// Item 0 is built only to be measured, then goes into its type's recycle list for
			// reuse by the first layout.
			View child = obtainView(0);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			recycle(0, child);
			setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null)
			return;
		if (dataChanged) {
			// 数据变了, 从当前滚动位置重新排列
			int oldCurrentX = currentX;
			leftViewIndex = -1;
			rightViewIndex = 0;
			displayOffset = 0;
			currentX = 0;
			maxX = Integer.MAX_VALUE;
			removeAllViewsInLayout();
			// Restoring nextX makes dx the negative of the old position, so fillListRight adds
			// items from index 0 until the old visible area is covered, and positionItems shifts
			// them left by that amount.
			nextX = oldCurrentX;
			dataChanged = false;
		}
		if (scroller.computeScrollOffset())
			nextX = scroller.getCurrX();
		if (nextX <= 0) {
			nextX = 0;
			scroller.forceFinished(true);
		}
		// maxX stays Integer.MAX_VALUE until the last item has been added, so before that only the
		// lower bound applies.
		if (nextX >= maxX) {
			nextX = maxX;
			scroller.forceFinished(true);
		}

		// dx is how far the content moves right: scrolling from 100 to 130 gives dx = -30, which
		// moves every child 30 pixels left.
		int dx = currentX - nextX;
		// Removing first lets the views that scrolled out be reused by fillList in the same pass;
		// positions are set once the child list is final.
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		currentX = nextX;

		if (!scroller.isFinished())
			post(layoutRunnable);
	}

	private void fillList(int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null)
			edge = child.getRight();
		fillListRight(edge, dx);

		edge = 0;
		child = getChildAt(0);
		if (child != null)
			edge = child.getLeft();
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, int dx) {
		while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
			View child = obtainView(rightViewIndex);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (rightViewIndex == adapter.getCount() - 1)
				maxX = Math.max(currentX + rightEdge - getWidth(), 0);
			rightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, int dx) {
		while (leftEdge + dx > 0 && leftViewIndex >= 0) {
			View child = obtainView(leftViewIndex);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			leftViewIndex--;
			// The start offset moves left by the new child's width, so the existing children keep
			// their place.
			displayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		// A child whose right edge is at or left of 0 after dx is dropped; displayOffset grows by
		// its width so the next child starts where it was, and leftViewIndex becomes the removed
		// child's index.
		while (child != null && child.getRight() + dx <= 0) {
			displayOffset += child.getMeasuredWidth();
			leftViewIndex++;
			recycle(leftViewIndex, child);
			removeViewInLayout(child);
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		// Children starting at or beyond the width are dropped from the right; rightViewIndex is
		// decremented first so it names the removed child.
		while (child != null && child.getLeft() + dx >= getWidth()) {
			rightViewIndex--;
			recycle(rightViewIndex, child);
			removeViewInLayout(child);
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(int dx) {
		if (getChildCount() == 0)
			return;
		// Children are laid out back to back from the updated offset, using their measured widths
		// and the top padding.
		displayOffset += dx;
		int left = displayOffset;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			child.layout(left, top, left + width, top + child.getMeasuredHeight());
			left += width;
		}
	}

	private void addAndMeasureChild(View child, int viewPos) {
		LayoutParams params = child.getLayoutParams();
		if (params == null)
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addViewInLayout(child, viewPos, params, true);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
	}

	/** 取第 position 项的视图, 优先复用同类型的移出视图 */
	private View obtainView(int position) {
		View convertView = null;
		int type = adapter.getItemViewType(position);
		// Types outside the recycle lists, such as negative ones, get no reused view, and recycle
		// drops views of those types.
		if (type >= 0 && type < recycledViews.size())
			convertView = recycledViews.get(type).poll();
		return adapter.getView(position, convertView, this);
	}

	private void recycle(int position, View view) {
		int type = adapter.getItemViewType(position);
		if (type >= 0 && type < recycledViews.size())
			recycledViews.get(type).offer(view);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The children and the gesture detector both see every event; the result is true if either
		// handled it.
		handled |= gestureDetector.onTouchEvent(ev);
		return handled;
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Velocity is negated because a finger moving left scrolls toward higher X; the fling
			// is bounded to 0..maxX and advanced by layout passes.
			scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// 横向拖动时不让外层滚动视图截走事件
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			nextX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Rect rect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(rect);
				if (rect.contains((int) e.getX(), (int) e.getY())) {
					// Child i is item leftViewIndex + 1 + i: with leftViewIndex 4, the third child
					// (i = 2) is item 7.
					int position = leftViewIndex + 1 + i;
					performItemClick(child, position, adapter.getItemId(position));
					break;
				}
			}
			return true;
		}
	}
}
