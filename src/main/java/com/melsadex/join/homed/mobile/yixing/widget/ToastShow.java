package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts through one Toast object, so a new text replaces the one on screen instead
 * of queueing behind it.
 */
public class ToastShow {

	private Context mContext;
	private Toast mToast;

	public ToastShow(Context ctx) {
		// The application context keeps the stored Toast from holding on to an Activity.
		mContext = ctx.getApplicationContext();
	}

	public void toastShow(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			// The reused toast gets its short duration set again on every call.
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
}
