/*
 * Builds one row of a multi-column list for the adapters here and counts how many rows a list
 * needs. getRowView either returns the single item view, or reuses or builds a tagged horizontal
 * row of equal-width FrameLayout cells. It then fills each cell through the caller's CellBinder
 * and empties the cells past the last item.
 */
package cn.melsadex.android.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 多列列表的一行: 一个横向 LinearLayout, 每列一个等宽的 FrameLayout 格子, 格子里放单项视图。
 * 行视图打上 ROW_TAG, 复用时据此识别; 单列时不套行布局, 直接返回单项视图。
 */
final class ColumnRow {
	static final String ROW_TAG = "bucket-layout";

	/** 为一格生成单项视图 */
	interface CellBinder {
		/**
		 * @param convertView 格子里原有的单项视图, 可为 null
		 * @param index       单项在全部数据中的下标
		 * @param parent      格子
		 */
		View bindCell(View convertView, int index, ViewGroup parent);
	}

	private ColumnRow() {
	}

	/**
	 * 生成第 row 行的视图。
	 * 
	 * @param columns   列数
	 * @param itemCount 数据总数, 末行多出的格子留空
	 */
	static View getRowView(int columns, int row, int itemCount, View convertView, ViewGroup parent,
			CellBinder binder) {
		if (columns <= 1) {
			// 列数改过时, 复用来的可能是行布局, 不能当单项视图用
			if (convertView != null && ROW_TAG.equals(convertView.getTag()))
				convertView = null;
			return binder.bindCell(convertView, row, parent);
		}
		LinearLayout rowView;
		// A recycled row is reused only if it carries the row tag and has exactly as many cells as
		// now; after a column change a new row is built.
		if (convertView instanceof LinearLayout && ROW_TAG.equals(convertView.getTag())
				&& ((LinearLayout) convertView).getChildCount() == columns) {
			rowView = (LinearLayout) convertView;
		} else {
			rowView = new LinearLayout(parent.getContext());
			rowView.setOrientation(LinearLayout.HORIZONTAL);
			rowView.setTag(ROW_TAG);
			for (int i = 0; i < columns; i++) {
				// Width 0 with weight 1 splits the row's width equally among the cells.
				rowView.addView(new FrameLayout(parent.getContext()), new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
		}
		for (int i = 0; i < columns; i++) {
			FrameLayout cell = (FrameLayout) rowView.getChildAt(i);
			// Example: row 2 with 3 columns, cell 1 gives item index 7.
			int index = row * columns + i;
			if (index < itemCount) {
				View old = cell.getChildAt(0);
				View content = binder.bindCell(old, index, cell);
				// The cell's content is replaced only when the binder returns a view other than
				// the one it already holds.
				if (content != old) {
					cell.removeAllViews();
					cell.addView(content);
				}
			} else {
				// Cells past the last item are emptied, so a reused row does not keep showing old
				// items.
				cell.removeAllViews();
			}
		}
		return rowView;
	}

	/** 数据条数按列数折成的行数 */
	static int getRowCount(int itemCount, int columns) {
		if (columns <= 1)
			return itemCount;
		// Rounds up: 7 items in 3 columns give (7 + 2) / 3 = 3 rows.
		return (itemCount + columns - 1) / columns;
	}
}
