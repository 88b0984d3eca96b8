/*
 * Places one child per adapter position in a grid. populate builds or reuses those children
 * whenever the adapter is set or changes. Each onMeasure runs computeCells to give every child a
 * column, row and span, derives the cell width and height, and measures the children to their
 * spans. onLayout then places them from those cached cells. The plain Adapter fills rows in order,
 * while WeightGridAdapter packs items with their own spans into the first free place.
 */
package cn.melsadex.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 按格子排列适配器视图的网格布局。格子宽度均分布局宽度; 布局高度确定时各行均分高度,
 * 否则行高由适配器决定(见两种适配器的说明)。视图一次全部生成, 不滚动。
 */
public class WeightGridLayout extends ViewGroup {

	/**
	 * 规则网格的适配器: 各项依次排满每行, 列数为 项数/行数 向上取整, 每项占一格。
	 * 布局高度不确定时, 行高 = 格宽 × getRowWeight() / getColumnWeight()。
	 */
	public abstract static class Adapter extends BaseAdapter {
		/** 行数 */
		public abstract int getRowCount();

		/** 一列所占的比重, 与 getRowWeight 一起决定格子的宽高比 */
		public abstract int getColumnWeight();

		/** 一行所占的比重 */
		public abstract int getRowWeight();
	}

	/**
	 * 不等宽网格的适配器: 网格有 getXSize() 列、getYSize() 行, 每项占 getChildXSize 列、
	 * getChildYSize 行, 依次放进从上到下、从左到右第一个放得下的位置。
	 * 布局高度不确定时, 行高取各项自身高度(按行数折算)的最大值。
	 */
	public abstract static class WeightGridAdapter extends BaseAdapter {
		/** 第 position 项横跨的列数 */
		public abstract int getChildXSize(int position);

		/** 第 position 项纵跨的行数 */
		public abstract int getChildYSize(int position);

		/** 列数 */
		public abstract int getXSize();

		/** 行数 */
		public abstract int getYSize();

		/** 列间距, 像素 */
		public abstract int getXSpace();

		/** 行间距, 像素 */
		public abstract int getYSpace();
	}

	private BaseAdapter adapter;
	/**
	 * Any change, including invalidation, rebuilds the children at once.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	/** 各项所在的列、行和跨度 */
	private int[] cellColumn = new int[0], cellRow = new int[0], columnSpan = new int[0], rowSpan = new int[0];
	/**
	 * Set by computeCells on each measure; columns is at least 1.
	 */
	private int columns, rows, xSpace, ySpace;
	private int cellWidth, cellHeight;

