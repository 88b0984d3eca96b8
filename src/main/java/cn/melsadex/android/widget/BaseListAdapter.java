/*
 * Holds a list of items and shows them in rows of columnCount cells. getCount and getItem work in
 * rows, while getView hands each row to ColumnRow, which calls back through cellBinder to
 * getItemView for every item index in that row. With one column, each row is just that item's own
 * view. The data methods change or replace the list but never notify, so callers must call
 * notifyDataSetChanged afterwards.
 */
package cn.melsadex.android.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 列表适配器基类, 持有数据列表, 可按列数把数据排成多列。
 * 子类或者重写 getView 自己生成每行视图(单列时), 或者重写 getItemView 只生成单项视图,
 * 由本类把单项排进每行的格子。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> items;
	/** 每行的项数 */
	protected Integer columnCount;

	/**
	 * Maps a cell back to the data: ColumnRow passes the item's index in the whole list, which
	 * selects both the item and the getItemView call.
	 */
	private final ColumnRow.CellBinder cellBinder = new ColumnRow.CellBinder() {
		@Override
		public View bindCell(View convertView, int index, ViewGroup parent) {
			return getItemView(convertView, index, items.get(index), parent);
		}
	};

	/**
	 * 单列, 直接使用传入的列表(不复制), 对它的修改在 notifyDataSetChanged 后显示。
	 */
	public BaseListAdapter(Context context, List<T> items) {
		this.context = context;
		// The caller's list is kept as is, so its later changes show up after
		// notifyDataSetChanged; null becomes an empty list.
		this.items = items != null ? items : new ArrayList<T>();
		this.columnCount = 1;
	}

	/** 数据为空, 每行 columnCount 项 */
	public BaseListAdapter(Context context, int columnCount) {
		this.context = context;
		this.items = new ArrayList<T>();
		this.columnCount = columnCount;
	}

	/** 以给定数据(复制一份)替换现有数据 */
	public void setItems(List<? extends T> items) {
		// Unlike the list constructor, this copies, so later changes to the argument are not seen.
		this.items = items != null ? new ArrayList<T>(items) : new ArrayList<T>();
	}

	/** 追加数据 */
	public void addItems(Collection<? extends T> items) {
		if (items != null)
			this.items.addAll(items);
	}

	/** 同 addItems */
	public void addAll(Collection<? extends T> items) {
		addItems(items);
	}

	/** 同 addItems */
	public void addData(Collection<? extends T> items) {
		addItems(items);
	}

	/** 清空数据 */
	public void clear() {
		items.clear();
	}

	/** 同 clear */
	public void clearData() {
		clear();
	}

	/** 行数 */
	@Override
	public int getCount() {
		// Counts rows, not items: with 3 columns, 7 items give 3 rows; with one column or fewer it
		// equals the item count.
		return ColumnRow.getRowCount(items.size(), columnCount.intValue());
	}

	/** 该行的第一项 */
	@Override
	public T getItem(int position) {
		// Example: 3 columns, row 2 gives items.get(6). Math.max reads a column count of zero or
		// less as one, matching getRowCount.
		return items.get(position * Math.max(1, columnCount.intValue()));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return ColumnRow.getRowView(columnCount.intValue(), position, items.size(), convertView, parent,
				cellBinder);
	}

	/**
	 * 生成一项的视图。重写 getView 的子类不必实现。
	 * 
	 * @param convertView 可复用的该项视图, 可为 null
	 * @param position    该项在数据中的下标
	 * @param item        该项数据
	 * @param parent      该项视图的父视图
	 */
	protected View getItemView(View convertView, int position, T item, ViewGroup parent) {
		// Reached when a subclass overrides neither getView nor this method; the message names the
		// concrete class.
		throw new UnsupportedOperationException(getClass().getName()
				+ " must override getView or getItemView");
	}
}
