/*
 * Loads one generated college plan from the server and shows it as a fully expanded list, with an
 * audit or upgrade banner above it. onAttach caches the host activity, and onCreateView reads the
 * item id, level, VIP level and insurance flag from the arguments. onActivityCreated then binds
 * the views, builds the adapter over the shared universities list and sets the banner's first
 * state and click target. onResume calls loadPlan every time the fragment resumes. Each successful
 * response replaces the list, restyles the banner and stores the plan's major count in
 * preferences.
 */
package com.mivivel.wish.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivivel.wish.R;
import com.mivivel.wish.activity.AuditActivity;
import com.mivivel.wish.activity.LoginActivity;
import com.mivivel.wish.activity.MaterialBaseActivity;
import com.mivivel.wish.activity.VIPActivity;
import com.mivivel.wish.adapter.PlanCollegeAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.WishCollegeItem;
import com.mivivel.wish.model.WishInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.WishPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * AI智能方案
 */
public class AIPlanFragment extends Fragment {

    /**
     * Groups are colleges; the group click listener consumes every click, so groups cannot be
     * collapsed once loadPlan expands them.
     */
    private ExpandableListView planList;
    private PlanCollegeAdapter planAdapter;
    private View emptyView;
    /**
     * Starts as an empty list so the adapter built in onActivityCreated has data before any
     * response; each successful response assigns a new list rather than refilling this one.
     */
    List<WishCollegeItem> universities;
    /**
     * Taken from the "id" argument; sent as the request id and passed on to AuditActivity.
     */
    private int itemId;
    private int levelId;
    private MaterialBaseActivity activity;
    /**
     * A value of 3 makes the banner show the server's audit status; anything lower makes it an
     * upgrade prompt that opens VIPActivity.
     */
    int vipLevel;
    private TextView auditText;
    private RelativeLayout auditLayout;
    /**
     * Inflated in onActivityCreated but attached only after the first successful load.
     */
    View footerView;
    /**
     * Non-null selects the insurance plan endpoint and hides the audit banner.
     */
    private String insureType;

    public AIPlanFragment() {
        universities = new ArrayList<>();
    }

