/*
 * Hosts the download screen. It reads the requested content type and a series id from the
 * launching intent, then places one list fragment in R.id.holder_fragment: the news fragment for
 * DOWNLOAD_NEWS and the movie fragment for every other type. The toolbar back button closes the
 * screen. The right toolbar button opens a bottom dialog with a wheel picker, and the chosen index
 * is written to the shared settings under PREFERECE_DOWNLOAD_RATE.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.widget.WheelView;

import java.util.Arrays;

public class DownloadActivity extends BaseActivity {

	/**
	 * Intent extra and fragment argument key that carries one of the DOWNLOAD_* values below.
	 */
	public static final String DOWNLOAD_TYPE = "download_type";
	public static final String PREFERECE_DOWNLOAD_RATE = "download_rate";
	
	public static final int DOWNLOAD_MOVIE = 1;
	public static final int DOWNLOAD_VARIETY = 2;
	public static final int DOWNLOAD_TELEPLAY = 3;
	public static final int DOWNLOAD_NEWS = 4;

	private int downloadType = DOWNLOAD_MOVIE;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra falls back to DOWNLOAD_MOVIE, so the movie fragment is shown.
		downloadType = getIntent().getIntExtra(DOWNLOAD_TYPE,
				DOWNLOAD_MOVIE);
		
		preferences = getSharedPreferences(MobileConfig.SP_KEY_SET,
				Context.MODE_PRIVATE);
		// This one editor is kept for the activity's life and is reused by every rate dialog
		// opened later.
		editor = preferences.edit();
		
		setContentView(R.layout.activity_download);

		// This must run after setContentView, because it looks up the toolbar views in the
		// inflated layout.
		initUI();
	}

	private void initFragment() {
		if (downloadType != DOWNLOAD_NEWS) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(
							R.id.holder_fragment,
							DownloadMovieFragment.createFragment(downloadType, getIntent().getStringExtra("series_id"))).commit();
		} else {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(
							R.id.holder_fragment,
							DownloadNewsFragment.createFragment(getIntent().getStringExtra("series_id"))).commit();
		}
	}

	private void initUI() {

		TextView back = (TextView) findViewById(R.id.toolbar_left);
		Icon.applyTypeface(back);
		back.setOnClickListener(mListener);
		
		TextView configuration = (TextView) findViewById(R.id.toolbar_right);
		configuration.setOnClickListener(mListener);

		initFragment();

	}

	View.OnClickListener mListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.toolbar_left:
				onBackPressed();
				break;
			case R.id.toolbar_right:
				// The stored value is a wheel index. It defaults to 0, the first label, when
				// nothing has been saved yet.
				int currentRate = preferences.getInt(PREFERECE_DOWNLOAD_RATE, 0);
				// The order of the labels fixes what each stored index means, so reordering the
				// array changes the meaning of values already saved.
				showDialog(PREFERECE_DOWNLOAD_RATE, new String[]{"超清","高清","标清","流畅"}, currentRate);
				break;
			}

		}
	};
	
	public void showDialog(final String key, final String[] data, int seletion) {
		
	     final AlertDialog dialog = new AlertDialog.Builder(DownloadActivity.this).create();
	     // The dialog is shown before its window content is replaced, because AlertDialog installs
	     // its own layout when first shown and that would override dialog_mycenter.
	     dialog.show();
	     
	     Window window = dialog.getWindow();

	     window.setContentView(R.layout.dialog_mycenter);
	     
	     window.setGravity(Gravity.BOTTOM);
	     window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    
	     TextView ok = (TextView) window.findViewById(R.id.dialog_ok);
	     TextView cancel = (TextView) window.findViewById(R.id.dialog_cancel);
	     
	     final WheelView wheelView = (WheelView) window.findViewById(R.id.wheel_view);
	     wheelView.setItems(Arrays.asList(data));
	     wheelView.setSeletion(seletion);
	     
	     ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
           	 dialog.cancel();
            // Only OK saves: the selected wheel index is committed synchronously, while cancel
            // leaves the stored value unchanged.
            editor.putInt(key, wheelView.getSeletedIndex());
        	editor.commit();
            }
        });
	    
	     cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
	       	 dialog.cancel();
            }
        });
	}
}
