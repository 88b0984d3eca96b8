/*
 * Lets a subclass build each item's view in a four-argument getView overload. getItemView forwards
 * to that overload, and when the subclass overrides neither it nor the row-level getView, the base
 * class's exception is thrown.
 */
package cn.melsadex.android.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 简单列表适配器: 子类重写 getView(int, View, ViewGroup) 生成每行, 或重写
 * getView(View, int, Object, ViewGroup) 只生成单项视图。
 */
public abstract class SimpleListAdapter<T> extends BaseListAdapter<T> {

	public SimpleListAdapter(Context context, List<T> items) {
		super(context, items);
	}

	public SimpleListAdapter(Context context, int columnCount) {
		super(context, columnCount);
	}

	/** 同 setItems */
	public void setList(List<? extends T> items) {
		setItems(items);
	}

	@Override
	protected View getItemView(View convertView, int position, T item, ViewGroup parent) {
		return getView(convertView, position, item, parent);
	}

	/** 生成一项的视图, 参数同 getItemView */
	protected View getView(View convertView, int position, T item, ViewGroup parent) {
		// Falls back to BaseListAdapter.getItemView, which throws.
		return super.getItemView(convertView, position, item, parent);
	}
}
