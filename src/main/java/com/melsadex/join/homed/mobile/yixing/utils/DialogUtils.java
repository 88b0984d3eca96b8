package com.melsadex.join.homed.mobile.yixing.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import java.util.List;

public class DialogUtils {

	public interface OnOkClickListener {
		/**
		 * @param index position of the chosen item in the list given to the dialog
		 */
		public void onOkClick(int index);
	}

	/**
	 * 展示单选列表对话框，确定后回调所选位置
	 * 
	 * The dialog is a system alert window, so it can be shown with the application context and
	 * no activity in front.
	 */
	public static void showMultiChooseDialog(Context context, String title, List<String> items,
			int checkedIndex, final OnOkClickListener listener) {
		// An array so the anonymous listener can write the choice. It starts at checkedIndex, so
		// OK without touching a row reports the preselected position.
		final int[] selected = { checkedIndex };
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setSingleChoiceItems(items.toArray(new String[items.size()]), checkedIndex,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								selected[0] = which;
							}
						})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (listener != null) {
							listener.onOkClick(selected[0]);
						}
					}
				})
				.setNegativeButton("取消", null)
				.create();
		// The window type has to be set before show(), while the window is not yet added.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
}
