/*
 * Shows the app's version state and drives the update flow. Each onResume either trusts the
 * "update" intent extra or runs checkUpdate. The AppUpdater callbacks in checkUpdate record
 * hasNewVersion and newVersionUrl, then call loadData to switch between a WebView of update notes
 * and the plain version result. The single button shares that state: it downloads when a URL is
 * known and otherwise starts a new check.
 */
package com.melsadex.join.homed.mobile.yixing.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.vector.update_app.custom.AppUpdater;
import com.vector.update_app.custom.DownloadListener2;
import com.vector.update_app.custom.UpdateCallback;

/**
 * 版本信息与升级
 */
public class UpdateActivity extends BaseActivity {
	private Button updateButton;
	private TextView backText;
	private TextView versionText;
	private View loadingView;
	private View resultView;
	private WebView webView;

	/**
	 * 是否有新版本
	 */
	boolean hasNewVersion;

	/**
	 * 新版本下载地址
	 */
	String newVersionUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		progressBar = (ProgressBar) findViewById(R.id.update_progress);
		progressBar.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.webview);
		// JavaScript is on for the update notes page. LOAD_NO_CACHE together with the clearCache
		// call in loadData makes each visit fetch the page fresh.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {

				// At 100 the page has finished loading, so the bar is hidden. Any lower value
				// shows the bar and passes that value to setProgress, so 40 sets it to 40.
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(progress);
				}
				super.onProgressChanged(view, progress);
			}
		});
		updateButton = (Button) findViewById(R.id.update_button);
		backText = (TextView) findViewById(R.id.update_back);
		versionText = (TextView) findViewById(R.id.updateversion);
		IconFont.applyToView(backText);
		updateButton.setText("更新");
		updateButton.setEnabled(true);
		loadingView = findViewById(R.id.view_loading);
		resultView = findViewById(R.id.view_result);
		IconFont.applyToView((TextView) findViewById(R.id.homed));

		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This only downloads once a check has stored a URL. When the activity is opened
				// with update=true, newVersionUrl is still null, so the first tap runs checkUpdate
				// to fetch it and a later tap downloads.
				if (hasNewVersion && !TextUtils.isEmpty(newVersionUrl)) {
					AppUpdater.downloadApk(UpdateActivity.this, newVersionUrl,
							new DownloadListener2() {
							});
				} else {
					checkUpdate();
				}
			}
		});

	}

	ProgressBar progressBar;

	@Override
	protected void onResume() {
		super.onResume();

		// This runs on every resume, so coming back to the screen repeats the check or reloads the
		// notes.
		hasNewVersion = getIntent().getBooleanExtra("update", false);
		if (hasNewVersion) {
			//has new app
			loadData();
		} else {
			//check new app
			checkUpdate();
		}
	}

	/**
	 * 手动检测版本更新
	 */
	final void checkUpdate() {
		// The button stays disabled until a callback below reaches loadData and re-enables it, so
		// a second check cannot start while one is running.
		updateButton.setText("正在检查更新");
		updateButton.setEnabled(false);
		AppUpdater.checkUpdateNoDialog(this, new UpdateCallback() {
			@Override
			public void onFinish(String versionName, String newAppUrl) {
				Logger.info("onlyCheckUpdate hasNewApp versionName:" + versionName);
				// onFinish means a newer version exists, and its URL is kept for the button's
				// download branch.
				newVersionUrl = newAppUrl;
				hasNewVersion = true;
				loadData();
			}

			@Override
			public void onCancel() {
				// onCancel is treated as no newer version, which leads loadData to show the
				// installed version.
				hasNewVersion = false;
				loadData();
			}
		});
	}

	private void loadData() {
		System.out.println("loadData,hasNewVer:" + hasNewVersion);
		if (hasNewVersion) {
			// 修改UI
			webView.clearCache(true);
			webView.loadUrl(AppConfig.updateInfoUrl);
			loadingView.setVisibility(View.INVISIBLE);
			resultView.setVisibility(View.INVISIBLE);
			webView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			updateButton.setText("更新");
			updateButton.setEnabled(true);
		} else {
			loadingView.setVisibility(View.INVISIBLE);
			resultView.setVisibility(View.VISIBLE);
			try {
				PackageManager packageManager = getPackageManager();
				PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
				// The installed versionName is shown with a v prefix, so 2.3.1 becomes v2.3.1. If
				// the package lookup fails, the text is left as it was.
				versionText.setText("v" + info.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			webView.setVisibility(View.INVISIBLE);
			updateButton.setText("检查更新");
			updateButton.setEnabled(true);
		}
		// The back label gets its click handler only here, so it does nothing until the first
		// loadData call.
		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

}
