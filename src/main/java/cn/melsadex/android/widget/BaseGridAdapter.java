/*
 * A MultiColumnAdapter that only adds clearItems, another name for clear; like clear, it sends no
 * notification.
 */
package cn.melsadex.android.widget;

import android.app.Activity;

/**
 * 网格适配器, 同 MultiColumnAdapter。
 */
public abstract class BaseGridAdapter extends MultiColumnAdapter {

	public BaseGridAdapter(Activity activity, int columnCount) {
		super(activity, columnCount);
	}

	/** 同 clear */
	public void clearItems() {
		clear();
	}
}
