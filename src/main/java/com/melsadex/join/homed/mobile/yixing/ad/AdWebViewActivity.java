/*
 * Shows one URL, passed in the launch intent under the key "ad_url", in a WebView with a progress
 * bar and a back button. launch builds the intent. onCreate reads the URL and wires the WebView to
 * four helper objects that each hold this activity and use its webView and progressBar fields
 * directly, so both fields must be set before any of them fires. The page is loaded in onResume,
 * so it loads again each time the activity comes back to the front.
 */
package com.melsadex.join.homed.mobile.yixing.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;

public class AdWebViewActivity extends Activity {

	/**
	 * Package-private so the key listener can call canGoBack and goBack on it directly.
	 */
	WebView webView;
	ProgressBar progressBar;
	
	private String adUrl = null;

	public static void launch(Context ctx, String url) {
		Intent intent = new Intent(ctx, AdWebViewActivity.class);
		intent.putExtra("ad_url", url);
		ctx.startActivity(intent);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adUrl = getIntent().getStringExtra("ad_url");
		
		setContentView(R.layout.activity_ad_web_view);

		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		// Stays hidden until the chrome client reports progress below 100.
		progressBar.setVisibility(View.GONE);
		
		webView = (WebView) findViewById(R.id.webview);

		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		// Together with the next line, pages lay out at their wide viewport and zoom out to fit
		// the screen width.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		// Keeps link taps inside this view; the chrome client drives the progress bar.
		webView.setWebViewClient(new UrlOverrideClient(this));
		webView.setWebChromeClient(new ProgressChromeClient(this));
		// 按键监听
		webView.setOnKeyListener(new BackKeyListener(this));
		TextView back = (TextView) findViewById(R.id.back);
		IconFont.applyToView(back);
		back.setOnClickListener(new BackClickListener(this));
	}

	@Override
	protected void onResume() {
		if (TextUtils.isEmpty(adUrl)) {
			onBackPressed();
		}
		// Loading here rather than in onCreate repeats the load on every resume.
		webView.loadUrl(adUrl);
		super.onResume();
	}

}
