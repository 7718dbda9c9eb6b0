/*
 * Lets the user pick, order and submit the majors for one university slot of an application plan.
 * Recommended majors for the university come from a server request and fill the lower list.
 * Checking one moves it into selectedMajors, which the draggable upper list shows, and removing
 * one moves it back. selectedMajors is the one list shared with the drag adapter, the submitted
 * payload and, in mode 2, the in-memory plan, so it is edited in place and not reassigned once the
 * adapters exist. On confirm, mode 2 writes into AppInfo.planResult, while other modes save the
 * slot on the server, creating a plan first when no plan id is known. Each server call sends the
 * stored sn header and opens the login screen instead when sn is empty.
 */
package com.mivivel.wish.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.SelectableMajorAdapter;
import com.mivivel.wish.adapter.DraggableMajorAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.listener.MajorCheckListener;
import com.mivivel.wish.model.MajorListInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.SelectedMajorInfo;
import com.mivivel.wish.model.SingleWishInfo;
import com.mivivel.wish.model.wishForm.ListBean;
import com.mivivel.wish.model.wishForm.MajorBean;
import com.mivivel.wish.model.wishForm.UniversityBean;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.NestListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 专业选择列表页面
 */
public class SelectMajorListActivity extends BaseFragmentActivity implements View.OnClickListener, MajorCheckListener {

    // View
    private TextView titleView;

    private TextView confirmButton;

    /**
     * Shows selectedMajors through majorAdapter, with rows that can be dragged.
     */
    private DragListView schoolMajorList; // 拖拽排序列表

    /**
     * Its rows correspond by position to recommendedMajors, so click positions index that list.
     */
    private NestListView recommendList; // 推荐专业列表

    private TextView tipView; // 提示

    private SelectableMajorAdapter recommendAdapter; // 推荐专业适配器

    private DraggableMajorAdapter majorAdapter; // 志愿专业适配器

    /**
     * Passed to the DraggableMajorAdapter constructor, so the adapter reads this same object. It
     * is replaced only in initData, before the adapter is built, and is changed in place
     * afterwards.
     */
    private List<MajorBean> selectedMajors = new ArrayList<>(); // 选择的专业

    /**
     * Read only by isSelected, to keep chosen majors out of the recommendations. It is filled from
     * the majorIds extra and from the loadSelectedMajors response.
     */
    private ArrayList<String> selectedMajorIds = new ArrayList<>(); // 已选的专业

    /**
     * Set only from the recommendation response. In mode 2, onConfirm refuses a school change
     * while it is still null.
     */
    private MajorListInfo.UniversityBean university;

    private String universityId; // 院校ID

    SingleWishInfo wishInfo;

    private String refUniversityId; // 关联院校ID

    private String planId; // 志愿表ID

    /**
     * Backing list for the recommendation rows. The adapter callbacks and the item click pass
     * positions into it, so it must change in step with recommendAdapter.setMajors.
     */
    private ArrayList<MajorListInfo.MajorsBean> recommendedMajors = new ArrayList<>(); // 推荐的专业列表

    /**
     * Kept as the string from preferences. It is shown as is in the count text and parsed with
     * Integer.parseInt in onMajorChecked, so it must hold a decimal integer.
     */
    private String majorLimit; // 专业数量限制

    private String levelId;

    /**
     * Zero-based slot position. Requests send it plus one as willingIndex, and -1 means no slot
     * was passed in.
     */
    private int wishIndex; // 志愿索引

    /**
     * Area id read from preferences; the value 50 adds fill=1 to the recommendation request.
     */
    private int enrollmentType;

