package cn.melsadex.android.widget;

import android.app.Activity;

/**
 * 多列适配器, 同 MultiColumnAdapter; 起初单列, 用 setNumColumns 设置列数。
 */
public abstract class WeightGridAdapter extends MultiColumnAdapter {

	public WeightGridAdapter(Activity activity) {
		super(activity);
	}

	/** 同 setColumnCount */
	public void setNumColumns(int columnCount) {
		// Takes effect after notifyDataSetChanged.
		setColumnCount(columnCount);
	}
}
