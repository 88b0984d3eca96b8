/*
 * Shows the page whose address arrives in the launching intent's AD_URL extra, in a WebView with a
 * progress bar and a back button. onCreate reads the extra and builds the views, and onResume
 * loads the page.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.yixing.font.Icon;

public class AdWebViewActivity extends Activity {

	public static final String AD_URL = "ad_url";

	private String adUrl = null;

	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adUrl = getIntent().getStringExtra(AD_URL);
		setContentView(R.layout.activity_ad_web_view);
		initUI();
	}

	@Override
	protected void onResume() {
		// Loads on every resume, so coming back to this screen reloads the page.
		loadUrl();
		super.onResume();
	}

	private void initUI() {
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		progressBar.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setSupportZoom(true);
		webView.setWebViewClient(new WebViewClient() {
			// Loading the URL here and returning true keeps link navigation inside this WebView
			// instead of passing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar shows during loading and is hidden once progress reaches 100.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);// 加载完网页进度条消失
				} else {// 开始加载网页时显示进度条
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);// 设置进度值
				}
				super.onProgressChanged(view, newProgress);

			}

		});
		TextView back = (TextView) findViewById(R.id.back);
		Icon.applyTypeface(back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void loadUrl() {
		if (TextUtils.isEmpty(adUrl)) {
			// A missing or empty extra closes the screen at once without loading anything.
			onBackPressed();
			return;
		}
		webView.loadUrl(adUrl);
	}

}
