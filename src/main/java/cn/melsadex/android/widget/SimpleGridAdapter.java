package cn.melsadex.android.widget;

import android.app.Activity;

/**
 * 多列适配器, 同 MultiColumnAdapter; 起初单列, 用 setColumnCount 设置列数。
 */
public abstract class SimpleGridAdapter extends MultiColumnAdapter {

	/**
	 * Starts with one column: rows are plain item views until setColumnCount.
	 */
	public SimpleGridAdapter(Activity activity) {
		super(activity);
	}
}
