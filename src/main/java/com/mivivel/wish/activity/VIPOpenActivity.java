/*
 * Shows two paid membership cards, gold (service 1) and green (service 2), loaded from the server,
 * and opens the payment screen for a card not yet bought. onCreate binds the views and click
 * handlers, keeps the caller's "from" extra in source, then calls hideStatusBarIfNeeded. That
 * method sends users with no stored sn to login, or else posts to the service list endpoint. A
 * good reply is parsed into vipInfo and drawn by showProducts. onClick later reads that same
 * vipInfo, so the purchase buttons only act after a successful load.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.CardItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.VIPInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.PriceTextView;
import com.mivivel.wish.wxapi.WXPayEntryActivity;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

/**
 * @desc VIP特权页
 */
public class VIPOpenActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Made visible once any card in the reply has agentTag 1; showProducts never hides it on the
     * success path.
     */
    private TextView cheapLabel;
    private TextView goldVipMoney;
    private TextView greenVipMoney;
    /**
     * The old-price views are shown per card only when that card's agentTag is 1, and hidden on a
     * failed load.
     */
    private PriceTextView goldVipMoneyOld;
    private PriceTextView greenVipMoneyOld;
    private Button goldVipButton, greenVipButton;
    /**
     * Caller's "from" extra, 0 when absent; it is passed on unchanged as the pay screen's "from"
     * extra.
     */
    private int source;
    /**
     * Null until a reply with status 1 is parsed; both purchase branches in onClick check it
     * before looping.
     */
    private VIPInfo vipInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_open);
        TextView action_title = (TextView) findViewById(R.id.action_title);
        action_title.setText(R.string.title_activity_vip_service);
        findViewById(R.id.action_back).setOnClickListener(this);
        TextView tv_advice = (TextView) findViewById(R.id.tv_advice);
        TextView tv_jinka_server = (TextView) findViewById(R.id.tv_jinka_server);
        TextView tv_lvka_server = (TextView) findViewById(R.id.tv_lvka_server);
        cheapLabel = (TextView)findViewById(R.id.cheap_label);
        goldVipMoney = (TextView) findViewById(R.id.gold_vip_money);
        greenVipMoney = (TextView) findViewById(R.id.green_vip_money);
        goldVipMoneyOld = (PriceTextView)findViewById(R.id.gold_vip_money_old);
        greenVipMoneyOld = (PriceTextView)findViewById(R.id.green_vip_money_old);
        goldVipButton = (Button)findViewById(R.id.gold_vip);
        greenVipButton = (Button)findViewById(R.id.green_vip);
        goldVipButton.setOnClickListener(this);
        greenVipButton.setOnClickListener(this);
        tv_jinka_server.setOnClickListener(this);
        tv_lvka_server.setOnClickListener(this);

        // The grey notice is built once and does not depend on the server reply.
        tv_advice.setText(buildNoticeText("#818181","会员服务适合普通类考生，不包括艺术生、体育生、提前批，专项计划仅限贵州考生。"));

        // Read before the request starts, so it is already set by the time a purchase click can
        // forward it.
        source = getIntent().getIntExtra("from", 0);
        hideStatusBarIfNeeded();
    }
    /**
     * Prefixes the fixed label and wraps text in a font tag with the given color. Text is inserted
     * as is, so any markup inside it is also parsed by Html.fromHtml.
     */
    private Spanned buildNoticeText(String color, String text){
        return Html.fromHtml("购买须知: " + "<font color='"+color+"'>" + text + "</font>");
    }
    /**
     * Despite its name, this checks login and loads the products. With no stored sn it opens
     * LoginActivity and finishes this screen, so no request is sent. Otherwise it posts an empty
     * form and passes the sn and app-info JSON as headers.
     */
    private void hideStatusBarIfNeeded(){
        String sn = WishPreferences.getSn();
        if(TextUtils.isEmpty(sn)){
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
            finish();
        }else{
            LogConfig.parseCode("==tooken: ***");
            // The form body stays empty; the request carries identity only through the headers.
            HashMap<String,String> params = new HashMap<>();
            HttpUtils.post().url("https://api.volunteer.example/api/2.0/biz/item/serves.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(params).build()
                    .execute(new JsonCallback() {
                        // A reply counts as success only with status 1 and a non-null result. The
                        // result is turned back into a JSON string and parsed into VIPInfo, and
                        // the object is stored in vipInfo before it is drawn. Any other reply,
                        // including null, disables both buttons through showProducts(null). A
                        // toast appears only for status 0 with a non-empty msg.
                        public void handleResult(ResultInfo response, int id) {
                            LogConfig.parseCode("===========vip Product:" + (response != null ? response.result : null));
                            if(response != null && response.status == 1 && response.result != null){
                                vipInfo = JSONObject.parseObject(response.result.toString(), VIPInfo.class);
                                showProducts(vipInfo);
                            }else{
                                showProducts(null);
                                if(response != null && response.status == 0 && !TextUtils.isEmpty(response.msg)){
                                    TipUtils.showToast(VIPOpenActivity.this, response.msg);
                                }
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            showLoading();
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            hideLoading();
                        }

                        @Override
                        public void onError(Call call, Exception exception, int id) {
                            if(!NetworkErrorHandler.handle(VIPOpenActivity.this, exception)){
                                TipUtils.showToast(VIPOpenActivity.this, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            handleResult((ResultInfo) response, id);
                        }
                    });
        }
    }

    /**
     * Sets both cards from the reply. With null input it disables both buttons with an error
     * label. Otherwise it sets each card's button, price and old-price view from its entry, and
     * shows cheapLabel if any entry had agentTag 1.
     */
    private void showProducts(VIPInfo respInfo){
        boolean bOld = false;
        // A null reply and a reply without a serves list are treated the same: old prices and the
        // label are hidden, and both buttons are disabled with the error text.
        if(respInfo == null || respInfo.serves == null){
            cheapLabel.setVisibility(View.GONE);
            goldVipMoneyOld.setVisibility(View.GONE);
            greenVipMoneyOld.setVisibility(View.GONE);
            goldVipButton.setBackgroundResource(R.drawable.button_vip_unenable);
            goldVipButton.setEnabled(false);
            goldVipButton.setText(getString(R.string.vip_open_error));
            greenVipButton.setBackgroundResource(R.drawable.button_vip_unenable);
            greenVipButton.setEnabled(false);
            greenVipButton.setText(getString(R.string.vip_open_error));
        }else{
            // Entries with service other than 1 or 2 are ignored. If two entries share a service,
            // the later one overwrites the earlier one's settings.
            for(CardItem item : respInfo.serves){
                if(item.service == 1){
                    //金卡
                    if(item.bought >= 1){
                        goldVipButton.setBackgroundResource(R.drawable.button_vip_unenable);
                        goldVipButton.setEnabled(false);
                        goldVipButton.setText(getString(R.string.vip_has_open));
                        // Price is divided by 100 as a float before moneyFormat formats it, e.g.
                        // 1990 gives 19.9f, then it is wrapped in the currency sign and unit.
                        goldVipMoney.setText("￥"+ WXPayEntryActivity.moneyFormat.format(item.price * 1.0f / 100)+"元");
                    }else{
                        goldVipButton.setBackgroundResource(R.drawable.button_gold_bg);
                        goldVipButton.setEnabled(true);
                        goldVipButton.setText(getString(R.string.vip_open_str));
                        goldVipMoney.setText("￥"+ WXPayEntryActivity.moneyFormat.format(item.price * 1.0f / 100)+"元");
                    }
                    // agentTag 1 reveals this card's old price and flags cheapLabel through bOld.
                    if(item.agentTag == 1){
                        bOld = true;
                        goldVipMoneyOld.setVisibility(View.VISIBLE);
                    }else{
                        goldVipMoneyOld.setVisibility(View.GONE);
                    }
                }
                if(item.service == 2){
                    //绿卡
                    if(item.bought >= 1){
                        greenVipButton.setBackgroundResource(R.drawable.button_vip_unenable);
                        greenVipButton.setEnabled(false);
                        greenVipButton.setText(getString(R.string.vip_has_open));
                        greenVipMoney.setText("￥"+ WXPayEntryActivity.moneyFormat.format(item.price * 1.0f / 100)+"元");
                    }else{
                        greenVipButton.setBackgroundResource(R.drawable.button_green_bg);
                        greenVipButton.setEnabled(true);
                        greenVipButton.setText(getString(R.string.vip_open_str));
                        greenVipMoney.setText("￥"+ WXPayEntryActivity.moneyFormat.format(item.price * 1.0f / 100)+"元");
                    }
                    if(item.agentTag == 1){
                        bOld = true;
                        greenVipMoneyOld.setVisibility(View.VISIBLE);
                    }else{
                        greenVipMoneyOld.setVisibility(View.GONE);
                    }
                }
            }
            // cheapLabel is only made visible here, never hidden, so on this path its hidden state
            // comes from the layout.
            if(bOld){
                cheapLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen, the two text links open ProtocolActivity with "from" 2 or 3, and
        // the two buttons start payment.
        switch (v.getId()){
            case R.id.action_back:
                finish();
                break;
            case R.id.tv_jinka_server:
                Intent jinkaServerIntent = new Intent(VIPOpenActivity.this,ProtocolActivity.class);
                // ProtocolActivity gets 2 for the gold-card terms and 3 for the green-card terms.
                jinkaServerIntent.putExtra("from", 2);
                startActivity(jinkaServerIntent);
                break;
            case R.id.tv_lvka_server:
                Intent lvkaServerIntent = new Intent(VIPOpenActivity.this,ProtocolActivity.class);
                lvkaServerIntent.putExtra("from", 3);
                startActivity(lvkaServerIntent);
                break;
            case R.id.gold_vip:
                // Acts only after a successful load. It starts WXPayEntryActivity for each
                // service-1 entry with bought below 1, passing type 1, the entry id, its raw price
                // unit (not divided by 100) and source. An owned card matches no entry, so nothing
                // opens.
                if(vipInfo != null && vipInfo.serves != null){
                    for(CardItem item : vipInfo.serves){
                        if(item.service == 1 && item.bought < 1){
                            Intent intent = new Intent(VIPOpenActivity.this,WXPayEntryActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("cardId", item.id);
                            intent.putExtra("money", item.price);
                            intent.putExtra("from", source);
                            startActivity(intent);
                            // An analytics event is logged once per pay screen started, labelled
                            // "gold".
                            AVAnalytics.onEvent(this, "2VipOpenBtn", "gold");
                        }
                    }
                }
                break;
            case R.id.green_vip:
                // Same flow as the gold case for service-2 entries, with type 2 and the "green"
                // analytics label.
                if(vipInfo != null && vipInfo.serves != null){
                    for(CardItem item : vipInfo.serves){
                        if(item.service == 2 && item.bought < 1){
                            Intent intent = new Intent(VIPOpenActivity.this,WXPayEntryActivity.class);
                            intent.putExtra("type", 2);
                            intent.putExtra("cardId", item.id);
                            intent.putExtra("money", item.price);
                            intent.putExtra("from", source);
                            startActivity(intent);
                            AVAnalytics.onEvent(this, "2VipOpenBtn", "green");
                        }
                    }
                }
                break;
        }
    }
}
