package cn.melsadex.android.widget;

import android.view.View;
import android.widget.ListAdapter;

/**
 * 把若干适配器和视图接成一个列表, 同 MergeAdapter。
 */
public class LoadingDialog extends MergeAdapter {

	/** 同 addView */
	public void addItemView(View view) {
		addView(view);
	}

	/** 同 addAdapter */
	public void setAdapter(ListAdapter adapter) {
		// Appends and does not replace: each call adds one more adapter.
		addAdapter(adapter);
	}
}
