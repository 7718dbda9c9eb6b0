/*
 * Shows recommended universities for each wish slot of the user's plan and lets the user put one
 * of them into the current slot. On create it requests the plan, held in resultBean and persisted
 * to the "wishObject" file, and the recommendation list for slot willingIndex. A circular tab menu
 * switches slots and reuses per-slot lists from resultCache or fetches them. A pick from the list,
 * or one returned by the detail screen, goes through selectUniversity, which writes the university
 * into the plan, persists it, updates the shown name and offers the modify screen. Every request
 * needs a stored sn; without it the login screen opens and this one finishes.
 */
package com.mivivel.wish.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.RecommendSchoolAdapter2;
import com.mivivel.wish.adapter.WishMenuAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.RecommendSchoolInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.wishForm.ListBean;
import com.mivivel.wish.model.wishForm.PlanBean;
import com.mivivel.wish.model.wishForm.ResultBean;
import com.mivivel.wish.model.wishForm.UniversityBean;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.ObjectFileStore;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.CommonDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.khrystal.library.widget.CircleRecyclerView;
import me.khrystal.library.widget.a;
import me.khrystal.library.widget.b;

import okhttp3.Call;
import okhttp3.Request;

public class RecommendSchoolActivity extends BaseFragmentActivity implements View.OnClickListener, RecommendSchoolAdapter2.OnSchoolActionListener, CircleRecyclerView.b {
    private LinearLayout noDataView;
    private TextView titleView;
    private TextView schoolNameView;
    private TextView modifyView;
    private TextView levelNameView;
    private RecyclerView recyclerView;
    private WishMenuAdapter tabAdapter;
    /*圆桌相关*/
    private CircleRecyclerView circleRecyclerView;
    private LinearLayoutManager layoutManager;
    private a viewMode;
    /**
     * Twelve labels; the menu shows only the first universityNum of them.
     */
    private String[] tabNames = {"志愿一", "志愿二", "志愿三", "志愿四", "志愿五", "志愿六", "志愿七", "志愿八", "志愿九", "志愿十", "志愿十一", "志愿十二"};
    /**
     * One recommendation count per label, "--" until that slot's list arrives; it keeps twelve
     * entries because showRecommendation replaces an entry instead of inserting.
     */
    private List<String> selectedCounts = new ArrayList<>();
    private RecommendSchoolAdapter2 wishSchoolAdapter;
    /**
     * One-based slot number, so the plan's university list uses willingIndex - 1. Starting at 1
     * makes the first request and the first shown selection refer to the first slot.
     */
    private int willingIndex = 1;
    /**
     * Lists keyed by one-based slot, filled in showRecommendation, so returning to a tab shows it
     * without another request.
     */
    private Map<Integer, RecommendSchoolInfo.ResultBean> resultCache = new HashMap<>();
    /*志愿个数*/
    private int universityNum;
    /*专业个数*/
    private int majorNum;
    /*志愿级别*/
    private String levelName;
    public String levelId;//每次刷新列表都需要
    /**
     * Trimmed name picked in this session per one-based slot; showRecommendation prefers it over
     * the plan's own entry.
     */
    private Map<Integer, String> selectedNames = new HashMap<>();
    private String universityName;
    /**
     * Stays true until the plan response arrives; while true, showRecommendation leaves the school
     * name alone because the plan may not be there yet.
     */
    private boolean firstLoad = true;
    /**
     * Holds the plan; null until loadWishPlan succeeds or onResume reads the file, and
     * selectUniversity refuses to run without it.
     */
    ResultBean resultBean;
    /**
     * Text of the last centered tab; starting empty makes the first tab tap count as a change.
     */
    private String lastSelected = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_school);
        // Views must exist before initData binds adapters; the two requests then run side by side
        // and may answer in either order, which firstLoad accounts for.
        initViews();
        initData();
        loadWishPlan();
        loadRecommendList();
    }

    private void initData() {
        for (int i = 0; i < tabNames.length; i++) {
            selectedCounts.add("--");
        }
        titleView.setText("精准推荐");
        //获取学校个数
        universityNum = getIntent().getIntExtra("universityNum", 0);
        majorNum = getIntent().getIntExtra("majorNum", 0);
        levelName = getIntent().getStringExtra("levelName");
        levelId = WishPreferences.getKeyLevelOrNull(this);
        // Only as many labels as the plan has universities: with universityNum 6 the menu shows
        // the first six; with 0 it is empty.
        String[] names = Arrays.copyOfRange(tabNames, 0, universityNum);
        tabAdapter = new WishMenuAdapter(this, Arrays.asList(names));
        circleRecyclerView.setAdapter(tabAdapter);
        // Centering a tab calls onCenterItemClick, which switches the slot.
        circleRecyclerView.setOnCenterItemClickListener(this);
        // Details and select taps in the list come back here through onDetailsClick and
        // onSelectClick.
        wishSchoolAdapter = new RecommendSchoolAdapter2(recyclerView, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(wishSchoolAdapter);
        levelNameView.setText(levelName);
    }

    /**
     * 获取该级别下志愿方案
     *
     */
    private void loadWishPlan() {
        // sn is sent as a header on every request; when it is empty the login screen opens and
        // this activity finishes without asking the server.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("levelId", "" + levelId);
            params.put("type", "2");

            // Unlike the list request, this one shows the loading overlay through onBefore and
            // onAfter.
            HttpUtils.post()
                            .url("https://api.wish-app.example/api/2.0/apply4college/recommend/universityRecommend.json")
                            .addHeader("Content-Type", "application/x-www-form-urlencoded")
                            .addHeader("sn", sn)
                    .params(params)
                    .build()
                    .connTimeOut(2500)
                    .readTimeOut(15000)
                    .writeTimeOut(15000)
                    .execute(new JsonCallback() {
                        public void handleResult(ResultInfo resultInfo, int id) {
                            if (resultInfo != null && resultInfo.status == 1) {
                                if (resultInfo.result != null) {
                                    // Re-parses the generic result as the plan type and stores it,
                                    // so onResume can pick up the current plan.
                                    resultBean = JSONObject.parseObject(resultInfo.result.toJSONString(), ResultBean.class);
                                    ObjectFileStore.writeObjectToFile(RecommendSchoolActivity.this,resultBean, "wishObject");
                                    /*显示已选学校*/
                                    universityName = resultBean.getPlan().getList().get(0).getUniversity().get(willingIndex - 1).getName();
                                    // Cut at the first ASCII or full-width opening parenthesis: "X
                                    // University(Main campus)" becomes "X University"; a name
                                    // without one stays whole.
                                    String name = universityName.split("\\(")[0].split("（")[0];
                                    schoolNameView.setText("已选大学 " + name);
                                    // Hidden in initViews and shown only once there is a plan to
                                    // modify.
                                    modifyView.setVisibility(View.VISIBLE);
                                    // From here on, showRecommendation updates the shown name on
                                    // every slot change.
                                    firstLoad = false;
                                }
                            }
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            // onAfter runs after success and after error, so the overlay is
                            // removed either way.
                            hideLoading();
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            showLoading();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            //网络错误
                            if (!NetworkErrorHandler.handle(RecommendSchoolActivity.this, e)) {
                                // Only errors the network handler does not deal with itself get
                                // the generic message.
                                TipUtils.showToast(RecommendSchoolActivity.this, getString(R.string.other_error));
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
     * 获取当前志愿的推荐院校列表
     *
     */
    private void loadRecommendList() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("levelId", levelId);
            // Asks for the list of the current one-based slot; no loading overlay is shown for
            // this request.
            params.put("willingIndex", willingIndex + "");
            params.put("type", "2");

            HttpUtils.post()
                            .url("https://api.wish-app.example/api/2.0/biz/apply4college/recommend/universityList.json")
                            .addHeader("Content-Type", "application/x-www-form-urlencoded")
                            .addHeader("sn", sn)
                    .params(params)
                    .build()
                    .execute(new JsonCallback() {
                        public void handleResult(ResultInfo resultInfo, int id) {
                            if (resultInfo != null && resultInfo.status == 1) {
                                if (resultInfo.result != null) {
                                    // Local variable with the list payload, not the plan field of
                                    // the same name.
                                    RecommendSchoolInfo.ResultBean resultBean = JSONObject.parseObject(resultInfo.result.toJSONString(), RecommendSchoolInfo.ResultBean.class);
                                    showRecommendation(resultBean);
                                }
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
                            //网络错误
                            if (!NetworkErrorHandler.handle(RecommendSchoolActivity.this, e)) {
                                TipUtils.showToast(RecommendSchoolActivity.this, getString(R.string.other_error));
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
     * 解析结果并显示推荐方案
     */
    private void showRecommendation(RecommendSchoolInfo.ResultBean resultBean) {
        //保存预拉取数据
        resultCache.put(willingIndex, resultBean);
        List<RecommendSchoolInfo.ResultBean.ListBean> list = resultBean.getList();
        // Before the plan has arrived, the name shown is left to the plan callback.
        if (!firstLoad) {
            universityName = selectedNames.get(willingIndex);
            if (TextUtils.isEmpty(universityName)) {
                // this.resultBean is the plan field, which the list parameter hides; it falls back
                // to the plan's entry when nothing was picked in this session.
                universityName = this.resultBean.getPlan().getList().get(0).getUniversity().get(willingIndex - 1).getName();
            }
            String name = universityName.split("\\(")[0].split("（")[0];
            schoolNameView.setText("已选大学 " + name);
        }
        /*更新adapter*/
        selectedCounts.add(willingIndex - 1, String.valueOf(list.size()));
        // Together with the add before it, this swaps the slot's count: for slot 3, add at index 2
        // pushes the old entry to index 3, which remove(3) drops, so the list stays at twelve.
        selectedCounts.remove(willingIndex);
        tabAdapter.setRecommendations(selectedCounts);
        wishSchoolAdapter.setSchools(list);
        // The adapter passes this slot back through onSelectClick when a school is chosen.
        wishSchoolAdapter.setWillingIndex(willingIndex);
        wishSchoolAdapter.setListener(this);
        wishSchoolAdapter.notifyDataSetChanged();
        tabAdapter.notifyDataSetChanged();
    }

    /**
     * 选中院校接口
     *
     * @param position     相关的就是当前索引
     * @param universityId 相关的就是院校id
     */
    public void selectUniversity(final int position, final int willingIndex, final String universityId) {
        // The request needs the plan id, so without a loaded plan only a wait message is shown.
        PlanBean planBean = getResultBean() != null ? getResultBean().getPlan() : null;
        if (planBean == null) {
            //志愿方案尚未加载
            TipUtils.showToast(RecommendSchoolActivity.this, "正在加载志愿方案，请稍后...");
            return;
        }

        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            // Reread from preferences, hiding the field of the same name.
            String levelId = WishPreferences.getKeyLevelOrNull(this);
            Map<String, String> params = new HashMap<>();
            params.put("levelId", levelId);
            params.put("type", "2");
            // Uses the slot handed in by the list adapter or by onActivityResult, not the field
            // directly.
            params.put("willingIndex", willingIndex + "");
            params.put("id", "" + planBean.getId());
            params.put("universityId", universityId);
            params.put("outer", "0");
            HttpUtils.post()
                    .url("https://api.wish-app.example/api/2.0/biz/apply4college/recommend/selectUniversity.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn).params(params)
                    .build()
                    .execute(new JsonCallback() {
                        public void handleResult(ResultInfo resultInfo, int id) {
                            if (resultInfo != null && resultInfo.status == 1 && resultInfo.result != null) {
                                UniversityBean universityBean = JSONObject.parseObject(resultInfo.result.toJSONString(), UniversityBean.class);
                                // Each level of the plan is checked so the slot is only replaced
                                // when the first list holds an entry at willingIndex - 1.
                                if (universityBean != null && resultBean != null && resultBean.getPlan() != null
                                        && resultBean.getPlan().getList() != null
                                        && resultBean.getPlan().getList().size() > 0) {
                                    ListBean listBean = resultBean.getPlan().getList().get(0);
                                    if (listBean != null && listBean.getUniversity() != null && listBean.getUniversity().size() > willingIndex - 1) {
                                        // Replaces that slot's university with the returned one,
                                        // persists the plan and shows the trimmed name.
                                        resultBean.getPlan().getList().get(0).getUniversity().set(willingIndex - 1, universityBean);
                                        ObjectFileStore.writeObjectToFile(RecommendSchoolActivity.this,resultBean, "wishObject");
                                        showSelectedSchool(universityBean.getName());
                                    }
                                }
                                // Shown for any successful response, even when the plan could not
                                // be updated.
                                showModifyDialog();
                            } else {
                                // A status other than 1 or a missing result ends here without
                                // touching the plan.
                                TipUtils.showToast(RecommendSchoolActivity.this, "信息异常，稍后再试");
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

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            //网络错误
                            if (!NetworkErrorHandler.handle(RecommendSchoolActivity.this, e)) {
                                TipUtils.showToast(RecommendSchoolActivity.this, getString(R.string.other_error));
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
     * 更新界面显示已选大学名称
     */
    public void showSelectedSchool(String name) {
        // Same parenthesis trimming as above; the name is stored under the field willingIndex,
        // which showRecommendation reads when the tab is shown again.
        name = name.split("\\(")[0].split("（")[0];
        schoolNameView.setText("已选大学 " + name);
        selectedNames.put(willingIndex, name);
    }

    /**
     * 显示修改提示对话框
     */
    private void showModifyDialog() {
        CommonDialog.Builder dialog = new CommonDialog.Builder(this);
        dialog.setTitle(getString(R.string.dialog_title)).setMessage("操作成功，是否前往'修改志愿'页面查看？");
        // Confirming opens the modify screen and then closes the dialog; declining only closes it.
        dialog.setPositiveButton(getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openModifyWish();
                dialogInterface.dismiss();
            }
        });
        dialog.setNegativeButton(getString(R.string.btn_not_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * 打开修改志愿方案
     */
    private void openModifyWish() {
        Intent intent = new Intent(this, WishModifyActivity.class);
        // The modify screen gets a zero-based slot: willingIndex 1 gives wishId 0, along with the
        // counts this activity was started with.
        intent.putExtra("wishId", willingIndex - 1);
        intent.putExtra("universityNum", universityNum);
        intent.putExtra("majorNum", majorNum);
        startActivity(intent);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.action_title);
        schoolNameView = (TextView) findViewById(R.id.tv_school_name);
        modifyView = (TextView) findViewById(R.id.tv_modify_school);
        noDataView = (LinearLayout) findViewById(R.id.no_data);
        // The modify link stays hidden until the plan response shows it.
        modifyView.setVisibility(View.GONE);
        levelNameView = (TextView) findViewById(R.id.tv_level_name);
        recyclerView = (RecyclerView) findViewById(R.id.lv_recommend_school);
        findViewById(R.id.action_back).setOnClickListener(this);
        modifyView.setOnClickListener(this);
        /*圆桌相关*/
        circleRecyclerView = (CircleRecyclerView) findViewById(R.id.circle_rv);
        viewMode = new b();
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        circleRecyclerView.setLayoutManager(layoutManager);
        circleRecyclerView.setViewMode(viewMode);
        circleRecyclerView.setNeedCenterForce(true);
        circleRecyclerView.setNeedLoop(false);
    }

    /**
     * 跳转院校详情页面
     *
     */
    private void openCollegeDetail(int position, String collegeId, String universityId) {
        Intent intent = new Intent(this, CollegeDetailActivity.class);
        intent.putExtra("collegeId", collegeId);
        intent.putExtra("outer", "1");
        intent.putExtra("position", position);
        intent.putExtra("universityId", universityId);
        // Request code 1000 is the one matched in onActivityResult.
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /*接收院校详情页的选中结果*/
        if (requestCode == 1000 && resultCode == 1001) {
            // Result code 1001 carries the picked universityId and its position from the detail
            // screen.
            String universityId = data.getStringExtra("universityId");
            int position = data.getIntExtra("position",-1);
            // The -1 default marks a missing position; both values are needed before the pick goes
            // into the current slot.
            if (!TextUtils.isEmpty(universityId) && -1 != position) {
                selectUniversity(position, willingIndex, universityId);
            }
        }
    }

    @Override
    public void onDetailsClick(int position, String collegeId, String universityId) {
        openCollegeDetail(position, collegeId, universityId);
    }

    @Override
    public void onSelectClick(int position, int willingIndex, String universityId) {
        selectUniversity(position, willingIndex, universityId);
    }

    @Override
    public void onCenterItemClick(View view) {
        // Tabs are told apart by their text, so centering the same tab again does nothing.
        TextView wish = (TextView) view.findViewById(R.id.tv_item_wish);
        if (!lastSelected.equals(wish.getText().toString())) {
            tabAdapter.setSelectedName(wish.getText().toString());
            lastSelected = wish.getText().toString();
            // The view's tag is read as an Integer and plus one gives the one-based slot: tag 2
            // gives slot 3.
            willingIndex = (Integer) wish.getTag() + 1;
            // A cached list is shown at once; otherwise the list for the new slot is requested.
            RecommendSchoolInfo.ResultBean resultBean = resultCache.get(willingIndex);
            if (resultBean != null) {
                showRecommendation(resultBean);
            } else {
                loadRecommendList();
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Two separate checks, so only the matching action runs for each view.
        if (id == R.id.tv_modify_school) {
            openModifyWish();
        }
        if (id == R.id.action_back) {
            onBackPressed();
        }
    }

    public ResultBean getResultBean() {
        return resultBean;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writing null clears the stored plan, so a later visit starts from the server's answer
        // and not a leftover.
        ObjectFileStore.writeObjectToFile(this, null, "wishObject");
    }

    @Override
    protected void onResume() {
        super.onResume();
        /*读取缓存的志愿方案*/
        ResultBean tempBean = (ResultBean) ObjectFileStore.readObjectFromFile(this, "wishObject");
        if (tempBean != null) {
            resultBean = tempBean;
            // Checks each level before reading slot willingIndex - 1, then shows and records its
            // name.
            if (resultBean.getPlan() != null && resultBean.getPlan().getList() != null && resultBean.getPlan().getList().size() > 0) {
                ListBean listBean = resultBean.getPlan().getList().get(0);
                if (listBean != null && listBean.getUniversity() != null && listBean.getUniversity().size() > willingIndex - 1) {
                    UniversityBean universityBean = listBean.getUniversity().get(willingIndex - 1);
                    if (universityBean != null) {
                        showSelectedSchool(universityBean.getName());
                    }
                }
            }
        }
    }
}
