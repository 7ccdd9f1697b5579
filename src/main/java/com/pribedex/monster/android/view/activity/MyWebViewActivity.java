/*
 * Shows a web page in a WebView, with the title and address taken from the launching intent's
 * param_web_title and param_web_url extras. onCreate turns on hardware acceleration for the
 * window, binds views and configures the settings. It then attaches the chrome and view clients
 * before loading, so the first load already reports progress. Link navigations keep loading inside
 * the same view, and a progress bar follows loading until it reaches 100.
 */
package com.pribedex.monster.android.view.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pribedex.monster.android.R;

/**
 * 应用内网页
 */
public class MyWebViewActivity extends BaseActivity {


    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.progressbar)
    ProgressBar progressbar;

    private String url = "";
    private String title = "";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        ButterKnife.bind(this);

        setupWebView();
        prepare();
        loadWebPage();

    }

    private void setupWebView() {
        // Wide viewport with overview mode lays the page out at its declared width and zooms out
        // to fit the screen; JavaScript is enabled as well.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    private void prepare() {
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
    }

    /**
     * 加载网页
     */
    private void loadWebPage() {
        // A missing extra leaves title or url null, replacing the empty-string defaults.
        title = getIntent().getStringExtra("param_web_title");
        url = getIntent().getStringExtra("param_web_url");
        titleView.setText(title);
        webView.loadUrl(url);
    }


    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again if it was hidden, so a
            // later navigation brings the bar back.
            if (newProgress == 100) {
                progressbar.setVisibility(View.GONE);
            } else {
                if (View.GONE == progressbar.getVisibility()) {
                    progressbar.setVisibility(View.VISIBLE);
                }
                progressbar.setProgress(newProgress);
            }
        }
    };


    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation loads into this same WebView, and returning true marks the request
            // as handled here, so links stay inside the activity.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of proceeding, so a page with a certificate
            // problem is not shown.
            handler.cancel();
        }
    };
}
