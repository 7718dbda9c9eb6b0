package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.CollegeAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.CollegeInfo;
import com.mivivel.wish.model.CollegeItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 开设某专业（extra majorIds）的全部院校，每页20所，上拉加载更多，点击进入院校详情。
 */
public class AllCollageByMajorActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {
    private XListView listView;
    private TextView noDataView;
    private CollegeAdapter adapter;
    private List<CollegeItem> colleges = new ArrayList<>();
    private String majorIds;
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_college_by_major);
        ImageView backButton = (ImageView) findViewById(R.id.action_back);
        backButton.setImageResource(R.drawable.back_black_icon);
        backButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.action_title)).setText("开设院校");
        majorIds = getIntent().getStringExtra("majorIds");

        noDataView = (TextView) findViewById(R.id.no_data);
        listView = (XListView) findViewById(R.id.college_list);
        adapter = new CollegeAdapter(this);
        adapter.setColleges(colleges);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 位置里包含了列表头部
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= colleges.size()) {
                    return;
                }
                CollegeItem collegeItem = colleges.get(index);
                if (!TextUtils.isEmpty(collegeItem.id)) {
                    Intent intent = new Intent(AllCollageByMajorActivity.this, CollegeDetailActivity.class);
                    intent.putExtra("collegeId", collegeItem.id);
                    startActivity(intent);
                } else {
                    TipUtils.showToast(AllCollageByMajorActivity.this, getString(R.string.college_id_null));
                }
            }
        });
        loadColleges();
    }

    /**
     * p 为页序号，s 为每页条数；第0页替换列表，之后的页追加
     */
    private void loadColleges() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(majorIds)) {
            params.put("majorIds", majorIds);
        }
        params.put("p", page + "");
        params.put("s", "20");
        HttpUtils.post()
                .url("https://api.collegeapp.example/api/2.0/university/universityByMajor.json")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .params(params)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showLoading();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        hideLoading();
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handle(AllCollageByMajorActivity.this, e)) {
                            TipUtils.showToast(AllCollageByMajorActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ResultInfo resultInfo = (ResultInfo) response;
                        if (resultInfo == null || resultInfo.status != 1 || resultInfo.result == null) {
                            return;
                        }
                        CollegeInfo collegeInfo = JSONObject.parseObject(resultInfo.result.toString(), CollegeInfo.class);
                        if (page == 0) {
                            colleges.clear();
                        }
                        if (collegeInfo.university != null) {
                            colleges.addAll(collegeInfo.university);
                        }
                        adapter.notifyDataSetChanged();
                        noDataView.setVisibility(colleges.isEmpty() ? View.VISIBLE : View.GONE);
                        if (collegeInfo.hasNext) {
                            listView.setPullLoadEnable(true);
                            page++;
                        } else {
                            listView.setPullLoadEnable(false);
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        page = 0;
        loadColleges();
    }

    @Override
    public void onLoadMore() {
        loadColleges();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_back) {
            finish();
        }
    }
}
