package cn.melsadex.android.widget;

import android.app.Activity;

/**
 * 固定列数的网格适配器, 同 MultiColumnAdapter。
 */
public abstract class GridAdapter extends MultiColumnAdapter {
	/** 列数, 构造时确定 */
	protected final Integer columns;

	public GridAdapter(Activity activity, int columns) {
		super(activity, columns);
		this.columns = columns;
	}
}
