/*
 * Mirrors WebView load progress into the activity's progress bar.
 */
package com.melsadex.join.homed.mobile.yixing.ad;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {

	final AdWebViewActivity activity;

	ProgressChromeClient(AdWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(WebView view, int progress) {
		// At 100 the bar hides; any lower value, such as 40, shows the bar and sets its progress
		// to 40.
		if (progress == 100) {
			activity.progressBar.setVisibility(View.GONE);
		} else {

			activity.progressBar.setVisibility(View.VISIBLE);
			activity.progressBar.setProgress(progress);
		}
		super.onProgressChanged(view, progress);
	}

}
