package cn.melsadex.android.widget;

import android.app.Activity;

/**
 * 按列数排成多行的适配器, 同 MultiColumnAdapter。
 */
public abstract class GridListAdapter extends MultiColumnAdapter {

	public GridListAdapter(Activity activity, int columnCount) {
		super(activity, columnCount);
	}
}