    /**
     * Without a stored sn the user is sent to LoginActivity and the host finishes; otherwise the
     * plan for itemId is fetched, with the loading indicator shown until the call ends.
     */
    public void loadPlan() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
            activity.finish();
            return;
        }

        String url = "https://api.app.example/api/3.0/apply4college/plan/show.json";
        // Any non-null insureType, even an empty string, switches to the insurance plan endpoint.
        if (insureType != null) {
            url = "https://api.app.example//api/3.0/apply4college/insurance/plan/show.json";
        }
        // The request waits at most 2.5 s to connect and 15 s for reads and writes.
        Map<String, String> params = new HashMap<>();
        // Bundle.getInt returns 0 for a missing "id" argument, so "0" is sent in that case.
        params.put("id", String.valueOf(itemId));
        ((PostFormBuilder) HttpUtils.post()
                .url(url)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn",sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson()))
                .params(params)
                .build()
                .connTimeOut(2500)
                .readTimeOut(15000)
                .writeTimeOut(15000)
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        // Success means status 1 with a non-null result; anything else shows the
                        // empty view and hides the banner.
                        if (response != null && response.status == 1 && response.result != null) {
                            WishInfo wishInfo = JSON.parseObject(response.result.toString(),WishInfo.class);
                            // Only the first plan in the response is used; its university list
                            // replaces the shared list.
                            universities = wishInfo.plan.list.get(0).university;
                            if (universities == null || universities.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                            int provinceId = WishPreferences.getAreaId(activity);
                            // Repeats the rule from onActivityCreated: the banner appears only for
                            // a non-insurance plan when the stored area id is neither 44 nor 50.
                            auditLayout.setVisibility(insureType == null && provinceId != 44 && provinceId != 50 ? View.VISIBLE : View.GONE);
                            planAdapter.setData(universities);
                            planAdapter.notifyDataSetChanged();
                            // For top-level VIPs the banner shows the plan's statusName, colored
                            // red for status 15, yellow for 16 and green for any other status.
                            if (vipLevel == 3){
                                auditText.setText(wishInfo.plan.list.get(0).statusName);
                                if (wishInfo.plan.list.get(0).status == 15){
                                    auditLayout.setBackgroundColor(Color.parseColor("#EE0000"));
                                }else if (wishInfo.plan.list.get(0).status == 16){
                                    auditLayout.setBackgroundColor(Color.parseColor("#EEEE00"));
                                }else {
                                    auditLayout.setBackgroundColor(Color.parseColor("#00EE00"));
                                }
                            }
                            // The group count is read after the new data is set, so every college
                            // now in the list is expanded; with 4 colleges, groups 0 to 3 open.
                            int count  = planAdapter.getGroupCount();
                            for (int i=0;i<count;i++){
                                planList.expandGroup(i);
                            }
                            // The footer-count check keeps repeated reloads from onResume from
                            // adding the footer twice.
                            if (footerView != null && planList.getFooterViewsCount() == 0) planList.addFooterView(footerView);
                            //获取到专业条数
                            WishPreferences.setMajorNum(activity,""+wishInfo.plan.list.get(0).majorNum);
                        }else {
                            emptyView.setVisibility(View.VISIBLE);
                            auditLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A generic error toast appears only when NetworkErrorHandler reports that
                        // it did not handle the exception.
                        if (!NetworkErrorHandler.handle(activity, e)) {
                            TipUtils.showToast(activity, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Uses the activity cached in onAttach, so loadPlan must not run before
                        // the fragment is attached.
                        activity.showLoading();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        activity.hideLoading();
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View currentView = getView();
        planList = (ExpandableListView) currentView.findViewById(R.id.elv_plan);
        emptyView = currentView.findViewById(R.id.no_data);
        auditLayout = (RelativeLayout) currentView.findViewById(R.id.rl_wish_aduit);
        auditText = (TextView) currentView.findViewById(R.id.tv_aduit);
        // The adapter starts with the current, usually empty, universities list and the levelId
        // from the arguments.
        planAdapter = new PlanCollegeAdapter(universities, getActivity(), levelId);
        planList.setAdapter(planAdapter);
        planList.setDivider(null);
        planList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });

        // First banner state, set before any response: visible only for non-insurance plans.
        if (insureType == null){
            auditLayout.setVisibility(View.VISIBLE);
        }else {
            auditLayout.setVisibility(View.GONE);
        }
        int provinceId = WishPreferences.getAreaId(getActivity());
        // Area ids 44 and 50 always hide the banner, whatever the plan type.
        if (provinceId == 44 || provinceId == 50){
            auditLayout.setVisibility(View.GONE);
        }


        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_explain_layout,null);
        // Below VIP level 3 the banner becomes a fixed upgrade prompt on a blue background and
        // opens VIPActivity with "from" set to 60; otherwise it opens AuditActivity for this item.
        if (vipLevel < 3){
            auditText.setText("开通皇冠，享受志愿审核落榜赔付服务");
            auditLayout.setBackgroundColor(Color.parseColor("#129DFF"));
            auditLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentOpenVip = new Intent(getActivity(), VIPActivity.class);
                    intentOpenVip.putExtra("from", 60);
                    startActivity(intentOpenVip);
                }
            });
        }else {
            auditLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentAudit = new Intent(activity, AuditActivity.class);
                    intentAudit.putExtra("id", itemId);
                    AIPlanFragment.this.startActivity(intentAudit);
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MaterialBaseActivity or this cast throws ClassCastException.
        activity = (MaterialBaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are required: all four values are read here, before onActivityCreated and
        // loadPlan use them.
        itemId = getArguments().getInt("id");
        levelId = getArguments().getInt("levelId");
        vipLevel = getArguments().getInt("vipLevel");
        insureType = getArguments().getString("insure");//非空时加载保险方案
        return inflater.inflate(R.layout.fragment_aiplan,container,false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, for example when the user returns from
        // AuditActivity or VIPActivity.
        loadPlan();
    }
}
