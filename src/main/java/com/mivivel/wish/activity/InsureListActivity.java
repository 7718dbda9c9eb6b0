/*
 * Lists the user's insured application plans. On create it reads the stored area name, connects
 * the list to an adapter that holds no data yet, and then loads the plans from the server using
 * the stored sn. A status 1 reply fills the adapter or, when no plans come back, shows the empty
 * view. Status 810103 shows the VIP layout instead, whose button opens VIPActivity. Each row shows
 * the plan's name, area, payout and time, and tapping a row opens InsureWishActivity with that
 * plan's id and level.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.HolderBaseAdapter;
import com.mivivel.wish.adapter.BaseAdapterHelper;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.InsureInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.DateFormatter;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.NestListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class InsureListActivity extends MaterialBaseActivity {
    private NestListView listView;
    private InsureAdapter adapter;
    private View vipLayout;
    private TextView emptyView;

    /**
     * Last loaded plans; the adapter is given this same list.
     */
    private List<InsureInfo.DatasBean> insures;
    /**
     * Read once in initViews and shown on every row, whatever the plan.
     */
    private String areaName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insure_list);
        setToolbarTitle("志愿参保");
        initViews();
        loadInsures();
    }

    private void loadInsures() {
        String sn = WishPreferences.getSn();

        // With no sn no request is made: login opens and this screen closes.
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        HttpUtils.post()
                .url("https://api.wishapp.example/api/3.0/apply4college/insurance/plan/index.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(params)
                .build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1) {
                            JSONObject obj = response.result;
                            if (obj != null) {
                                // The result is turned back into JSON text and parsed into
                                // InsureInfo to reach its datas list.
                                InsureInfo insureInfo = JSON.parseObject(obj.toJSONString(), InsureInfo.class);
                                insures = insureInfo.getDatas();
                                // A null or empty list shows the empty view and leaves the
                                // adapter's rows as they were.
                                if (insures != null && insures.size() > 0) {
                                    emptyView.setVisibility(View.GONE);
                                    adapter.setData(insures);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // no VIP membership yet
                        if (response != null && response.status == 810103) {
                            // This check is separate from the status 1 branch. The VIP layout is
                            // only ever made visible here and is never hidden.
                            vipLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        InsureListActivity.this.hideLoading();
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        InsureListActivity.this.showLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The generic toast appears only when the shared handler did not deal with
                        // the exception.
                        if (!NetworkErrorHandler.handle(InsureListActivity.this, e)) {
                            TipUtils.showToast(InsureListActivity.this, getString(R.string.other_error));
                        }
                    }
                });
    }

    private void initViews() {
        // Read before the adapter is built, so convert already has it for the first rows.
        areaName = WishPreferences.getArea(this);
        listView = (NestListView)findViewById(R.id.insure_list);
        emptyView = (TextView)findViewById(R.id.empty_view);
        vipLayout = findViewById(R.id.vip_lay);
        // The adapter starts with null data; rows appear only after setData runs in the load
        // callback.
        adapter = new InsureAdapter(this, R.layout.item_list_insure);
        listView.setAdapter(adapter);
        findViewById(R.id.btn_open_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InsureListActivity.this, VIPActivity.class);
                intent.putExtra("from", 60);
                startActivity(intent);
            }
        });
    }

    private class InsureAdapter extends HolderBaseAdapter<InsureInfo.DatasBean>{

        public InsureAdapter(Context context, int layoutId) {
            super(context, layoutId, null);
        }

        @Override
        protected void convert(final BaseAdapterHelper holder, final InsureInfo.DatasBean item) {
            holder.setText(R.id.tv_wish_name, item.getName());
            holder.setText(R.id.tv_wish_area, areaName);
            // The payout line is written when the plan has an amount and cleared otherwise.
            if (item.getInsuranceAmount() != null){
                // The amount is appended as it is, after the fixed payout text.
                holder.setText(R.id.tv_insure_money,"根据志愿宝参保规则，你可享受的落榜赔付："+item.getInsuranceAmount());
            } else {
                holder.setText(R.id.tv_insure_money, "");
            }
            // The insurance time is shown as formatted by DateFormatter.formatDate.
            holder.setText(R.id.tv_wish_time, DateFormatter.formatDate(item.getInsuranceTime()));
            holder.setOnClickListener(R.id.wish_rl, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(InsureListActivity.this, InsureWishActivity.class);
                    // The click reads the plan at the holder's current position from items, not
                    // the item captured when the row was bound. It passes that plan's id, level
                    // and levelName under the keys InsureWishActivity reads.
                    intent.putExtra("id", items.get(holder.getPosition()).getId());
                    intent.putExtra("levelId", items.get(holder.getPosition()).getLevel());
                    intent.putExtra("levelName", items.get(holder.getPosition()).getLevelName());
                    startActivity(intent);
                }
            });
        }
    }
}
