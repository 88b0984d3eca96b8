/*
 * Shows a full-screen settings dialog for two playback options kept in the private
 * SharedPreferences file named by AppConfig.setKeyword. "auto_play_recommend" defaults to true,
 * appears as a pair of on and off icons with exactly one selected, and is mirrored in the
 * autoPlayRecommend field. "jumpstart" defaults to false and appears as a check icon that shows or
 * clears on each tap. Every change is written with commit at once, and a tap on the space view
 * dismisses the dialog.
 */
package com.melsadex.join.homed.mobile.yixing.videoviewfragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;

public class VideoSetFragment extends DialogFragment {
	TextView jumpstartView;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	TextView autoPlayOnView;
	TextView autoPlayOffView;
	/**
	 * Overwritten from preferences in onCreateView, so this false holds only before the view
	 * exists.
	 */
	boolean autoPlayRecommend = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Preferences are read again each time the view is created, so the dialog opens with the
		// stored values.
		prefs = getActivity().getSharedPreferences(AppConfig.setKeyword, getActivity().MODE_PRIVATE);
		editor = prefs.edit();
		autoPlayRecommend = prefs.getBoolean("auto_play_recommend", true);
		
		View v = inflater.inflate(R.layout.frag_set_video, container, false);
		autoPlayOnView = (TextView) v.findViewById(R.id.icon_1);
		autoPlayOffView = (TextView) v.findViewById(R.id.icon_2);
		jumpstartView = (TextView) v.findViewById(R.id.icon_start);
		jumpstartView.setOnClickListener(jumpstartListener);
		IconFont.applyToView(jumpstartView);
		// Icon and label share one listener, so tapping either one toggles the option.
		v.findViewById(R.id.text_start).setOnClickListener(jumpstartListener);
		v.findViewById(R.id.text_1).setOnClickListener(autoPlayListener);
		v.findViewById(R.id.text_2).setOnClickListener(autoPlayListener);
		
	
		// Must run after the two icon views are found, because updateSelection uses them.
		updateSelection();
		if (prefs.getBoolean("jumpstart", false))
			jumpstartView.setText(getResources().getString(R.string.icon_select));
		else
			jumpstartView.setText("");

		v.findViewById(R.id.space).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return v;
	}

	View.OnClickListener autoPlayListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the option already chosen returns early, so nothing is written.
			switch (v.getId()) {
			case R.id.text_1:
				if (autoPlayRecommend)
					return;
				autoPlayRecommend = true;
				updateSelection();
				editor.putBoolean("auto_play_recommend", true).commit();
				break;
			case R.id.text_2:
				if (!autoPlayRecommend)
					return;
				autoPlayRecommend = false;
				updateSelection();
				editor.putBoolean("auto_play_recommend", false).commit();
				break;
			}
		}
	};
	
	View.OnClickListener jumpstartListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The stored value decides the toggle, not a field, so each tap flips what preferences
			// hold and the icon follows it.
			boolean jumpstart = prefs.getBoolean("jumpstart", false);
			if (!jumpstart)
				jumpstartView.setText(getResources().getString(R.string.icon_select));
			else
				jumpstartView.setText("");

			editor.putBoolean("jumpstart", !jumpstart);
			editor.commit();
		}
	};
	
	/**
	 * Keeps exactly one of the two icons selected, matching autoPlayRecommend.
	 */
	private void updateSelection() {
		if (autoPlayRecommend) {
			autoPlayOnView.setSelected(true);
			autoPlayOffView.setSelected(false);
		} else {
			autoPlayOnView.setSelected(false);
			autoPlayOffView.setSelected(true);
		}
	}
}
