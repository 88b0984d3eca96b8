package com.melsadex.join.homed.mobile.yixing.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts through one shared Toast, so a new message replaces the one on screen instead of
 * queueing behind it (the static form of widget.ToastShow).
 */
public class ToastUtils {

	private static Toast toast;

	public static void toastShow(Context context, String text) {
		if (toast == null) {
			// The application context, so the static toast does not hold on to an activity after
			// it closes.
			toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
}
