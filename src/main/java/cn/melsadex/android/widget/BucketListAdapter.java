/*
 * Splits a copied list of elements into rows of bucketSize cells. getCount returns the row count,
 * getItem returns the first element of a row, and getView has ColumnRow build a row of equal-width
 * cells, calling getBucketElement through cellBinder for each element index. A bucket size of one
 * or less shows each element's view directly as a row. The setters send no notification.
 */
package cn.melsadex.android.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分桶列表适配器: 每 bucketSize 项组成一行(一个桶), 每项占一个等宽格子。
 * 子类实现 getBucketElement 生成单项视图。
 */
public abstract class BucketListAdapter<T> extends BaseAdapter {
	protected Activity ctx;
	protected List<T> elements = new ArrayList<T>();
	/** 每行的项数 */
	protected int bucketSize;

	/**
	 * Turns a cell's index in the whole list into the element and the subclass callback.
	 */
	private final ColumnRow.CellBinder cellBinder = new ColumnRow.CellBinder() {
		@Override
		public View bindCell(View convertView, int index, ViewGroup parent) {
			return getBucketElement(convertView, index, elements.get(index), parent);
		}
	};

	/** 每行一项, 用 setBucketSize 修改 */
	public BucketListAdapter(Activity ctx) {
		this(ctx, 1);
	}

	public BucketListAdapter(Activity ctx, int bucketSize) {
		this.ctx = ctx;
		this.bucketSize = bucketSize;
	}

	/** 以给定数据(复制一份)替换现有数据 */
	public void setItems(List<? extends T> items) {
		// null gives an empty list; the copy keeps later changes to the argument out.
		elements = items != null ? new ArrayList<T>(items) : new ArrayList<T>();
	}

	/** 当前数据 */
	public List<T> getItems() {
		// Returns the live list, so changes made through it reach the adapter once
		// notifyDataSetChanged is called.
		return elements;
	}

	/** 数据条数(不是行数) */
	public int getRealCount() {
		return elements.size();
	}

	/** 设置每行的项数, notifyDataSetChanged 后生效 */
	public void setBucketSize(int bucketSize) {
		this.bucketSize = bucketSize;
	}

	/** 行数 */
	@Override
	public int getCount() {
		// Example: 10 elements with bucketSize 4 give 3 rows, the last holding 2 elements and 2
		// empty cells.
		return ColumnRow.getRowCount(elements.size(), bucketSize);
	}

	/** 该行的第一项 */
	@Override
	public Object getItem(int position) {
		// Row 2 with bucketSize 4 gives elements.get(8); a size of zero or less is read as one.
		return elements.get(position * Math.max(1, bucketSize));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return ColumnRow.getRowView(bucketSize, position, elements.size(), convertView, parent, cellBinder);
	}

	/**
	 * 生成一项的视图。
	 * 
	 * @param convertView    可复用的该项视图, 可为 null
	 * @param position       该项在数据中的下标
	 * @param currentElement 该项数据
	 * @param parent         该项视图的父视图(格子)
	 */
	protected abstract View getBucketElement(View convertView, int position, T currentElement,
			ViewGroup parent);
}
