/*
 * A home toolbar that inflates its own layout, draws its icons with the icon font and opens a
 * screen for each tapped icon. The constructor finds the four icon views and the title and styles
 * all five. It registers this view as click listener on the four icons only, so the title does not
 * react to taps. onClick picks the target activity by the tapped view's id.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.MyHomeActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.remote.RemoteControlActivity;
import com.melsadex.join.homed.mobile.yixing.search.SearchActivity_2;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;

public class ToolsBarView extends LinearLayout implements OnClickListener {

	TextView searchIcon;
	TextView historyIcon;
	TextView codeIcon;
	TextView remoteIcon;
	TextView titleView;
	public ToolsBarView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		// Attaching to this view makes the inflated children its direct children, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(
				R.layout.toolbar_home_new, this, true);
		
		remoteIcon = (TextView) findViewById(R.id.icon_remote);
		historyIcon = (TextView) findViewById(R.id.icon_history);
		searchIcon = (TextView) findViewById(R.id.icon_search);
		codeIcon = (TextView) findViewById(R.id.icon_code);
		titleView = (TextView) findViewById(R.id.actionbar_smallTitle);
		IconFont.applyToView(codeIcon);
		IconFont.applyToView(remoteIcon);
		IconFont.applyToView(historyIcon);
		IconFont.applyToView(searchIcon);
		IconFont.applyToView(titleView);
		remoteIcon.setOnClickListener(this);
		historyIcon.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
		codeIcon.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		// Each icon starts its activity from the view's context; an id with no case does nothing.
		switch (v.getId()) {
		case R.id.icon_search:
			intent = new Intent(getContext(),SearchActivity_2.class);
			getContext().startActivity(intent);
			break;
		case R.id.icon_code:
			intent = new Intent(getContext(),QRZbarActivity.class);
			getContext().startActivity(intent);
			break;
		case R.id.icon_remote:
			intent = new Intent(getContext(),RemoteControlActivity.class);
			getContext().startActivity(intent);
			break;
		case R.id.icon_history:
			intent = new Intent(getContext(),MyHomeActivity.class);
			intent.putExtra("type", 101);
			getContext().startActivity(intent);
			break;
		}
	}
}
