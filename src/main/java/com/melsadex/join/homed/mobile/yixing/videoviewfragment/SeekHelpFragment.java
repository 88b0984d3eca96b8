/*
 * Shows a full-screen help overlay that steps through a ViewFlipper on each tap and closes after
 * the last page or through the close view. Every way of closing goes through dismiss. dismiss
 * stores false under "show_full_screen" in the preferences named by AppConfig.setKeyword and then
 * calls the callback's onTap, if one was given.
 */
package com.melsadex.join.homed.mobile.yixing.videoviewfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.yixing.R;

public class SeekHelpFragment extends DialogFragment {

	ViewFlipper viewFlipper;
	/**
	 * Null when the no-argument constructor is used, which is why dismiss checks it.
	 */
	OnChannelSelectedListener callback;

	public SeekHelpFragment() {
		super();
	}

	public SeekHelpFragment(OnChannelSelectedListener callback) {
		super();
		this.callback = callback;
	}

	@Override
	public void dismiss() {
		// Needs an attached activity; commit writes the flag synchronously, before the callback
		// runs.
		getActivity()
				.getSharedPreferences(AppConfig.setKeyword, Context.MODE_PRIVATE)
				.edit().putBoolean("show_full_screen", false)
				.commit();
		if (callback != null) {
			callback.onTap();
		}
		super.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setStyle(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_seek_help, container, false);
		viewFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);
		viewFlipper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageIndex++;
				// From page 1, the first tap shows page 2 and the second page 3. The third tap
				// raises pageIndex to 4, which dismisses, and showNext still runs on the closing
				// dialog.
				if (pageIndex > 3) {
					dismiss();
				}
				viewFlipper.showNext();
			}

		});
		view.findViewById(R.id.close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		return view;
	}

	/**
	 * 1-based number of the flipper page currently on screen.
	 */
	private int pageIndex = 1;
}
