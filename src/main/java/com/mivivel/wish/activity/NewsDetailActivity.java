/*
 * Shows one news item, whose id comes from the launching intent, and lets the user collect or
 * share it. onCreate wires the views, then loadNewsDetail fetches the item and fills the WebView,
 * title, share URL and collection state. Every network call first reads the stored sn and sends
 * the user to the login screen when it is empty. Collection toggling and sharing read the fields
 * set by that load, so they only carry real data once it has succeeded. After each page finishes
 * loading, a script read from the app assets is injected into it.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.NewsInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 新闻详情页面
 */
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Taken from the "newsId" intent extra and sent as the item id in every request; it stays null
     * if the extra is absent.
     */
    private String newsId;//新闻id
    private WebView webView;
    private ProgressBar progressBar;
    private ImageView collectionButton, shareButton;
    /**
     * Base link handed to the share dialog; null until loadNewsDetail succeeds, and per-platform
     * query parameters are appended to it when sharing.
     */
    private String shareUrl;
    /**
     * 0 means not collected and 1 means collected; it picks which endpoint toggleCollection calls
     * and is flipped only after a successful response.
     */
    private int collectionStatus;
    /**
     * Set from the loaded item; onClick refuses to collect while it is empty, so collecting is
     * blocked until the detail has loaded.
     */
    private String newsTitle;
    /**
     * Made visible when the detail request returns no usable result or the WebView reports a load
     * error; nothing here hides it again.
     */
    private LinearLayout noDataView;//无数据视图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        // Views must be bound before loadNewsDetail runs, because its callback writes into the
        // WebView and the buttons.
        initViews();
        loadNewsDetail();
    }

    /**
     * Reads the news id, binds the views and click handlers, and configures the WebView's settings
     * and clients.
     */
    private void initViews() {
        newsId = getIntent().getStringExtra("newsId");
        webView = (WebView) this.findViewById(R.id.webview);
        progressBar = (ProgressBar) this.findViewById(R.id.progress_web);
        noDataView = (LinearLayout) findViewById(R.id.no_data);
        collectionButton = (ImageView) findViewById(R.id.action_collection);
        shareButton = (ImageView) findViewById(R.id.action_right);
        shareButton.setOnClickListener(this);
        findViewById(R.id.action_back).setOnClickListener(this);
        collectionButton.setOnClickListener(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                noDataView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setLoadWithOverviewMode(true);//是否使用概述模式加载页面
        webSettings.setJavaScriptEnabled(true);//是否支持javascript
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置布局，适应屏幕
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Mixed-content mode exists only from API 21, so older devices keep the WebView default.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The progress bar is hidden at 100 and shown with the current value otherwise, so
                // it reappears for each new navigation.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        // The WebView keeps only the most recently set client, so this one decides error handling,
        // in-view navigation and script injection.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The asset text is wrapped as "(" + text + ")()", so it has to be a function
                // expression; it runs again after every page that finishes, links followed inside
                // the view included.
                webView.loadUrl("javascript:(" + readJsScript() + ")()");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only requests the WebView reports as failed bring up the no-data view; a page
                // that loads with an error status is not covered here.
                noDataView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same view and returning true keeps navigation inside
                // the activity, which lets the back handling walk through the history.
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * 上报分享
     */
    private void reportShare(final int platformType) {
        // Without a stored sn no report is sent; the login screen opens instead, and the share
        // that was just made is not recorded.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("itemId", newsId);
            // Item type 5 and way 1 are fixed here, while the platform code is the value chosen in
            // showShareDialog's callback.
            params.put("shareItemType", "5");
            params.put("platformType", platformType + "");
            params.put("shareWayType", "1");
            params.put("title", newsTitle);
            HttpUtils
                    .post()
                    .url("https://api.campus-news.example/api/2.0/biz/doShare.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(params)
                    .build()
                    .execute(new JsonCallback() {
                        public void onResult(ResultInfo response, int id) {
                            // A response counts as success only when it is non-null, has status 1
                            // and carries a result; a successful report is only logged.
                            if (response != null && response.status == 1 && response.result != null) {
                                Log.i("response", response.toString());
                            } else {
                                TipUtils.showToast(NewsDetailActivity.this, "请求失败");
                            }
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (!NetworkErrorHandler.handleError(NewsDetailActivity.this, e)) {
                                TipUtils.showToast(NewsDetailActivity.this, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            // The library hands back a plain Object, which is cast to ResultInfo
                            // before the shared success check.
                            onResult((ResultInfo) response, id);
                        }
                    });
        }
    }

    /**
     * 加载新闻详情
     */
    private void loadNewsDetail() {
        // Like the other requests, the detail load is skipped for a missing sn, so the page stays
        // empty behind the login screen.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("id", newsId);
            HttpUtils
                    .post()
                    .url("https://api.campus-news.example/api/2.0/biz/getNews.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(params)
                    .build()
                    .execute(new JsonCallback() {
                        public void onResult(ResultInfo response, int id) {
                            if (response != null && response.status == 1 && response.result != null) {
                                // The result JSON is reparsed into the list-item model so that
                                // title, share URL, collection status and content come from one
                                // object.
                                NewsInfo.ResultBean.ListBean model = JSONObject.parseObject(response.result.toJSONString(), NewsInfo.ResultBean.ListBean.class);
                                newsTitle = model.getTitle();
                                shareUrl = model.getShareUrl();
                                collectionStatus = model.getCollectionStatus();
                                // When the item has no content URL, its HTML body is rendered
                                // directly with a null base URL, so relative links in that HTML
                                // have no base to resolve against.
                                if (TextUtils.isEmpty(model.getContentUrl())) {
                                    webView.loadDataWithBaseURL(null, model.getContent(), "text/html", "utf-8", null);
                                } else {
                                    webView.loadUrl(model.getContentUrl());
                                }
                                // Both action buttons are made visible only here, after a
                                // successful load, so collection and sharing are normally
                                // reachable only once the fields above are set.
                                collectionButton.setVisibility(View.VISIBLE);
                                shareButton.setVisibility(View.VISIBLE);
                                // Only status 1 swaps the icon; any other value keeps the layout's
                                // default image.
                                if (collectionStatus == 1) {
                                    collectionButton.setImageResource(R.drawable.icon_has_collection);
                                }
                            } else {
                                noDataView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // handleError returns false when it did not deal with the exception,
                            // and only then is the generic error toast shown; the no-data view is
                            // not shown on a network error.
                            if (!NetworkErrorHandler.handleError(NewsDetailActivity.this, e)) {
                                TipUtils.showToast(NewsDetailActivity.this, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            onResult((ResultInfo) response, id);
                        }
                    });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first. With no history the activity finishes, and
        // the event still passes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * 展示分享框
     */
    private void showShareDialog() {
        // Builds the share dialog from the loaded title and share URL, then gives each target
        // platform its own tracked link before reporting the share.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitleUrl(shareUrl);
        oks.setText(newsTitle);
        oks.setImageUrl("https://res.campus-news.example/o_1bdb8n4bd16ds1lb9q531ljh3s0c.jpg");//网络图片url
        oks.setUrl(shareUrl);
        oks.setComment(newsTitle);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("");
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            String url;
            int platformType;

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // The platform sort id picks a platform code, which is appended to the link and
                // reported. For example, sort id 1 with shareUrl "a?x=1" shares
                // "a?x=1&platform=6&ways=1" and reports platform 6.
                switch (platform.getSortId()) {
                    case 1:
                        url = shareUrl + "&platform=6&ways=1";
                        paramsToShare.setUrl(url);
                        platformType = 6;
                        break;
                    case 3:
                        url = shareUrl + "&platform=5&ways=1";
                        platformType = 5;
                        paramsToShare.setUrl(url);
                        paramsToShare.setTitleUrl(url);
                        paramsToShare.setSiteUrl(url);
                        break;
                    // Sort ids 4 and 5 only replace the main URL; ids 3 and 7 also replace the
                    // title and site URLs.
                    case 4:
                        url = shareUrl + "&platform=1&ways=1";
                        platformType = 1;
                        paramsToShare.setUrl(url);
                        break;
                    case 5:
                        url = shareUrl + "&platform=2&ways=1";
                        platformType = 2;
                        paramsToShare.setUrl(url);
                        break;
                    case 7:
                        url = shareUrl + "&platform=4&ways=1";
                        platformType = 4;
                        paramsToShare.setUrl(url);
                        paramsToShare.setTitleUrl(url);
                        paramsToShare.setSiteUrl(url);
                        break;
                }
                // Runs for every share callback. For a sort id not matched above, the parameters
                // keep the default URL and platformType keeps its last value, which is 0 for the
                // first share from this dialog.
                reportShare(platformType);
            }
        });
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * 切换收藏状态
     */
    private void toggleCollection() {
        // Adds or removes the collection entry for this item depending on collectionStatus, then
        // updates the icon and status once the server confirms.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            String url;
            Map<String, String> params = new HashMap<>();
            params.put("itemId", newsId);
            params.put("itemType", "4");
            // Status 0 calls the add endpoint and sends the title as well; any other value calls
            // the remove endpoint with the item id and type only.
            if (collectionStatus == 0) {
                url = "https://api.campus-news.example/api/2.0/biz/addCollection.json";
                params.put("title", newsTitle);
            } else {
                url = "https://api.campus-news.example/api/2.0/biz/delConnection.json";
            }
            HttpUtils
                    .post()
                    .url(url)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(params)
                    .build()
                    .execute(new JsonCallback() {
                        public void onResult(ResultInfo response, int id) {
                            if (response != null && response.status == 1 && response.result != null) {
                                // The branch follows collectionStatus as it is when the response
                                // arrives, and the status is flipped only on success, so a failed
                                // request leaves both state and icon unchanged.
                                if (collectionStatus == 0) {
                                    TipUtils.showToast(NewsDetailActivity.this, "收藏成功");
                                    collectionButton.setImageResource(R.drawable.icon_has_collection);
                                    collectionStatus = 1;
                                } else {
                                    TipUtils.showToast(NewsDetailActivity.this, "取消收藏成功");
                                    collectionButton.setImageResource(R.drawable.icon_collection);
                                    collectionStatus = 0;
                                }
                            } else {
                                TipUtils.showToast(NewsDetailActivity.this, "请求失败");
                            }
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (!NetworkErrorHandler.handleError(NewsDetailActivity.this, e)) {
                                TipUtils.showToast(NewsDetailActivity.this, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            onResult((ResultInfo) response, id);
                        }
                    });
        }
    }

    /**
     * Reads "js.txt" from the app assets into one string, using the platform default charset. If
     * opening or reading fails, the error is printed and null is returned.
     */
    private String readJsScript() {
        String res = null;
        InputStream in = null;

        try {
            in = getAssets().open("js.txt");
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Reads in 1024-byte chunks until read returns -1 at the end of the stream; each
            // chunk's byte count limits what is copied.
            while ((len = in.read(buffer)) > 0) {
                outStream.write(buffer, 0, len);
            }

            res = outStream.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally so that it is released on both success and failure,
            // and an error while closing is only printed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        return res;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The on-screen back button uses the same history-first rule as the hardware back key.
        if (id == R.id.action_back) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
        if (id == R.id.action_collection) {
            // Collecting needs both the id and the loaded title, since the add request sends the
            // title; before the detail loads, only a toast is shown.
            if (TextUtils.isEmpty(newsId) || TextUtils.isEmpty(newsTitle)) {
                TipUtils.showToast(this, "无法收藏该页面");
            } else {
                toggleCollection();
            }
        }
        if (id == R.id.action_right) {
            showShareDialog();
        }
    }
}
