/*
 * A BaseListAdapter over plain Objects whose column count can be changed later; every subclass
 * must supply getItemView, which this class declares abstract again.
 */
package cn.melsadex.android.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 多列适配器: 把数据按列数排成若干行, 每行的格子等宽; 子类只需实现 getItemView 生成单项视图。
 */
public abstract class MultiColumnAdapter extends BaseListAdapter<Object> {

	/** 单列 */
	public MultiColumnAdapter(Activity activity) {
		this(activity, 1);
	}

	public MultiColumnAdapter(Activity activity, int columnCount) {
		super(activity, columnCount);
	}

	/** 以给定数据(复制一份)替换现有数据 */
	public void setData(List<?> data) {
		// No notification is sent; null gives an empty list.
		items = data != null ? new ArrayList<Object>(data) : new ArrayList<Object>();
	}

	/** 数据条数(不是行数) */
	public int getDataCount() {
		return items.size();
	}

	/** 设置每行的项数, notifyDataSetChanged 后生效 */
	public void setColumnCount(int columnCount) {
		// Any value of 1 or less gives one item per row.
		this.columnCount = columnCount;
	}

	@Override
	protected abstract View getItemView(View convertView, int position, Object item, ViewGroup parent);
}