    /**
     * Starts true and becomes false when a majorIds extra is present or the isChangeSchool extra
     * is false. In mode 2 it decides whether confirming inserts a new university entry, and in
     * mode 1 false triggers loadSelectedMajors.
     */
    private boolean changingSchool = true; // 是否是更换学校请求

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_major_list);
        // initViews must come first, because initData sets the count text and tip view and
        // attaches adapters to the views found there.
        initViews();
        initData();
        // Runs after initData so that universityId and levelId, read from the intent and
        // preferences, are in place for the request.
        loadRecommendedMajors();
    }

    /**
     * 构建单个志愿信息
     */
    private void buildSingleWish() {
        // Rebuilds wishInfo from scratch on each call. Major indexes come from list position, not
        // from each bean's stored index, so three selected majors are sent as 0, 1 and 2 in the
        // current order of selectedMajors.
        wishInfo = new SingleWishInfo();
        wishInfo.setIndex(wishIndex);
        wishInfo.setUniversityId(universityId);
        List<SingleWishInfo.MajorBean> majors = new ArrayList<>();
        for (int i = 0; i < selectedMajors.size(); i++) {
            MajorBean majorBean = selectedMajors.get(i);
            SingleWishInfo.MajorBean major = new SingleWishInfo.MajorBean();
            major.setIndex(i);
            major.setMajorId(majorBean.getMajorId());
            majors.add(major);
        }
        wishInfo.setMajor(majors);
    }

    /**
     * 创建新的志愿表
     */
    private void createPlan() {
        // An empty sn means no session, so this screen is replaced by the login screen and no
        // request is made.
        String sn = WishPreferences.getSn();
        String levelId = WishPreferences.getKeyLevelOrNull(this);
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(SelectMajorListActivity.this, LoginActivity.class));
            finish();
            return;
        }
        // Creates a plan with fixed form values, because the server's new plan id is needed before
        // the slot can be saved.
        Map<String, String> params = new HashMap<>();
        params.put("levelId", levelId);
        params.put("type", "2");
        params.put("isCompleted", "0");
        params.put("source", "2");
        ((PostFormBuilder) HttpUtils.post().url("https://api.wish.example/api/3.0/apply4college/plan/update.json")
                .addHeader("Content-Type",
                        "application/x-www-form-urlencoded")
                .addHeader("sn", sn))
                .params(params)
                .build()
                .connTimeOut(20000)
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showLoading();
                    }

                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        // Success needs status 1. Any other status, or a successful status with a
                        // null result, shows the purchase prompt instead.
                        if (response != null && response.status == 1) {
                            JSON result = response.result;
                            if (result != null) {
                                JSONObject json = JSON.parseObject(result.toJSONString());
                                // getIntValue gives 0 when id is absent, and the id is kept as a
                                // decimal string.
                                planId = json.getIntValue("id") + "";
                                // saveWishIndex reads the planId field set just above, so it must
                                // come after that assignment. The id is also persisted, so later
                                // confirms skip plan creation.
                                saveWishIndex();
                                // 保存志愿表ID
                                WishPreferences.savePlanId(SelectMajorListActivity.this, planId);
                            } else {
                                TipUtils.showToast(SelectMajorListActivity.this, "请购买服务");
                            }
                            return;
                        }
                        TipUtils.showToast(SelectMajorListActivity.this, "请购买服务");
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        hideLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A false return from NetworkErrorHandler falls back to the generic error
                        // toast.
                        if (!NetworkErrorHandler.handleError(SelectMajorListActivity.this, e)) {
                            TipUtils.showToast(SelectMajorListActivity.this, getString(R.string.other_error));
                        }
                    }
                });
    }

    /**
     * 加载已选择的专业
     */
    private void loadSelectedMajors() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(SelectMajorListActivity.this, LoginActivity.class));
            finish();
            return;
        }
        buildSingleWish();
        Map<String, String> params = new HashMap<>();
        // Without a stored plan id, the id parameter is left out of the request.
        if (planId != null) {
            params.put("id", planId);
        }
        // Evaluated left to right: wishIndex 2 gives 2 + 1 = 3, then the string "3", so the server
        // sees slots counted from one.
        params.put("willingIndex", wishIndex + 1 + "");
        HttpUtils.post().url("https://api.wish.example/api/3.0/apply4college/plan/getMajors" + ".json")
                .addHeader("Content-Type",
                        "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(params)
                .build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showLoading();
                    }

                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1) {
                            JSON result = response.result;
                            if (result != null) {
                                SelectedMajorInfo selectedMajorInfo = JSON.parseObject(result.toJSONString(),
                                        SelectedMajorInfo.class);
                                // Each returned major is appended to selectedMajorIds, so later
                                // recommendations exclude it. It is also rebuilt field by field as
                                // a MajorBean and appended to selectedMajors, the adapter's list.
                                for (int i = 0; i < selectedMajorInfo.getMajors().size(); i++) {
                                    selectedMajorIds.add(selectedMajorInfo.getMajors().get(i).getMajorId());
                                    MajorBean bean = new MajorBean();
                                    bean.setMajorId(selectedMajorInfo.getMajors().get(i).getMajorId());
                                    bean.setName(selectedMajorInfo.getMajors().get(i).getName());
                                    bean.setEnrollment(selectedMajorInfo.getMajors().get(i).getEnrollment());
                                    bean.setProbability(selectedMajorInfo.getMajors().get(i).getProbability());
                                    bean.setIndex(selectedMajorInfo.getMajors().get(i).getIndex());
                                    bean.setCode(selectedMajorInfo.getMajors().get(i).getCode());
                                    bean.setTuition(selectedMajorInfo.getMajors().get(i).getTuition());
                                    bean.setSchoolSystem(selectedMajorInfo.getMajors().get(i).getSchoolSystem());
                                    selectedMajors.add(bean);
                                }
                                // The list is refreshed only when something was added. This method
                                // is called only in mode 1 when the school is not being changed,
                                // so the inner test repeats that call condition.
                                if (AppInfo.mode == 1) {
                                    if (!changingSchool && selectedMajors.size() > 0) {
                                        majorAdapter.notifyDataSetChanged();
                                        updateCountText(selectedMajors.size());
                                    }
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
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handleError(SelectMajorListActivity.this, e)) {
                            TipUtils.showToast(SelectMajorListActivity.this, getString(R.string.other_error));
                        }
                    }
                });
    }

    /**
     * 加载推荐的专业
     */
    private void loadRecommendedMajors() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(SelectMajorListActivity.this, LoginActivity.class));
            finish();
            return;
        }
        // Keeps the level read in initData and falls back to preferences only when that was null.
        if (levelId == null) {
            levelId = WishPreferences.getKeyLevelOrNull(this);
        }
        enrollmentType = WishPreferences.getAreaId(this);
        Map<String, String> params = new HashMap<>();
        params.put("levelId", levelId);
        params.put("universityId", universityId);
        // Area 50 adds the fill flag; other areas send only the level and university.
        if (enrollmentType == 50) {
            params.put("fill", "1");
        }
        HttpUtils.post().url("https://api.wish.example/api/3.0/biz/apply4college/recommend/enrollmentOfUniversity.json")
                .addHeader("Content-Type",
                        "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(params)
                .build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showLoading();
                    }

                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1) {
                            JSON result = response.result;
                            if (result != null) {
                                MajorListInfo majorListInfo = JSON.parseObject(result.toJSONString(),
                                        MajorListInfo.class);
                                // The university is stored before the majors are checked, so it is
                                // set even when the major list is null.
                                university = majorListInfo.getUniversity();
                                if (majorListInfo.getMajors() != null) {
                                    for (MajorListInfo.MajorsBean bean : majorListInfo.getMajors()) {
                                        if (recommendedMajors == null) {
                                            recommendedMajors = new ArrayList<>();
                                        }
                                        // Majors whose id is already in selectedMajorIds are
                                        // dropped, and the rest are appended after any existing
                                        // entries.
                                        if (!isSelected(bean)) {
                                            recommendedMajors.add(bean);
                                        }
                                    }
                                    // With no recommendations left, the tip and adapter are left
                                    // untouched.
                                    if (recommendedMajors.size() > 0) {
                                        tipView.setVisibility(View.VISIBLE);
                                        recommendAdapter.addMajors(recommendedMajors);
                                        recommendAdapter.notifyDataSetChanged();
                                    }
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
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handleError(SelectMajorListActivity.this, e)) {
                            TipUtils.showToast(SelectMajorListActivity.this, getString(R.string.other_error));
                        }
                    }
                });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        universityId = getIntent().getStringExtra("universityId");
        refUniversityId = getIntent().getStringExtra("refUniversityId");

        // Defaults to true when the extra is absent.
        changingSchool = getIntent().getBooleanExtra("isChangeSchool", true);
        // -1 marks a missing slot index and is resolved from preferences below.
        wishIndex = getIntent().getIntExtra("wishIndex", -1);
        majorLimit = WishPreferences.getMajorNum(this);

        planId = WishPreferences.getPlanId(this);
        levelId = WishPreferences.getKeyLevelOrNull(this);
        // A majorIds extra means an existing slot is being edited, so school change is turned off.
        if (getIntent().getStringArrayListExtra("majorIds") != null) {
            changingSchool = false;
            selectedMajorIds = getIntent().getStringArrayListExtra("majorIds");
        }
        // The majorList extra is taken only when a slot index was passed in.
        if (wishIndex != -1 && getIntent().getStringArrayListExtra("majorList") != null) {
            selectedMajors = (List<MajorBean>) getIntent().getSerializableExtra("majorList");
        }
        if (wishIndex == -1) {
            // The stored index is parsed as decimal; a non-numeric value throws
            // NumberFormatException.
            String intent = WishPreferences.getWishIndex(this);
            if (intent != null) {
                wishIndex = Integer.parseInt(intent);
            }
        }
        // The request is asynchronous, and its response adds into the same selectedMajors object
        // that the adapter below receives.
        if (AppInfo.mode == 1) {
            if (!changingSchool) {
                loadSelectedMajors();
            }
        }

        // With no selected majors the tip is hidden; a recommendation response or a check shows it
        // again.
        if (selectedMajors.size() == 0) {
            tipView.setVisibility(View.GONE);
        }
        // Shows, for example, 0/6 before any response arrives.
        updateCountText(selectedMajors.size());
        recommendAdapter = new SelectableMajorAdapter(this, R.layout.item_list_major);

        // The adapter keeps this selectedMajors reference. Later changes are made in place and
        // published with notifyDataSetChanged.
        majorAdapter = new DraggableMajorAdapter(this, R.layout.item_list_major, R.id.cv_major_layout,
                true, selectedMajors);
        recommendList.setAdapter(recommendAdapter);

        schoolMajorList.setAdapter(majorAdapter, true);
        // Both adapters report check and remove actions back to onMajorChecked and onMajorRemoved.
        recommendAdapter.setListener(this);
        majorAdapter.setListener(this);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.action_title); // 标题文本控件
        confirmButton = (TextView) findViewById(R.id.action_right_txt); // 确认按钮文本控件
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(this);

        titleView.setText("选择专业");

        tipView = (TextView) findViewById(R.id.tv_tip);

        findViewById(R.id.action_back).setOnClickListener(this);
        recommendList = (NestListView) findViewById(R.id.recommend_major_list);

        schoolMajorList = (DragListView) findViewById(R.id.lv_school_major);
        schoolMajorList.getRecyclerView().setVerticalScrollBarEnabled(false);
        schoolMajorList.setLayoutManager(new LinearLayoutManager(this));
        // Both drag callbacks are empty, so this class does nothing when a drag starts or ends.
        schoolMajorList.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {

            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
            }
        });
        schoolMajorList.setCanDragHorizontally(true);
        // The floating row during a drag is drawn by DragMajorItem from the same row layout.
        schoolMajorList.setCustomDragItem(new DragMajorItem(this, R.layout.item_list_major));

        // Opens the detail screen for the tapped recommendation. The position indexes
        // recommendedMajors, and university must already be set for its name to be read.
        recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SelectMajorListActivity.this, MajorDetailListActivity.class);
                intent.putExtra("universityName", university.getName());
                // Both indexes are always 0 from this screen.
                intent.putExtra("universityIndex", 0);
                intent.putExtra("majorIndex", 0);
                intent.putExtra("majorName", recommendedMajors.get(position).getName());
                intent.putExtra("code", recommendedMajors.get(position).getCode());
                intent.putExtra("enrollment", recommendedMajors.get(position).getEnrollment());
                intent.putExtra("tuition", recommendedMajors.get(position).getTuition());
                intent.putExtra("schoolSystem", recommendedMajors.get(position).getSchoolSystem());
                intent.putExtra("majorCourseRequirement", recommendedMajors.get(position).getMajorCourseRequirement());
                intent.putExtra("languageRequirement", recommendedMajors.get(position).getLanguageRequirement());
                intent.putExtra("universityId", universityId);
                intent.putExtra("levelId", levelId);
                // The recommendation's id is sent as majorId, the same value onMajorChecked stores
                // as the selected major's id.
                intent.putExtra("majorId", recommendedMajors.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * 检测专业是否已选
     *
     * @param bean 专业
     * @return true 已选 false 未选
     */
    private boolean isSelected(MajorListInfo.MajorsBean bean) {
        // Linear scan by id; a null id list counts as nothing selected.
        if (selectedMajorIds != null) {
            for (String id : selectedMajorIds) {
                if (id.equals(bean.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 完成专业选择
     */
    private void onConfirm() {
        // Outside mode 2 the choice is saved on the server. A null or "-1" planId means no plan
        // exists yet, so one is created first. In mode 2 only the in-memory AppInfo.planResult is
        // edited, always in its first list entry.
        if (AppInfo.mode != 2) {
            // A planId of "-1" is treated the same as no plan.
            if (planId != null && !planId.equals("-1")) {
                saveWishIndex();
            } else {
                // 先创建志愿表再保存
                createPlan();
            }
        } else {
            // Changing school needs the university data from the recommendation response. Without
            // it an error toast is shown and the plan is left unchanged.
            if (changingSchool && university == null) {
                TipUtils.showToast(this, getString(R.string.other_error));
                return;
            }
            // Insert then remove replaces the slot entry at the same index. For example, [A, E, C]
            // with wishIndex 1 becomes [A, N, E, C] and then [A, N, C]. wishIndex must be a valid
            // index, or these list calls throw IndexOutOfBoundsException.
            if (changingSchool) {
                UniversityBean bean = new UniversityBean();
                bean.setIndex(wishIndex);
                bean.setCode(university.getCode());
                bean.setUniversityId(universityId);
                bean.setUniversityRelationshipId(refUniversityId);
                bean.setName(university.getName());
                bean.setProbability(university.getProbability());
                // 插入学校
                AppInfo.planResult.getPlan().getList().get(0).getUniversity().add(wishIndex, bean);
                // 删除填报入口
                AppInfo.planResult.getPlan().getList().get(0).getUniversity().remove(wishIndex + 1);
            }
            // Stores the selectedMajors object itself as the slot's majors, both for a new and for
            // an existing university.
            AppInfo.planResult.getPlan().getList().get(0).getUniversity().get(wishIndex).setMajor(selectedMajors);
            Intent intent = new Intent(this, AIPlanActivity.class);
            // CLEAR_TOP returns to an existing AIPlanActivity instance and closes the screens
            // above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * 保存选择结果
     */
    private void saveWishIndex() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(SelectMajorListActivity.this, LoginActivity.class));
            finish();
            return;
        }
        // The level is read again from preferences; the levelId field is not used here.
        String levelId = WishPreferences.getKeyLevelOrNull(this);
        buildSingleWish();
        Map<String, String> params = new HashMap<>();
        params.put("levelId", levelId);
        // Concatenation sends planId as text.
        params.put("id", planId + "");
        params.put("source", "2");
        // The slot index, university id and ordered majors are sent together as one JSON string.
        params.put("singlePlanStr", JSON.toJSONString(wishInfo));
        params.put("type", "2");
        params.put("willingIndex", wishIndex + 1 + "");
        HttpUtils.post().url("https://api.wish.example/api/3.0/apply4college/plan/updateOfIndex.json")
                .addHeader("Content-Type",
                        "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(params)
                .build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showLoading();
                    }

                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        // Success needs status 1 and a non-null result.
                        if (response != null && response.status == 1 && response.result != null) {
                            Intent intent = new Intent(SelectMajorListActivity.this, WishTableOperationActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // A null name is passed when the recommendation response has not set
                            // university.
                            intent.putExtra("universityName", university != null ? university.getName() : null);
                            intent.putExtra("refUniversityId", refUniversityId);
                            intent.putExtra("universityId", universityId);
                            // wishIndex is passed as a string extra, unlike the int extra this
                            // screen reads.
                            intent.putExtra("wishIndex", wishIndex + "");
                            startActivity(intent);
                            Toast.makeText(SelectMajorListActivity.this, "填报成功", Toast.LENGTH_SHORT).show();
                        } else if (response != null && response.status == 810103) {
                            TipUtils.showToast(SelectMajorListActivity.this, "请先分享或者购买VIP");
                        } else {
                            TipUtils.showToast(SelectMajorListActivity.this,
                                    response != null ? response.msg : getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        hideLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handleError(SelectMajorListActivity.this, e)) {
                            TipUtils.showToast(SelectMajorListActivity.this, getString(R.string.other_error));
                        }
                    }
                });
    }

    /**
     * 更新已选专业数量文本
     *
     * @param n 已选专业数量
     */
    private void updateCountText(int n) {
        // For example, 3 selected with a limit of "6" shows 完成（3/6).
        confirmButton.setText("完成（" + n + "/" + majorLimit + ")");
    }

    @Override
    public void onMajorChecked(int position, CompoundButton checkBox) {
        // The limit is checked before adding. With a limit of 6 and six selected, the seventh
        // check is refused, its box is unchecked, and nothing moves.
        if (selectedMajors.size() == Integer.parseInt(majorLimit)) {
            TipUtils.showToast(SelectMajorListActivity.this, "专业数目超出可选范围");
            checkBox.setChecked(false);
            return;
        }
        // position indexes recommendedMajors, so it must match the recommendation adapter's row
        // order.
        MajorListInfo.MajorsBean recommendedMajor = recommendedMajors.get(position);
        MajorBean major = new MajorBean();
        // Appended with index equal to the previous count; for example, it gets 2 when two were
        // already selected.
        major.setIndex(selectedMajors.size());
        major.setMajorId(recommendedMajor.getId());
        major.setName(recommendedMajor.getName());
        major.setProbability(recommendedMajor.getProbability());
        major.setEnrollment(recommendedMajor.getEnrollment());
        major.setCode(recommendedMajor.getCode());
        major.setTuition(recommendedMajor.getTuition());
        major.setSchoolSystem(recommendedMajor.getSchoolSystem());
        major.majorCourseRequirement = recommendedMajor.getMajorCourseRequirement();
        selectedMajors.add(major);
        // Moving the major rather than copying it keeps it out of both lists at once.
        recommendedMajors.remove(position);
        recommendAdapter.setMajors(recommendedMajors);
        recommendAdapter.notifyDataSetChanged();
        majorAdapter.notifyDataSetChanged();
        updateCountText(selectedMajors.size());
        // The tip is shown once at least one major is selected.
        if (selectedMajors.size() > 0) {
            tipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMajorRemoved(int position) {
        // Reverse of onMajorChecked. The selected bean is rebuilt as a recommendation and appended
        // at the end of recommendedMajors, not at its former position.
        MajorBean major = selectedMajors.get(position);
        MajorListInfo.MajorsBean recommendedMajor = new MajorListInfo.MajorsBean();
        recommendedMajor.setId(major.getMajorId());
        recommendedMajor.setEnrollment(major.getEnrollment());
        recommendedMajor.setName(major.getName());
        recommendedMajor.setProbability(major.getProbability());
        recommendedMajor.setCode(major.getCode());
        recommendedMajor.setSchoolSystem(major.getSchoolSystem());
        recommendedMajor.setTuition(major.getTuition());
        recommendedMajor.setMajorCourseRequirement(major.majorCourseRequirement);

        // The remaining beans keep their stored index values; buildSingleWish renumbers them by
        // position when saving.
        selectedMajors.remove(position);
        recommendedMajors.add(recommendedMajor);
        recommendAdapter.setMajors(recommendedMajors);
        recommendAdapter.notifyDataSetChanged();
        majorAdapter.notifyDataSetChanged();
        updateCountText(selectedMajors.size());
        // The tip is hidden when the last selected major is removed.
        if (selectedMajors.size() == 0) {
            tipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Two independent checks, each mapping one view id to its action.
        int id = view.getId();
        if (id == R.id.action_back) {
            onBackPressed();
        }
        if (id == R.id.action_right_txt) {
            onConfirm();
        }
    }

    /**
     * Builds the floating view shown while a selected major is dragged.
     */
    private static class DragMajorItem extends DragItem {

        DragMajorItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            // Copies the major name from the pressed row into the floating view and gives the
            // floating row the list item background colour.
            CharSequence text = ((TextView) clickedView.findViewById(R.id.tv_major_name)).getText();
            ((TextView) dragView.findViewById(R.id.tv_major_name)).setText(text);
            dragView.findViewById(R.id.cv_major_layout).setBackgroundColor(
                    dragView.getResources().getColor(R.color.list_item_background));
        }
    }
}
