/*
 * Shows short toasts through one Toast per instance, updating its text instead of creating
 * another.
 */
package com.melsadex.join.homed.widget;

import android.content.Context;
import android.widget.Toast;

public final class TipView
{
	private Context context;
	private Toast toast=null;

	public TipView(Context context) {
		this.context = context;
	}
	
	public final void showToast(String msg)
	{
		if(toast == null)
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		else
			toast.setText(msg);
		toast.show();
	}
}
