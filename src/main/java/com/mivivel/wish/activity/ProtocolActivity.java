/*
 * Shows one of several bundled HTML agreement pages in a WebView, chosen by the integer "from"
 * extra of the launching intent, under a matching title. The back key first steps back through the
 * page's own link history and closes the screen only when no history is left. The toolbar back
 * button closes the screen straight away.
 */
package com.mivivel.wish.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.wish.R;

public class ProtocolActivity extends BaseActivity implements View.OnClickListener {
    TextView titleView;
    WebView webView;
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        backButton = (ImageView) findViewById(R.id.action_back);
        titleView= (TextView) findViewById(R.id.action_title);
        webView= (WebView) findViewById(R.id.user_contract);
        backButton.setOnClickListener(this);
        // Pages are read as UTF-8 and always loaded fresh instead of from the WebView cache, with
        // JavaScript turned on.
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        String url="";
        // A missing extra reads as 0 and so falls through to the user agreement page, as does any
        // value other than 2 or 3.
        int from=this.getIntent().getIntExtra("from",0);
        if (from==2){//金卡服务期限
            url="file:///android_asset/app_jin_ka_server.html";
            titleView.setText(getString(R.string.title_jin_ka_protocol));
        }else if (from==3){
            url="file:///android_asset/app_lv_ka_server.html";
            titleView.setText(getString(R.string.title_lv_ka_protocol));
        }else {//用户使用协议
            url = "file:///android_asset/app_protocol.html";
            titleView.setText(getString(R.string.title_protocol));
        }
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back only leaves the screen when WebView history is empty, so links followed inside the
        // agreement are walked back first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                result = true;
            } else {
                finish();
                // Slide animation applies only to the hardware back path; the toolbar button in
                // onClick finishes with the default transition.
                overridePendingTransition(R.anim.page_right, R.anim.slide_out_right);
                result = true;
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.action_back:
                finish();
                break;
        }
    }
}
