package com.melsadex.join.homed.js;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;

/**
 * Shows a web application (a third-party app opened from a portal page, the order page, ...).
 * Extras: "url" the page to load, "name" the title, "show_title" false hides the title bar.
 * A page on the portal's own host gets the same "IpanelJsInterface" object as the portal pages,
 * so it can read the account (token, user id, device) of the app; a third-party page gets none,
 * and a link from a portal page to another host opens in the browser.
 */
public class WebViewActivity extends Activity {

	private WebView webView;
	private ProgressBar progressBar;

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		String url = getIntent().getStringExtra("url");
		String name = getIntent().getStringExtra("name");
		boolean showTitle = getIntent().getBooleanExtra("show_title", true);

		findViewById(R.id.title_bar).setVisibility(showTitle ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.title)).setText(name);
		TextView back = (TextView) findViewById(R.id.back);
		IconFont.applyToView(back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		final String portalHost = Uri.parse(AppConfig.wisdomCircleUrl).getHost();
		final boolean portalPage = url != null && portalHost != null && portalHost.equals(Uri.parse(url).getHost());
		if (portalPage) {
			webView.addJavascriptInterface(new IpanelJsObject(this), "IpanelJsInterface");
		}
		// links open inside this page instead of the browser, but the bridge stays on the portal's host
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				if (portalPage && !portalHost.equals(Uri.parse(link).getHost())) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
					return true;
				}
				return false;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
				progressBar.setProgress(progress);
			}
		});
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Back goes back in the page history first, and closes the screen on the first page.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
