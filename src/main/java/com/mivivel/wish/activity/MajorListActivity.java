/*
 * Lets the user pick majors at one university, excluding majors the caller has already chosen.
 * onCreate must call initViews, initData and loadMajors in that order: initData uses views found
 * by initViews, and loadMajors uses the ids and level that initData reads. The fetched majors,
 * minus already selected ids, go to ModifyMajorAdapter, which is capped at limitSize. The adapter
 * pushes its selection back through updateSelection, which updates the counter. The finish button
 * collects the selection and either opens WishModifyActivity when more than one major is allowed,
 * or returns result code 1001 with the caller's position.
 */
package com.mivivel.wish.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.ModifyMajorAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.MajorListInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class MajorListActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    ModifyMajorAdapter majorAdapter;
    /**
     * Built lazily from the response and contains only majors whose ids are not in selectedIds.
     */
    List<MajorListInfo.MajorsBean> majorList;
    private TextView titleView;
    private TextView finishView;

    private String universityId;
    private String refUniversityId;
    private String levelId;
    /**
     * Kept from the response for the code, name and probability extras sent to WishModifyActivity.
     */
    MajorListInfo.UniversityBean university;
    /**
     * Ids the caller had already chosen, read from the "selectedMajors" extra.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Rebuilt from selectedMajorMap each time finish is tapped.
     */
    private ArrayList<MajorListInfo.MajorsBean> selectedMajors = new ArrayList<>();
    /**
     * Caller's slot, default -1, echoed back unchanged in the single-choice result.
     */
    private int position;
    private int limitSize;
    /**
     * Replaced by the map the adapter passes to updateSelection; its keys are whatever the adapter
     * uses.
     */
    private Map<Integer, MajorListInfo.MajorsBean> selectedMajorMap = new HashMap<>();

    private void initViews() {
        titleView = findViewById(R.id.action_title);
        finishView = findViewById(R.id.action_right_txt);
        finishView.setVisibility(View.VISIBLE);
        finishView.setOnClickListener(this);
        recyclerView = findViewById(R.id.recommend_major_list);

        titleView.setText("选择专业");
        findViewById(R.id.action_back).setOnClickListener(this);
    }

    /**
     * Confirming the dialog also closes this screen.
     */
    private void showDialog(String msg) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.dialog_title)
                .setMessage(msg)
                .setPositiveButton(R.string.dialog_button_good, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        CustomDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Linear scan by string id; for example, with selectedIds [a, c] a major with id c is treated
     * as selected.
     */
    private boolean isSelected(MajorListInfo.MajorsBean majorsBean) {
        if (selectedIds != null) {
            for (String id : selectedIds) {
                if (id.equals(majorsBean.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void initData() {
        position = getIntent().getIntExtra("position", -1);
        selectedIds.addAll(getIntent().getStringArrayListExtra("selectedMajors"));

        levelId = WishPreferences.getKeyLevelOrNull(this);
        universityId = getIntent().getStringExtra("universityId");
        refUniversityId = getIntent().getStringExtra("refUniversityId");

        // Maximum number of majors; it is passed to the adapter and shown in the counter, and
        // values above 1 select the multi-choice route.
        limitSize = getIntent().getIntExtra("limitSize", 0); //专业最大选择数

        majorAdapter = new ModifyMajorAdapter(recyclerView, this, limitSize);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(majorAdapter);

        finishView.setText("完成(0/" + limitSize + ")");
    }

    private void loadMajors() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            // Level from preferences plus both university ids taken from the intent.
            params.put("levelId", levelId);
            params.put("refUniversityId", refUniversityId);
            params.put("universityId", universityId);
            HttpUtils.post()
                    .url("https://api.collegeapp.example/api/2.0/biz/apply4college/recommend/enrollmentOfUniversity.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .params(params)
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (!NetworkErrorHandler.handle(MajorListActivity.this, e)) {
                                TipUtils.showToast(MajorListActivity.this, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object o, int id) {
                            parseResponse((ResultInfo) o, id);
                        }

                        public void parseResponse(ResultInfo response, int id) {
                            if (response != null && response.status == 1 && response.result != null) {
                                MajorListInfo majorsInfo = JSONObject.parseObject(response.result.toJSONString(), MajorListInfo.class);
                                // Stored before the majors check so the finish button can read it.
                                university = majorsInfo.getUniversity();
                                if (majorsInfo.getMajors() != null) {
                                    // For example, a response of A, B, C with B already chosen
                                    // shows A and C.
                                    for (MajorListInfo.MajorsBean major : majorsInfo.getMajors()) {
                                        if (majorList == null) {
                                            majorList = new ArrayList<>();
                                        }
                                        if (!isSelected(major)) {
                                            majorList.add(major);
                                        }
                                    }
                                    // If filtering leaves nothing, the dialog tells the user there
                                    // are no more majors and then closes the screen.
                                    if (majorList != null && majorList.size() > 0) {
                                        majorAdapter.setMajors(majorList);
                                        majorAdapter.notifyDataSetChanged();
                                    } else {
                                        showDialog("无更多招生专业！");
                                    }
                                }
                            }
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            hideLoading();
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            showLoading();
                        }
                    });
        }
    }

    private void collectSelected() {
        // Copies the map's values; the order follows HashMap iteration, not the order of
        // selection.
        selectedMajors.clear();
        for (Map.Entry<Integer, MajorListInfo.MajorsBean> majorsInfoEntry : selectedMajorMap.entrySet()) {
            selectedMajors.add(majorsInfoEntry.getValue());
        }
    }

    public void updateSelection(Map<Integer, MajorListInfo.MajorsBean> majorsInfo) {
        // The counter shows the map's size, for example "完成（2/3)"; the map reference is kept, not
        // copied.
        int majorCount = majorsInfo.entrySet().size();
        finishView.setText("完成（" + majorCount + "/" + limitSize + ")");
        selectedMajorMap = majorsInfo;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.action_back) {
            finish();
        }
        // Checked separately from the back case; an empty selection only shows a toast.
        if (viewId == R.id.action_right_txt) {
            collectSelected();
            if (selectedMajors.size() > 0) {
                if (limitSize > 1) {//可选多个专业时跳到修改页，否则直接返回结果
                    Intent i2 = new Intent(this, WishModifyActivity.class);
                    // CLEAR_TOP brings back an existing WishModifyActivity and closes the screens
                    // above it.
                    i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i2.putExtra("data", selectedMajors);
                    i2.putExtra("universityId", universityId);
                    i2.putExtra("refUniversityId", refUniversityId);
                    i2.putExtra("code", university.getCode());
                    i2.putExtra("name", university.getName());
                    i2.putExtra("probability", university.getProbability());
                    startActivity(i2);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("data", selectedMajors);
                    intent.putExtra("position", position);
                    // Result code 1001 carries the selection and the caller's position.
                    setResult(1001, intent);
                    finish();
                }
            } else {
                TipUtils.showToast(MajorListActivity.this, "你还没有选择专业");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_major_list);
        initViews();
        initData();
        // loadMajors runs last, because it uses levelId, universityId and refUniversityId set by
        // initData.
        loadMajors();
    }
}
