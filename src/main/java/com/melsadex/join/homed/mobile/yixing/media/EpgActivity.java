/*
 * Shows one channel's programme content in a titled screen that reuses the channel-type layout and
 * its fragment container. The "type" extra picks the fragment: 0 (the default) loads EpgFragment
 * with the channel id and name, and 1 loads EventListFragment with the id only. Any other value
 * leaves the container empty.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BasePageIndicatorActivity;
import com.melsadex.join.homed.mobile.yixing.R;

public class EpgActivity extends BasePageIndicatorActivity {

	private TextView titleBack, titleText;
	private String channelId, channelName;
	private int channelType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channeltype);
		channelType = this.getIntent().getIntExtra("type", 0);

		channelId = getIntent().getStringExtra("channel_id");
		channelName = getIntent().getStringExtra("channel_name");
		titleBack = (TextView) findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.title_text);
		IconFont.applyToView(titleBack);
		// A missing or empty name leaves whatever title the layout already shows.
		if (!TextUtils.isEmpty(channelName)) {
			titleText.setText(channelName);
		}
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EpgActivity.this.onBackPressed();
			}
		});

		// With no "type" extra, channelType stays 0 and the EPG fragment is shown.
		if (channelType == 0) {
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_channeltype, EpgFragment.newInstance(channelId, channelName)).commit();
		} else if (channelType == 1) {
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_channeltype, EventListFragment.newInstance(channelId)).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
