/*
 * Lets the hardware back key step back through the WebView's history before it reaches the
 * activity.
 */
package com.melsadex.join.homed.mobile.yixing.ad;

import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener implements View.OnKeyListener {

	final AdWebViewActivity activity;

	BackKeyListener(AdWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		// Stays false for key-up events, other keys, or an empty history, so those events go on to
		// normal handling.
		boolean consume = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {

				if (activity.webView.canGoBack()) {
					activity.webView.goBack();
					consume = true;
				}

			}
		}
		return consume;
	}

}
