/*
 * Shows a UnionPay payment page by loading the HTML passed in the unionFrom extra straight into a
 * WebView with JavaScript on. Navigation stays inside the WebView until a URL containing
 * callback.action appears, which closes the screen through onBackPressed, and pages with SSL
 * errors are not loaded. The title's back arrow steps back through web history before leaving, and
 * the right-hand title button reloads the current page.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.yixing.font.Icon;

public class UnionPayActivity extends FragmentActivity {
    public static String TAG = UnionPayActivity.class.getSimpleName();

    private TextView back, title, refresh;

    private WebView webView;

    // 银联支付
    private String formContent = "";
    private Handler mHandler = null;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unionpay);
        // Null when the extra is absent; webpostData then loads nothing.
        formContent = getIntent().getStringExtra("unionFrom");
        initView();
        webpostData();
    }

    void initView() {
        back = (TextView) findViewById(R.id.title_back);
        Icon.applyTypeface(back);
        title = (TextView) findViewById(R.id.title_text);
        title.setText("银联支付");
        refresh = (TextView) findViewById(R.id.title_right);
        refresh.setText("刷新");
        refresh.setVisibility(View.VISIBLE);
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);

        webView.setWebViewClient(new HelloWebViewClient());

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Web history is used first, so the screen closes only from the first page.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                else {
                    onBackPressed();
                }
            }
        });


        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });


        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Loads the form as an HTML document with no base URL; an empty or null form leaves the
     * WebView blank.
     */
    private void webpostData() {
        if (TextUtils.isEmpty(formContent)) {
            System.out.println("formContent == null");
            return;
        }
        System.out.println("webview load load load: " + formContent);
        webView.loadData(formContent, "text/html", "UTF-8");
    }


    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("---web----urll:" + url.toString());
            if (url.contains("callback.action")) {
                onBackPressed();
            }
            else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling refuses the page, so a certificate problem stops the load rather than
            // continuing.
            handler.cancel();
        }
    }
}
