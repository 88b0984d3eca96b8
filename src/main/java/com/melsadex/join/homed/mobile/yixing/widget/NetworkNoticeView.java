/*
 * A banner that is shown while the device reports no network and hidden once a connection returns.
 * The constructor inflates the tip layout, gives its settings button a rounded outline in the
 * theme color, wires it to open the system settings screen, and registers a connectivity receiver
 * that sets visibility on each broadcast. The receiverRegistered flag keeps registration and
 * unregistration paired across the constructor and the later attach and detach calls.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;

public class NetworkNoticeView extends LinearLayout {
	public NetworkNoticeView(final Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		LayoutInflater.from(context).inflate(R.layout.network_tips, this, true);
		settingsButton = (Button) findViewById(R.id.to_setting);
		noNetworkIcon = (TextView) findViewById(R.id.no_network_icon);
		IconFont.applyToView(noNetworkIcon);
		GradientDrawable gd = new GradientDrawable();
		// Corner radius and stroke width are raw pixel values, not scaled by density.
		gd.setCornerRadius(15);
		gd.setStroke(1, getResources().getColor(AppConfig.themeColorRes));
		settingsButton
				.setTextColor(getResources().getColor(AppConfig.themeColorRes));
		settingsButton.setBackgroundDrawable(gd);
		settingsButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				getContext().startActivity(intent);
			}
		});
		// network type 0 means no connection
		if (NetworkUtils.getNetworkType(context) == 0)
			this.setVisibility(View.VISIBLE);
		// The receiver is registered on the passed context, unregistered when the view is detached
		// and registered again when it is attached.
		networkReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("NetworkNoticeView", "onReceive action="
						+ intent.getAction());
				// Checks the current network type instead of reading the intent, so each broadcast
				// sets visibility from the live state.
				if (NetworkUtils.getNetworkType(context) == 0)
					NetworkNoticeView.this.setVisibility(View.VISIBLE);
				else
					NetworkNoticeView.this.setVisibility(View.GONE);
			}
		};
		context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// Records the constructor's registration so the first onAttachedToWindow does not register
		// the receiver a second time.
		receiverRegistered = true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!receiverRegistered) {
			getContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			receiverRegistered = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (receiverRegistered) {
			// getContext() returns the constructor's context, so the receiver is unregistered from
			// the same context it was registered on.
			getContext().unregisterReceiver(networkReceiver);
			receiverRegistered = false;
		}
		super.onDetachedFromWindow();
	}

	private BroadcastReceiver networkReceiver;
	private boolean receiverRegistered;

	Button settingsButton;
	TextView noNetworkIcon;
}
