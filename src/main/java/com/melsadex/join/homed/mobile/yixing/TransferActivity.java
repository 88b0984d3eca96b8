package com.melsadex.join.homed.mobile.yixing;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;

/**
 * Translucent activity that looks up an id by type and forwards to the player. With an unknown
 * type it closes immediately.
 */
public class TransferActivity extends BaseActivity {
	static final String TAG = TransferActivity.class.getSimpleName();
	String id;
	private String type;;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 Window window = getWindow();
		   WindowManager.LayoutParams layoutParams = window.getAttributes();
		   // Assigning the flags replaces all existing window flags with keep-screen-on only.
		   layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		   layoutParams.alpha =0.6f;
		   window.setAttributes(layoutParams);

		type = getIntent().getStringExtra("type");
		id = getIntent().getStringExtra("id");
		Logger.log(TAG, "type:" + type +" id:" + id);
		// Types "2" and "98" are looked up as videos, "4" and "99" as events. A missing type extra
		// throws here.
		if (type.equals("2") ||type.equals("98")) {
			ApiManager.getInstance().getVideoInfo(id, new TransferActivity$1(this));
		} else if ( type.equals("4")|| type.equals("99")) {
			ApiManager.getInstance().getEventInfo(id, 0, true, new TransferActivity$2(this));

		} else
			finish();
	}

}
