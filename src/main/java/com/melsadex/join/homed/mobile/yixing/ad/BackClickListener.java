/*
 * Sends taps on the on-screen back view to the activity's onBackPressed, without stepping through
 * WebView history first.
 */
package com.melsadex.join.homed.mobile.yixing.ad;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

	final AdWebViewActivity activity;

	BackClickListener(AdWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.onBackPressed();
	}

}
