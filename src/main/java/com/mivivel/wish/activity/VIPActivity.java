/*
 * Shows a three-tab membership screen and starts payment for the tier the user has selected.
 * onCreate wires the views in initViews, writes the countdown text, then loadProducts posts a
 * request with the stored sn. When that request succeeds, pickCardItems keeps the service-1 and
 * service-2 card items, and the first tab is chosen from the vipLevel, isExperince and from intent
 * extras. The three show*Tab methods share one header (title background, tab styling, price row,
 * tag and status) and swap their own inflated view into contentLayout. The blue and crown tabs
 * also set selectedType, which the buy and card-open clicks read.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.CardItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.VIPInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.wxapi.WXPayEntryActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

public class VIPActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Holds only one tier view at a time, because each show*Tab method empties it before adding
     * its own view.
     */
    private FrameLayout contentLayout;

    /**
     * Each view is inflated once in initViews and reused on every tab switch, so switching tabs
     * never inflates again.
     */
    private View normalView;
    private View vipView;
    private View svipView;

    private TextView oldPriceView;
    private TextView newPriceView;
    private LinearLayout priceLayout;
    private TextView tagView;
    private TextView statusView;

    /**
     * Parsed product response, kept so pickCardItems can read its serves list.
     */
    VIPInfo vipInfo;

    /**
     * The last serves entry whose service is 1. It stays null until the product request succeeds,
     * or if the list has no such entry.
     */
    private CardItem cardItem;
    /**
     * The last serves entry whose service is 2, set the same way as cardItem.
     */
    private CardItem svipCardItem;


    /**
     * Read from intent extras and used only after products load, to choose the starting tab.
     */
    private int vipLevel;
    private boolean isExperience;

    /**
     * 1 means blue and 2 means crown. It stays 0 until one of those tabs is shown. showRegisterTab
     * does not change it, so the last blue or crown value stays in effect.
     */
    private int selectedType;

    /**
     * Intent "from" extra. It can force the starting tab and is passed on to the payment screen.
     */
    private int fromSource;
    /**
     * Area id from preferences. It decides whether tab 3 and the protocol link row appear.
     */
    private int appChannel;

    /**
     * Protocol link row inside vipView, made visible only when the area id is 59.
     */
    private View gxLayout;


    private LinearLayout titleLayout;

    private TextView tab1View;
    private TextView tab2View;
    private TextView tab3View;
    private TextView gaokaoTimeView;

    /**
     * Highlights tab 1, shows normalView and hides the price row. The tag and status are fixed
     * whatever the loaded cards hold, and selectedType is left unchanged.
     */
    private void showRegisterTab() {
        titleLayout.setBackgroundResource(R.drawable.bg_normal);

        tab1View.setBackgroundResource(R.drawable.college_data_normal);
        tab2View.setBackgroundResource(R.drawable.college_data_press);
        tab3View.setBackgroundResource(R.drawable.college_data_press);

        tab1View.setTextColor(getResources().getColor(R.color.comm_blue));
        tab2View.setTextColor(getResources().getColor(R.color.tab_txt_color_normal));
        tab3View.setTextColor(getResources().getColor(R.color.tab_txt_color_normal));

        contentLayout.removeAllViewsInLayout();
        contentLayout.addView(normalView);
        priceLayout.setVisibility(View.GONE);

        tagView.setText("注册会员");
        statusView.setText("已开通");
    }

    private void showBlueTab() {
        titleLayout.setBackgroundResource(R.drawable.bg_vip);

        tab2View.setBackgroundResource(R.drawable.college_data_normal);
        tab1View.setBackgroundResource(R.drawable.college_data_press);
        tab3View.setBackgroundResource(R.drawable.college_data_press);

        tab2View.setTextColor(getResources().getColor(R.color.comm_blue));
        tab1View.setTextColor(getResources().getColor(R.color.tab_txt_color_normal));
        tab3View.setTextColor(getResources().getColor(R.color.tab_txt_color_normal));

        contentLayout.removeAllViewsInLayout();
        contentLayout.addView(vipView);

        tagView.setText("蓝钻会员");

        // If no blue card is loaded (before the response arrives, or when serves has none), the
        // status is cleared and the price texts keep whatever they last showed.
        if (cardItem != null) {
            // The struck-through original price shows only when it differs from the price. For
            // example, 19900 against 14900 shows both prices, while 19900 against 19900 shows only
            // the new price.
            if (cardItem.originPrice == cardItem.price) {
                oldPriceView.setVisibility(View.GONE);
            } else {
                oldPriceView.setVisibility(View.VISIBLE);
            }

            // Prices are stored in hundredths, so 19900 becomes 199.0 before moneyFormat renders
            // it.
            oldPriceView.setText("原价￥" + WXPayEntryActivity.moneyFormat.format(cardItem.originPrice * 1f / 100));
            newPriceView.setText("￥" + WXPayEntryActivity.moneyFormat.format(cardItem.price * 1f / 100));

            // bought equal to 1 counts as owned, which hides the price and buy row. Any other
            // value shows it.
            if(cardItem.bought == 1) {
                priceLayout.setVisibility(View.GONE);
                statusView.setText("已开通");
            } else {
                priceLayout.setVisibility(View.VISIBLE);
                statusView.setText("未开通");
            }


        } else {
            statusView.setText("");
        }

        // Read later by the buy and card-open handlers.
        selectedType = 1;
    }

    /**
     * Works the same way as showBlueTab but uses svipCardItem and svipView, and sets selectedType
     * to 2.
     */
    private void showCrownTab() {
        titleLayout.setBackgroundResource(R.drawable.bg_svip);

        tab3View.setBackgroundResource(R.drawable.college_data_normal);
        tab2View.setBackgroundResource(R.drawable.college_data_press);
        tab1View.setBackgroundResource(R.drawable.college_data_press);

        tab3View.setTextColor(getResources().getColor(R.color.comm_blue));
        tab2View.setTextColor(getResources().getColor(R.color.tab_txt_color_normal));
        tab1View.setTextColor(getResources().getColor(R.color.tab_txt_color_normal));

        contentLayout.removeAllViewsInLayout();
        contentLayout.addView(svipView);

        tagView.setText("皇冠会员");

        if (svipCardItem != null) {
            if (svipCardItem.originPrice == svipCardItem.price) {
                oldPriceView.setVisibility(View.GONE);
            } else {
                oldPriceView.setVisibility(View.VISIBLE);
            }

            oldPriceView.setText("原价￥" + WXPayEntryActivity.moneyFormat.format(svipCardItem.originPrice * 1f / 100));
            newPriceView.setText("￥" + WXPayEntryActivity.moneyFormat.format(svipCardItem.price * 1f / 100));

            if(svipCardItem.bought == 1) {
                statusView.setText("已开通");
                priceLayout.setVisibility(View.GONE);
            } else {
                statusView.setText("未开通");
                priceLayout.setVisibility(View.VISIBLE);
            }
        } else {
            statusView.setText("");
        }

        selectedType = 2;
    }


    /**
     * Writes the whole days from now to a fixed target time into gaokaoTimeView, which initViews
     * has hidden. If parsing fails, gaokaoTime stays 0, the difference is negative and the view
     * shows 0.
     */
    private void updateCountdown() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        long timeNow = System.currentTimeMillis();
        long gaokaoTime = 0;

        try {
            Date date = format.parse("2018-06-07 00:00");
            gaokaoTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // days left, rounded up
        int diffDay = (int) Math.ceil((gaokaoTime - timeNow) / (1000*60*60*24*1d));

        // With 1.2 days left, ceil gives 2. Just after the target, ceil of -0.3 is 0. More than a
        // day past gives a negative value, which the else branch shows as 0.
        if (diffDay >= 0) {
            gaokaoTimeView.setText("距离高考：" + diffDay + "天");
        } else {
            gaokaoTimeView.setText("距离高考：" + 0 + "天");
        }
    }

    /**
     * Extras and preferences are read first because the area checks at the end depend on
     * appChannel. The findViewById lookups need the activity_vip layout, so this runs after
     * setContentView.
     */
    private void initViews() {

        vipLevel = getIntent().getIntExtra("vipLevel", 0);
        // The extra key is read as "isExperince", so a sender must use that exact spelling.
        isExperience = getIntent().getBooleanExtra("isExperince", false);
        fromSource = getIntent().getIntExtra("from", 0);

        appChannel = WishPreferences.getAreaId(this);

        contentLayout = (FrameLayout) findViewById(R.id.content_layout);

        gaokaoTimeView = (TextView) findViewById(R.id.tv_gaokao_time);
        gaokaoTimeView.setVisibility(View.GONE);

        // Inflated with no parent so they can be added to and removed from contentLayout again and
        // again. Their own buttons are found through these references below.
        normalView = LayoutInflater.from(this).inflate(R.layout.vip_layout1, null);
        vipView = LayoutInflater.from(this).inflate(R.layout.vip_layout2, null);
        svipView = LayoutInflater.from(this).inflate(R.layout.vip_layout3, null);


        gxLayout = vipView.findViewById(R.id.ll_gx_layout);

        oldPriceView = (TextView) findViewById(R.id.tv_old_price);
        newPriceView = (TextView) findViewById(R.id.tv_new_price);
        // setFlags replaces every paint flag with strike-through only, so anti-aliasing is turned
        // back on right after.
        oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        oldPriceView.getPaint().setAntiAlias(true);
        priceLayout = (LinearLayout) findViewById(R.id.ll_price);
        tagView = (TextView) findViewById(R.id.tv_vip_tag);
        statusView = (TextView) findViewById(R.id.tv_vip_status);

        titleLayout = (LinearLayout) findViewById(R.id.ll_vip_title);

        tab1View = (TextView) findViewById(R.id.tv_tab1);
        tab2View = (TextView) findViewById(R.id.tv_tab2);
        tab3View = (TextView) findViewById(R.id.tv_tab3);

        tab1View.setOnClickListener(this);
        tab2View.setOnClickListener(this);
        tab3View.setOnClickListener(this);

        findViewById(R.id.tv_buy).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_card_open).setOnClickListener(this);

        vipView.findViewById(R.id.tv_jinka_server).setOnClickListener(this);
        svipView.findViewById(R.id.tv_lvka_server).setOnClickListener(this);

        // Tab 3 is hidden for these area ids, but showCrownTab can still run from the level or
        // from-source logic after loading.
        if (appChannel == 44 || appChannel == 50) {
            tab3View.setVisibility(View.GONE);
        }

        if (appChannel == 59) {
            gxLayout.setVisibility(View.VISIBLE);
            gxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VIPActivity.this, ProtocolActivity.class);
                    intent.putExtra("from", 4);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Posts an empty form with the sn and agent headers. The loading indicator stays up from
     * onBefore until onAfter.
     */
    private void loadProducts() {
        String sn = WishPreferences.getSn();
        // Without an sn no request is made: the login screen opens and this screen finishes.
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        ((PostFormBuilder) HttpUtils.post().url("https://api.service.example/api/3.0/biz/item/serves.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson()))
                .params(map)
                .build()
                .execute(new JsonCallback<ResultInfo>() {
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
                    public void onResponse(ResultInfo response, int id) {
                        LogConfig.log("===========vip Product:" + (response != null ? response.result : null));
                        if (response != null && response.status == 1) {
                            JSON result = response.result;
                            if (result != null) {
                                // Re-serialises the result node and binds it to VIPInfo.
                                vipInfo = JSON.parseObject(result.toString(), VIPInfo.class);

                                pickCardItems(vipInfo);

                                // && binds tighter than ||, so this picks crown only when vipLevel
                                // is 3, because both parts are then false. Any other level, such
                                // as 0 or 2, shows blue.
                                if (vipLevel == 2 && !isExperience || vipLevel != 3) {
                                    showBlueTab();
                                } else {
                                    showCrownTab();
                                }

                                // These overrides run after the level choice, so they win. 60
                                // forces crown, while 61, 51 and 63 force blue, and each call
                                // rewrites selectedType.
                                if (fromSource == 60) {
                                    showCrownTab();
                                }

                                if (fromSource == 61 || fromSource == 51 || fromSource == 63) {
                                    showBlueTab();
                                }

                                return;
                            }
                        }

                        // A status of 0 with a non-empty message shows that message. Any other
                        // outcome leaves no tab chosen and selectedType at 0, so buy does nothing.
                        if (response != null && response.status == 0) {
                            if (!TextUtils.isEmpty(response.msg)) {
                                TipUtils.showToast(VIPActivity.this, response.msg);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A generic toast shows only when NetworkErrorHandler.handleError returns
                        // false.
                        if (VIPActivity.this != null && !NetworkErrorHandler.handleError(VIPActivity.this, e)) {
                            TipUtils.showToast(VIPActivity.this, getString(R.string.other_error));
                        }
                    }
                });
    }

    /**
     * A later entry with the same service overwrites an earlier one, and other service values are
     * skipped. A null argument or null list leaves both card fields unchanged.
     */
    private void pickCardItems(VIPInfo vipCards) {
        if (vipCards == null || vipCards.serves == null) {
            return;
        }
        for (CardItem item : vipCards.serves) {
            if (item.service == 1) {//蓝钻服务
                cardItem = item;
            }
            if (item.service == 2) {//皇冠服务
                svipCardItem = item;
            }
        }
    }

    /**
     * Each id is checked in its own if, and a view has a single id, so at most one branch acts on
     * each click.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.tv_tab1) {
            showRegisterTab();
        }

        if(id == R.id.tv_tab2) {
            showBlueTab();
        }

        if(id == R.id.tv_tab3) {
            showCrownTab();
        }


        if (id == R.id.iv_back) {
            VIPActivity.this.finish();
        }

        // Passes the card id, the price and original price in hundredths, the deductible amount
        // and the source to payment. Nothing opens when selectedType is 0 or the matching card is
        // null.
        if (id == R.id.tv_buy) {//购买
            if (selectedType == 1 && cardItem != null) {
                Intent intent = new Intent(VIPActivity.this, WXPayEntryActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("cardId", cardItem.id);
                intent.putExtra("money", cardItem.price);
                intent.putExtra("oldPrice", cardItem.originPrice);
                intent.putExtra("deductibleRate", cardItem.canDeductedAmount);
                intent.putExtra("from", fromSource);
                startActivity(intent);
            }

            if (selectedType == 2 && svipCardItem != null) {
                Intent intent = new Intent(VIPActivity.this, WXPayEntryActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("cardId", svipCardItem.id);
                intent.putExtra("money", svipCardItem.price);
                intent.putExtra("oldPrice", svipCardItem.originPrice);
                intent.putExtra("deductibleRate", svipCardItem.canDeductedAmount);
                intent.putExtra("from", fromSource);
                startActivity(intent);
            }

        }

        // Sends selectedType as the flag, which is still 0 if no paid tab has been shown.
        if (id == R.id.tv_card_open) {
            Intent intent = new Intent(VIPActivity.this, ExpertServiceActivity.class);
            intent.putExtra("flag", selectedType);
            startActivity(intent);
        }

        // Protocol screen variants: 2 for the blue service link, 3 for crown, and 4 for the
        // gxLayout row.
        if (id == R.id.tv_jinka_server) {
            Intent intent = new Intent(VIPActivity.this, ProtocolActivity.class);
            intent.putExtra("from", 2);
            startActivity(intent);
        }

        if (id == R.id.tv_lvka_server) {
            Intent intent = new Intent(VIPActivity.this, ProtocolActivity.class);
            intent.putExtra("from", 3);
            startActivity(intent);
        }
    }

    /**
     * loadProducts runs last, and it may finish the activity at once when no sn is stored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        initViews();
        updateCountdown();
        loadProducts();
    }
}
