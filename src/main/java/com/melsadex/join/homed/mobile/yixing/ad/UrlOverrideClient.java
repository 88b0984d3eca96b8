/*
 * Keeps link navigation inside the ad WebView rather than handing it to another app.
 */
package com.melsadex.join.homed.mobile.yixing.ad;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class UrlOverrideClient extends WebViewClient {

	final AdWebViewActivity activity;

	UrlOverrideClient(AdWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true cancels the original navigation and replays it
		// in the same view.
		view.loadUrl(url);
		return true;
	}

}
