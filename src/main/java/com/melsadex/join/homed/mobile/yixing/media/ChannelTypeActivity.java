/*
 * Shows a titled screen that holds either the live channel list or the look-back channel list,
 * chosen once in onCreate from the "islookback" intent extra. That single flag sets both the title
 * text and which fragment fills the container. The back arrow hands off to onBackPressed. The
 * right-hand "manage" button would open ChannelManageActivity, but it starts hidden.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BasePageIndicatorActivity;
import com.melsadex.join.homed.mobile.yixing.R;

public class ChannelTypeActivity extends BasePageIndicatorActivity {
	private TextView titleBack, titleText, titleRight;
	/**
	 * Defaults to false, so a missing extra means live mode.
	 */
	private boolean lookBack = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channeltype);
		lookBack = getIntent().getBooleanExtra("islookback", false);
		titleBack = (TextView) findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.title_text);
		titleRight = (TextView) findViewById(R.id.title_right);
		IconFont.applyToView(titleBack);
		if (!lookBack) {
			titleText.setText("直播");
		} else {
			titleText.setText("回看");
		}
		// The button is hidden here, so the click listener set below only fires if something makes
		// the button visible again.
		titleRight.setVisibility(View.GONE);
		titleRight.setText("管理");
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChannelTypeActivity.this, ChannelManageActivity.class);
				ChannelTypeActivity.this.startActivity(intent);
			}
		});
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		if (!lookBack) {
			// replace swaps out whatever fragment the container already holds, so the screen hosts
			// only one list fragment at a time.
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_channeltype, new ChannelListFragment_2()).commit();
		} else {
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_channeltype, new ChannelLookBackListFragment()).commit();
		}
	}
}
