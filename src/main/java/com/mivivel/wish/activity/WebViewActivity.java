/*
 * Shows a page described by Intent extras: a title (falling back to the app name), an optional
 * description, and either a URL or raw HTML in a WebView with JavaScript on. Links stay inside the
 * WebView, page start and finish toggle the loading indicator, and the page's own title replaces
 * the header text once it arrives.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.utils.WishPreferences;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    public TextView titleView;
    public TextView descView;
    public WebView webView;

    private String title;
    private String desc;
    private String webUrl;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        findViewById(R.id.action_back).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.action_title);
        descView = (TextView) findViewById(R.id.tv_content);
        webView = (WebView) findViewById(R.id.web_view);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // A missing or empty title extra falls back to the app name.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.app_name);
        }

        titleView.setText(title);

        desc = intent.getStringExtra("desc");
        if (!TextUtils.isEmpty(desc)) {
            descView.setText(desc);
        }

        webUrl = intent.getStringExtra("web_url");

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        if (!TextUtils.isEmpty(webUrl)) {
            Map<String, String> header = new HashMap<>();
            header.put("sn", WishPreferences.getSn());
            // A value starting with http is loaded with the stored sn as a request header; any
            // other non-empty value is itself rendered as HTML markup.
            if (webUrl.startsWith("http")) {
                webView.loadUrl(webUrl, header);
            } else {
                webView.loadDataWithBaseURL(null, webUrl, "text/html", "utf-8", null);
            }
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // Drives the loading indicator from page start and finish, and keeps clicked links inside
        // the WebView by loading them itself and returning true.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Overwrites the title from the extras whenever the loaded page reports its own
                // title.
                titleView.setText(title);
            }
        });

    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Teardown runs in order: blank the content, clear history, detach from the parent
            // layout, then destroy and drop the reference; the null check skips it all once the
            // view is gone.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            //clear history
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