	public WeightGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		setGridAdapter(adapter);
	}

	public void setAdapter(WeightGridAdapter adapter) {
		setGridAdapter(adapter);
	}

	private void setGridAdapter(BaseAdapter newAdapter) {
		if (adapter != null)
			adapter.unregisterDataSetObserver(observer);
		adapter = newAdapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		// Old children are dropped first, so the new adapter is not handed another adapter's views
		// as convertView.
		removeAllViews();
		populate();
	}

	/** 按适配器重建子视图, 原有子视图作为复用视图交给适配器 */
	private void populate() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// The child at the same index is offered for reuse; a different returned view replaces
			// it at that index.
			View old = i < getChildCount() ? getChildAt(i) : null;
			View child = adapter.getView(i, old, this);
			if (child != old) {
				if (old != null)
					removeViewAt(i);
				addView(child, i);
			}
		}
		while (getChildCount() > count)
			removeViewAt(count);
		requestLayout();
		invalidate();
	}

	/** 计算各项的格子位置 */
	private void computeCells() {
		int count = getChildCount();
		cellColumn = new int[count];
		cellRow = new int[count];
		columnSpan = new int[count];
		rowSpan = new int[count];
		if (adapter instanceof WeightGridAdapter) {
			WeightGridAdapter grid = (WeightGridAdapter) adapter;
			columns = Math.max(grid.getXSize(), 1);
			rows = Math.max(grid.getYSize(), 0);
			xSpace = grid.getXSpace();
			ySpace = grid.getYSpace();
			List<boolean[]> occupied = new ArrayList<boolean[]>();
			for (int i = 0; i < count; i++) {
				// Spans are at least 1 and no wider than the grid, so place always finds a column
				// range that fits.
				int spanX = Math.min(Math.max(grid.getChildXSize(i), 1), columns);
				int spanY = Math.max(grid.getChildYSize(i), 1);
				place(occupied, i, spanX, spanY);
			}
		} else if (adapter instanceof Adapter) {
			rows = Math.max(((Adapter) adapter).getRowCount(), 1);
			// Columns round up: 7 items on 2 rows give 4 columns, and item 5 sits at column 1, row
			// 1.
			columns = Math.max((count + rows - 1) / rows, 1);
			xSpace = 0;
			ySpace = 0;
			for (int i = 0; i < count; i++) {
				cellColumn[i] = i % columns;
				cellRow[i] = i / columns;
				columnSpan[i] = 1;
				rowSpan[i] = 1;
			}
		} else {
			// Any other adapter, or none, places nothing: every cell stays at 0 with a span of 0.
			columns = 1;
			rows = 0;
			xSpace = 0;
			ySpace = 0;
		}
	}

	/** 把第 index 项放进第一个放得下的位置 */
	private void place(List<boolean[]> occupied, int index, int spanX, int spanY) {
		// Scans rows from the top and columns from the left, and stops at the first free block.
		// Example with 3 columns: two items 2 cells wide go to row 0, column 0 and row 1, column
		// 0, because row 0 has only column 2 left.
		for (int row = 0;; row++) {
			for (int column = 0; column + spanX <= columns; column++) {
				if (isFree(occupied, row, column, spanX, spanY)) {
					for (int r = row; r < row + spanY; r++) {
						while (occupied.size() <= r)
							occupied.add(new boolean[columns]);
						for (int c = column; c < column + spanX; c++)
							occupied.get(r)[c] = true;
					}
					cellColumn[index] = column;
					cellRow[index] = row;
					columnSpan[index] = spanX;
					rowSpan[index] = spanY;
					return;
				}
			}
		}
	}

	private static boolean isFree(List<boolean[]> occupied, int row, int column, int spanX, int spanY) {
		// Rows past the end of the list count as free, so a new row always fits and the scan ends.
		for (int r = row; r < row + spanY && r < occupied.size(); r++) {
			for (int c = column; c < column + spanX; c++) {
				if (occupied.get(r)[c])
					return false;
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		computeCells();
		int count = getChildCount();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int contentWidth = width - getPaddingLeft() - getPaddingRight();
		// Example: width 320 with no padding, 3 columns and xSpace 10 give (320 - 20) / 3 = 100
		// per cell.
		cellWidth = Math.max((contentWidth - (columns - 1) * xSpace) / columns, 0);

		// usedRows also covers items placed below getYSize, so the height includes them.
		int usedRows = rows;
		for (int i = 0; i < count; i++)
			usedRows = Math.max(usedRows, cellRow[i] + rowSpan[i]);

		boolean exactHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
		if (exactHeight) {
			int contentHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
			// An exact height is split over the declared rows, not usedRows; with no rows, cells
			// have zero height.
			cellHeight = rows > 0 ? Math.max((contentHeight - (rows - 1) * ySpace) / rows, 0) : 0;
		} else if (adapter instanceof Adapter) {
			Adapter grid = (Adapter) adapter;
			int columnWeight = grid.getColumnWeight();
			// Example: cell width 100, row weight 3 and column weight 4 give a height of 75; a
			// column weight of 0 or less gives square cells.
			cellHeight = columnWeight > 0 ? cellWidth * grid.getRowWeight() / columnWeight : cellWidth;
		} else {
			cellHeight = 0;
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				child.measure(MeasureSpec.makeMeasureSpec(spanSize(columnSpan[i], cellWidth, xSpace), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				// Each child's height is spread over its rows: 210 pixels over 2 rows with ySpace
				// 10 gives 100 per row, and the largest value wins.
				int perRow = (child.getMeasuredHeight() - (rowSpan[i] - 1) * ySpace) / rowSpan[i];
				cellHeight = Math.max(cellHeight, perRow);
			}
		}

		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(
					MeasureSpec.makeMeasureSpec(spanSize(columnSpan[i], cellWidth, xSpace), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(spanSize(rowSpan[i], cellHeight, ySpace), MeasureSpec.EXACTLY));
		}

		int height = getPaddingTop() + getPaddingBottom()
				+ (usedRows > 0 ? spanSize(usedRows, cellHeight, ySpace) : 0);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses only as many children as the last measure computed cells for.
		int count = Math.min(getChildCount(), cellColumn.length);
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Example: column 2 with cell width 100 and xSpace 10 starts at the left padding plus
			// 220.
			int left = getPaddingLeft() + cellColumn[i] * (cellWidth + xSpace);
			int top = getPaddingTop() + cellRow[i] * (cellHeight + ySpace);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	/** 跨 span 格的尺寸, 含其间的间距 */
	private static int spanSize(int span, int cellSize, int space) {
		// Example: 2 cells of 100 with a space of 10 give 210.
		return span * cellSize + (span - 1) * space;
	}
}
