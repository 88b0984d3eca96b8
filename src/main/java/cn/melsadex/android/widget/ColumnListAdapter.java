package cn.melsadex.android.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 多列适配器, 同 MultiColumnAdapter。子类实现 getItemView 或 bindView 生成单项视图。
 */
public abstract class ColumnListAdapter extends MultiColumnAdapter {

	/** 单列, 用 setColumn 设置列数 */
	public ColumnListAdapter(Activity activity) {
		super(activity);
	}

	public ColumnListAdapter(Activity activity, int columnCount) {
		super(activity, columnCount);
	}

	/** 同 setColumnCount */
	public void setColumn(int columnCount) {
		setColumnCount(columnCount);
	}

	@Override
	protected View getItemView(View convertView, int position, Object item, ViewGroup parent) {
		// Subclasses may implement either method. If neither is overridden, the first drawn cell
		// throws.
		return bindView(convertView, position, item, parent);
	}

	/** 生成一项的视图, 参数同 getItemView; 重写 getItemView 的子类不必实现 */
	protected View bindView(View convertView, int position, Object item, ViewGroup parent) {
		throw new UnsupportedOperationException(getClass().getName()
				+ " must override getItemView or bindView");
	}
}
