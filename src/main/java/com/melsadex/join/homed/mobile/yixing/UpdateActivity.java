/*
 * Checks for and offers a new app version. onResume treats a true update extra as an already known
 * result and shows it, or else starts a check through UpdateHelper.checkForUpdate, whose onResult
 * stores hasNewVer and calls showData. showData either loads the release page from
 * UpdateHelper.UPDATE_HOST into the WebView or shows the installed version, and the button then
 * downloads the APK or checks again depending on hasNewVer.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsadex.join.homed.entity.UpdateInfo;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.update.UpdateHelper;

public class UpdateActivity extends BaseActivity {
    private TextView back;
    private TextView updateversion;

    private WebView webView;
    private Button button;
    private View loadingView, resultView;
    private boolean hasNewVer;//是否有新版本
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        initUI();
    }

    private void initUI() {
        progressBar = (ProgressBar) findViewById(R.id.update_progress);
        progressBar.setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // No cache here, and showData also clears it, so the release page is fetched fresh every
        // time.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden once loading reaches 100 and shows the current percentage
                // before that.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
        button = (Button) findViewById(R.id.update_button);
        back = (TextView) findViewById(R.id.update_back);
        updateversion = (TextView) findViewById(R.id.updateversion);
        Icon.applyTypeface(back);
        button.setText("更新");
        button.setEnabled(true);
        loadingView = findViewById(R.id.view_loading);
        resultView = findViewById(R.id.view_result);
        TextView homed = (TextView) findViewById(R.id.homed);
        Icon.applyTypeface(homed);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a newer version known the button starts the download; otherwise it repeats
                // the check.
                if (hasNewVer) {
                    UpdateHelper.DownloadApk(getApplicationContext());
                }
                else {
                    loadData();
                }
            }
        });
    }

    /**
     * Disables the button while the check runs so a second check cannot start; showData enables it
     * again.
     */
    private void loadData() {
        button.setText("正在检查更新");
        button.setEnabled(false);
        UpdateHelper.checkForUpdate(getApplicationContext(), false, new UpdateHelper.UpdateResultListenner() {

            @Override
            public void onResult(boolean newVersion) {

                hasNewVer = newVersion;
                showData();
            }

            @Override
            public void showUpdate(UpdateInfo.storeVersion version) {

            }
        });
    }

    /**
     * Switches between the release page and the no-update view, and resets the button text to
     * match what a press will do next.
     */
    private void showData() {
        System.out.println("loadData,hasNewVer:" + hasNewVer);
        if (hasNewVer) {
            webView.clearCache(true);
            webView.loadUrl(UpdateHelper.UPDATE_HOST + "website/index.htm");
            loadingView.setVisibility(View.INVISIBLE);
            resultView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            button.setText("更新");
            button.setEnabled(true);
        }
        else {
            loadingView.setVisibility(View.INVISIBLE);
            resultView.setVisibility(View.VISIBLE);
            try {
                // Shows the installed versionName prefixed with v; if the lookup fails the text is
                // left as it was.
                updateversion.setText("v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            webView.setVisibility(View.INVISIBLE);
            button.setText("检查更新");
            button.setEnabled(true);
        }
        // The back arrow gets its listener here, so it responds only after the first showData.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdateActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen repeats the check unless the launching
        // intent says an update exists.
        hasNewVer = getIntent().getBooleanExtra("update", false);
        if (hasNewVer) {
            showData();
        }
        else {
            loadData();
        }
    }
}
