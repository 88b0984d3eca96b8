/*
 * A DialogFragment whose window is see-through, full screen and untitled, showing the help layout
 * until the user taps it.
 */
package com.melsadex.join.homed.mobile.yixing.videoviewfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsadex.join.homed.mobile.yixing.R;

/**
 * 没有可推送的设备时弹出的全屏说明，告诉用户怎样把节目推到电视上；点任意处关闭。
 */
public class PushHelpFragment extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The style is set before super.onCreate, so it is already in place when the dialog window
		// is built later.
		setStyle(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_push_help, container, false);
		// The listener sits on the inflated root, so a tap anywhere on the layout that no child
		// view consumes closes the dialog.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}
}
