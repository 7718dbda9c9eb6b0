/*
 * Shows one application plan as a list of batches, where each batch holds a fixed number of
 * college slots and each college holds a fixed number of major slots; the user can fill, clear,
 * export, save or submit the plan. onCreate reads the entry mode from the intent extra wishFrom
 * and fills planItems in one of four ways: a bare skeleton, the recommend request, a stored plan
 * fetched by id, or a list passed in the intent. Edits arrive through batchAdapter callbacks,
 * which record batchPos, collegePos and majorPos and start picker activities; onActivityResult
 * then writes the returned item into that same slot of planItems and notifies the recorded child
 * adapter. originalItems is a snapshot taken when a plan is loaded, and isPlanChanged compares
 * against it to decide, on back or submit, whether to offer saving, discarding or a plain
 * confirmation. Each network call sends the sn header from WishPreferences, and all of them except
 * the export first send the user to LoginActivity when sn is empty.
 */
package com.mivivel.wish.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.WishBatchAdapter;
import com.mivivel.wish.adapter.WishCollegeAdapter2;
import com.mivivel.wish.adapter.WishMajorAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.listener.ChildItemValueListener;
import com.mivivel.wish.listener.EventBus2;
import com.mivivel.wish.listener.IndexChangeListener;
import com.mivivel.wish.listener.ParentItemValueListener;
import com.mivivel.wish.listener.PositionListener;
import com.mivivel.wish.model.BatchItem;
import com.mivivel.wish.model.EventVIP;
import com.mivivel.wish.model.ExportPlan;
import com.mivivel.wish.model.ParamsInfo;
import com.mivivel.wish.model.PermissionInfo;
import com.mivivel.wish.model.PlanExportReturn;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.SelectPreItem;
import com.mivivel.wish.model.WishBatchDataItem;
import com.mivivel.wish.model.WishBatchInfo;
import com.mivivel.wish.model.WishBatchItem;
import com.mivivel.wish.model.WishCollegeDataItem;
import com.mivivel.wish.model.WishCollegeItem;
import com.mivivel.wish.model.WishInfo;
import com.mivivel.wish.model.WishMajorDataItem;
import com.mivivel.wish.model.WishMajorItem;
import com.mivivel.wish.model.wishForm.ListBean;
import com.mivivel.wish.model.wishForm.ResultBean;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.DensityUtils;
import com.mivivel.wish.utils.ObjectFileStore;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.ClipRecyclerView;
import com.mivivel.wish.view.CommonDialog;
import com.mivivel.wish.view.CustomDialog;
import com.mivivel.wish.view.DividerItemDecoration;
import com.mivivel.wish.view.EditNameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * The activity is its own click listener for the back icon, the right action text, the preference
 * row, the VIP-open button and the submit button; onClick dispatches on the view id, and the
 * hardware back key goes through the same handleBack path as the back icon.
 */
public class VolunteerPlanActivity extends BaseActivity implements View.OnClickListener {

    private TextView rightActionText;
    private TextView submitButton;
    private Button vipOpenButton;
    private RelativeLayout vipLayout;
    private RelativeLayout prefLayout;
    private LinearLayout topLayout;
    private ClipRecyclerView recyclerView;
    private RelativeLayout loadLayout;
    private TextView strategyText;
    private TextView updateTitle;
    private TextView recommendIdText;
    /**
     * Holds one selection flag per batch, keyed by batch index. Each place that installs a new
     * planItems list sets index 0 to true and every other index to false, then hands this array to
     * batchAdapter. Only the first batch starts selected.
     */
    private SparseBooleanArray checkedStates;

    private TextView collegeTypeNum;
    private TextView areaTypeNum;
    private TextView majorTypeNum;
    /**
     * Read from the intent only when wishFrom is 1 and designType is 1. Its three counts fill the
     * area, college-type and major labels, and the whole object is forwarded unchanged to
     * PreferenceSetActivity2 when the preference row is tapped.
     */
    private SelectPreItem preItem;

    // 院校类别ID
    private String universityTypeIds;
    // 省份ID
    private String provinceIds;
    // 专业ID
    private String majorIds;
    // 批次ID
    private String levelIds;
    // 批次数据
    private ArrayList<BatchItem> batchItems;

    /**
     * Defaults to -1 when the intent lacks the extra. It is sent as the "type" parameter of the
     * recommend request and forwarded to every picker and detail activity started from the adapter
     * callbacks.
     */
    private int type;
    // 志愿来源
    private int wishFrom;
    /**
     * Defaults to 2. For wishFrom 0 and 1 it chooses between an empty skeleton built from
     * batchItems (2) and a plan fetched from the recommend request (1). savePlan sends it as
     * "source" unless it is -1.
     */
    private int designType;
    // 报考策略
    private int style;
    // 是否可以更新
    private boolean canUpdate;
    // 是否第一次提交
    private boolean isFirstSubmit;

    // 志愿ID
    private int planId;
    // 分数
    private volatile String scoreText;
    // 志愿name
    private String wishName;
    // 切换"修改"/"完成"状态
    private boolean isComplete = true;
    // 传入的院校ID
    private ArrayList<String> universityIds;
    /**
     * Top-level adapter over planItems. It creates the per-batch college adapters and per-college
     * major adapters, and it passes them back through the listener callbacks, which is how
     * collegeAdapter and majorAdapter get assigned.
     */
    private WishBatchAdapter batchAdapter;
    /**
     * The college adapter named by the most recent adapter callback. onActivityResult calls
     * notifyItemChanged on it, so a callback must assign it before any picker is started for a
     * result; otherwise a result would refresh the wrong batch, or hit null.
     */
    private WishCollegeAdapter2 collegeAdapter;
    private WishMajorAdapter majorAdapter;
    /**
     * The plan being edited. Each batch's university list has one entry per slot, and unfilled
     * slots are empty WishCollegeItem placeholders rather than gaps, so list position equals slot
     * order. The adapter is given this same list, so in-place set calls become visible after a
     * notify.
     */
    private List<WishBatchItem> planItems;
    /**
     * A snapshot of planItems made by snapshotPlan. isPlanChanged compares against it, and
     * onActivityResult copies matching data back from it when the same college or major is picked
     * again. snapshotPlan appends to it, and nothing in this class clears it.
     */
    private List<WishBatchItem> originalItems = new ArrayList<>();
    /**
     * Taken from the stored plan fetched by loadPlan. modifyPlan sends it as the "id" parameter
     * when the user asks to modify the plan.
     */
    private String traceId;
    /**
     * Read from WishPreferences.getAreaId. When it equals 50, the adapter shows rank, and the
     * college pickers receive an empty list of already chosen colleges; the major edit picker then
     * receives the first major of each college with the same university id instead.
     */
    private int memberType;
    /**
     * Rebuilt just before the school picker starts, from the non-empty college slots of the
     * current batch, and sent as "collegeIds". It is cleared again when a request-1000 result
     * arrives.
     */
    private ArrayList<WishCollegeItem> selectedColleges;
    private ArrayList<WishMajorItem> selectedMajors;
    /**
     * A comma-separated list per batch, indexed by college slot. For example, with "a,b,c" a tap
     * on slot 1 sends "b" as the picker's "grade". The slot index must be below the number of
     * entries, or the array access throws.
     */
    private String adviceTypeIds;
    /**
     * Filled from the response params by the recommend request or by loadPlan. exportPlan sends it
     * as "score", or sends an empty string when it is empty.
     */
    private String score;
    /**
     * batchPos, collegePos and majorPos together locate the slot last acted on. Every adapter
     * callback sets them before launching a screen, and onActivityResult reads them to know where
     * the returned item belongs, because the result intent carries no position.
     */
    private int batchPos;
    private int collegePos;
    private int majorPos;
    /**
     * Set by isPlanComplete to the index, within its batch, of the first college slot that fails a
     * rule.
     */
    private int invalidPos = -1;

    // 是否是VIP用户
    private boolean isVip = true;

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, so
     * handleMessage runs on the UI thread. What 1000 does: refresh the adapter, scroll to msg.arg1
     * and hide the loading layout. What 1001 does: swap the right text label and the export
     * visibility, then flip isComplete.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    final int layoutId = msg.arg1;
                    batchAdapter.setShowRank(memberType == 50);
                    batchAdapter.setSelectedStates(checkedStates);
                    batchAdapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(layoutId);
                    loadLayout.setVisibility(View.GONE);
                    recyclerView.setEnabled(true);
                    break;
                case 1001:
                    // isComplete still holds the state from before this message, so true switches
                    // the UI into editing: it shows the complete label, hides export and, for
                    // wishFrom 3, 5 and 6, hides submit. The flip comes only after the adapter is
                    // refreshed.
                    if (isComplete) {
                        rightActionText.setText(R.string.plan_complete);
                        batchAdapter.setHideExport(true);
                        if (wishFrom == 3 || wishFrom == 5 || wishFrom == 6) {
                            submitButton.setVisibility(View.GONE);
                        }
                    } else {
                        rightActionText.setText(R.string.plan_update);
                        batchAdapter.setHideExport(false);
                        if (wishFrom == 3 || wishFrom == 5 || wishFrom == 6) {
                            submitButton.setVisibility(View.VISIBLE);
                        }
                    }
                    batchAdapter.notifyDataSetChanged();
                    isComplete = !isComplete;
                    loadLayout.setVisibility(View.GONE);
                    recyclerView.setEnabled(true);
                    break;
            }
        }
    };

    /**
     * Turns one batch into the export model. The result is null only when the batch itself is
     * null. Placeholder slots are copied like filled ones, with whatever empty fields they hold.
     */
    private ExportPlan buildExportPlan(WishBatchItem batchItem) {
        if (batchItem != null) {
            ExportPlan plan = new ExportPlan();
            plan.setLevel(batchItem.level);
            plan.setLevelName(batchItem.levelName);
            plan.setUniversityNum(batchItem.universityNum);
            plan.setMajorNum(batchItem.majorNum);
            List<ExportPlan.UniversityBean> universityBeans = new ArrayList<>();
            // When the batch has no universities, setUniversity is never called, so the exported
            // plan carries whatever default the model holds rather than an empty list.
            if (batchItem.university != null
                    && batchItem.university.size() > 0) {
                for (WishCollegeItem collegeItem : batchItem.university) {
                    ExportPlan.UniversityBean universityBean = new ExportPlan.UniversityBean();
                    universityBean.setCode(collegeItem.code);
                    universityBean.setName(collegeItem.name);
                    universityBean.setIndex(collegeItem.index);
                    universityBean.setEnrollment(collegeItem.enrollment);
                    universityBean.setObeyDispensing(collegeItem.
                            obeyDispensing);
                    List<ExportPlan.UniversityBean.MajorBean>
                            majorBeans = new ArrayList<>();
                    // A college with a null or empty major list still gets an empty major list
                    // rather than none.
                    if (collegeItem.major != null
                            && collegeItem.major.size() > 0) {
                        for (WishMajorItem majorItem : collegeItem.major) {
                            ExportPlan.UniversityBean.MajorBean
                                    majorBean = new ExportPlan.UniversityBean
                                    .MajorBean();
                            majorBean.setCode(majorItem.code);
                            majorBean.setName(majorItem.name);
                            // enrollment and probability are boxed numbers that may be absent. A
                            // missing enrollment exports as 0 and a missing probability as 1;
                            // present values are truncated by intValue.
                            majorBean.setEnrollment(majorItem.enrollment == null ? 0 : majorItem.enrollment.intValue());
                            majorBean.setProbability(majorItem.probability == null ? 1 : majorItem.probability.intValue());
                            majorBean.setIndex(majorItem.index);
                            majorBeans.add(majorBean);
                        }
                    }
                    universityBean.setMajor(majorBeans);
                    universityBeans.add(universityBean);
                }
                plan.setUniversity(universityBeans);
            }
            return plan;
        }
        return null;
    }

    /**
     * Builds an empty skeleton, one WishBatchItem per BatchItem, keeping level and levelName.
     * universityNum placeholder colleges are added; for example, a batch with universityNum 5 gets
     * five empty WishCollegeItem entries. Majors stay null, and universityNum and majorNum are not
     * copied onto the new item.
     */
    private List<WishBatchItem> toWishBatchItems(List<BatchItem> batchItems) {
        List<WishBatchItem> batchItemList = new ArrayList<>();
        for (int i = 0; i < batchItems.size(); i++) {
            final WishBatchItem item = new WishBatchItem();
            final List<WishCollegeItem> collegeItems = new ArrayList<>();
            for (int j = 0; j < batchItems.get(i).universityNum; j++) {
                collegeItems.add(new WishCollegeItem());
            }
            item.level = batchItems.get(i).level;
            item.levelName = batchItems.get(i).levelName;
            item.university = collegeItems;
            batchItemList.add(item);
        }
        return batchItemList;
    }

    /**
     * Fetches a recommended plan built from the chosen batches, majors, college types and
     * provinces. It pads the result to the slot counts in batchItems, numbers every slot,
     * snapshots it and shows it. batchItems must already hold the batch definitions, because
     * padding and the warning read universityNum and majorNum from it.
     */
    private void loadRecommendedPlan() {
        String sn = WishPreferences.getSn();
        // Without a stored sn, the activity opens the login screen and closes itself, and no
        // request is sent.
        if (TextUtils.isEmpty(sn)) {
            final Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            final Map<String, String> params = new HashMap<>();
            params.put("type", String.valueOf(type));
            params.put("style", String.valueOf(style));
            params.put("levelIds", this.levelIds);
            // The optional filters are left out entirely when empty. Unlike savePlan, a value of
            // "-1" is still sent here.
            if (!TextUtils.isEmpty(majorIds)) {
                params.put("majorIds", this.majorIds);
            }
            if (!TextUtils.isEmpty(universityTypeIds)) {
                params.put("universityTypeIds", this.universityTypeIds);
            }
            if (!TextUtils.isEmpty(provinceIds)) {
                params.put("provinceIds", this.provinceIds);
            }
            // universityTagIds is sent as an empty string on every request.
            params.put("universityTagIds", "");
            HttpUtils.post()
                    .url("https://api.wishplan.example/api/2.0/apply4college/recommend/university.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(params)
                    .build()
                    .connTimeOut(15000L)
                    .readTimeOut(15000L)
                    .writeTimeOut(15000L)
                    .execute(new JsonCallback() {

                        // A response counts as successful only with status 1 and a non-null
                        // result. Status 0 shows the server message, and any other outcome does
                        // nothing beyond the loading callbacks.
                        public void handleResult(ResultInfo resultInfo, int id) {
                            if (resultInfo != null
                                    && resultInfo.status == 1
                                    && resultInfo.result != null) {
                                final WishInfo wishInfo = JSONObject.parseObject(resultInfo.result.toString(),
                                        WishInfo.class);
                                if (wishInfo != null && wishInfo.params != null) {
                                    // Overwrites the activity's majorIds and score with the
                                    // server's echo. Later pickers (as "recommajorIds"), savePlan
                                    // and exportPlan then use the server's values rather than the
                                    // intent's.
                                    majorIds = wishInfo.params.majorIds;
                                    score = wishInfo.params.score;
                                }
                                if (wishInfo != null &&
                                        wishInfo.plan != null && !TextUtils.isEmpty(wishInfo.plan.traceId)) {
                                    recommendIdText.setText(String.format("ID:%s",
                                            wishInfo.plan.traceId));
                                } else {
                                    recommendIdText.setText("ID:-");
                                }
                                // isVip is set by checkMembership before this request, or keeps
                                // its default of true when the request is reached directly from
                                // wishFrom 0. A non-VIP user sees the VIP upsell and the edit text
                                // instead of the plan.
                                if (isVip) {
                                    rightActionText.setVisibility(View.GONE);
                                    vipLayout.setVisibility(View.GONE);
                                    if (wishInfo != null && wishInfo.plan != null) {
                                        final WishBatchInfo batchInfo = wishInfo.plan;
                                        // For wishFrom 1 only, the user is warned when the first
                                        // returned batch has fewer colleges than the first
                                        // configured batch has slots. The check compares the first
                                        // entries of both lists, not batches matched by level.
                                        if (wishFrom == 1 && batchInfo.list != null && batchInfo.list.size() > 0
                                                && batchInfo.list.get(0).university != null
                                                && batchInfo.list.get(0).university.size()
                                                < batchItems.get(0).universityNum) {
                                            updateTitle.setText(R.string.no_more_recommend_college);
                                            TipUtils.createDialog(VolunteerPlanActivity.this,
                                                    getString(R.string.no_more_recommend_college),
                                                    R.string.i_know);
                                        }
                                        final List<WishBatchItem> itemList = batchInfo.list;
                                        if (itemList != null && itemList.size() > 0) {
                                            // Each returned batch is matched to its configuration
                                            // by level, and its lists are padded up to the
                                            // configured counts. For example, universityNum 6 with
                                            // 4 returned colleges adds 2 placeholders. When more
                                            // colleges come back than slots, subNum is negative,
                                            // the loop runs zero times and the extras stay.
                                            for (int k = 0; k < itemList.size(); k++) {
                                                for (int pos = 0; pos < batchItems.size(); pos++) {
                                                    if (itemList.get(k).level == batchItems.get(pos).level) {
                                                        if (itemList.get(k).university != null
                                                                && itemList.get(k).university.size() > 0) {
                                                            if (batchItems.get(pos).universityNum !=
                                                                    itemList.get(k).university.size()) {
                                                                int subNum = batchItems.get(pos).universityNum
                                                                        - itemList.get(k).university.size();
                                                                for (int i1 = 0; i1 < subNum; i1++) {
                                                                    itemList.get(k).university.add(new WishCollegeItem());
                                                                }
                                                            }
                                                            for (int n = 0; n < itemList.get(k).university.size(); n++) {
                                                                // A college that came back with majors is padded to
                                                                // majorNum the same way. A college with a university
                                                                // id but no majors gets a fresh list of majorNum
                                                                // empty majors, while a placeholder college with no
                                                                // id keeps a null major list.
                                                                if (itemList.get(k).university.get(n).major != null
                                                                        && itemList.get(k).university.get(n).major.size() > 0) {
                                                                    if (batchItems.get(pos).majorNum !=
                                                                            itemList.get(k).university.get(n).major.size()) {
                                                                        int subMajorNum =
                                                                                batchItems.get(pos).majorNum
                                                                                        - itemList.get(k).university.get(n)
                                                                                        .major.size();
                                                                        for (int x = 0; x < subMajorNum; x++) {
                                                                            itemList.get(k).university.get(n).major
                                                                                    .add(new WishMajorItem());
                                                                        }
                                                                    }
                                                                } else {
                                                                    if (!TextUtils.isEmpty(itemList.get(k)
                                                                            .university.get(n).universityId)) {
                                                                        final List<WishMajorItem> majorItems =
                                                                                new ArrayList<>();
                                                                        for (int y = 0; y
                                                                                < batchItems.get(pos).majorNum; y++) {
                                                                            majorItems.add(new WishMajorItem());
                                                                        }
                                                                        itemList.get(k).university.get(n)
                                                                                .major = majorItems;
                                                                    }
                                                                }
                                                            }
                                                        } else {
                                                            // A returned batch with no universities is replaced
                                                            // by universityNum empty placeholders, so the
                                                            // adapter always has one row per slot to draw.
                                                            List<WishCollegeItem> collegeItems = new ArrayList<>();
                                                            for (int i = 0; i < batchItems.get(pos).universityNum; i++) {
                                                                collegeItems.add(new WishCollegeItem());
                                                            }
                                                            itemList.get(k).university = collegeItems;
                                                        }
                                                    }
                                                }
                                            }
                                            // Every slot is renumbered by its list position, so
                                            // index matches order even when the server omitted
                                            // indexes or padding appended new entries. For
                                            // example, three colleges become 0, 1, 2, and each
                                            // college's majors are numbered 0 upward on their own.
                                            for (int m = 0; m < itemList.size(); m++) {
                                                final List<WishCollegeItem> collegeItems =
                                                        itemList.get(m).university;
                                                if (collegeItems != null && collegeItems.size() > 0) {
                                                    for (int j = 0; j < collegeItems.size(); j++) {
                                                        final List<WishMajorItem> majorItems = itemList.get(m)
                                                                .university.get(j).major;
                                                        if (majorItems != null && majorItems.size() > 0) {
                                                            for (int k = 0; k < majorItems.size(); k++) {
                                                                majorItems.get(k).index = k;
                                                            }
                                                        }
                                                        collegeItems.get(j).index = j;
                                                    }
                                                }
                                            }
                                            // The snapshot is taken before planItems is assigned.
                                            // Because snapshotPlan builds new item objects, later
                                            // slot edits on planItems leave originalItems as it
                                            // was, so isPlanChanged can detect them.
                                            snapshotPlan(itemList);
                                            planItems = itemList;
                                            for (int i = 0; i < planItems.size(); i++) {
                                                checkedStates.put(i, i == 0);
                                            }
                                            batchAdapter.setShowRank(memberType == 50);
                                            batchAdapter.setSelectedStates(checkedStates);
                                            batchAdapter.setItems(planItems);
                                            batchAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    rightActionText.setVisibility(View.VISIBLE);
                                    vipLayout.setVisibility(View.VISIBLE);
                                }
                            } else if (resultInfo != null
                                    && resultInfo.status == 0) {
                                TipUtils.showToast(VolunteerPlanActivity.this, resultInfo.msg);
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
                            // NetworkErrorHandler.handle reports whether it already dealt with the
                            // exception as a network problem. Only when it returns false does the
                            // generic error toast appear, so the user never sees two messages for
                            // one failure.
                            final boolean isNetError = NetworkErrorHandler.handle(VolunteerPlanActivity.this, e);
                            if (!isNetError) {
                                TipUtils.showToast(VolunteerPlanActivity.this,
                                        getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object o, int id) {
                            handleResult((ResultInfo) o, id);
                        }
                    });
        }
    }

    /**
     * Exports the batch at index as a document. The batch is serialised to JSON, posted with the
     * score, and the returned url is opened with ACTION_VIEW. An out-of-range index, or an empty
     * or null planItems, does nothing at all.
     */
    private void exportPlan(int index) {
        if (planItems != null && planItems.size() > 0 && index >= 0 && index < planItems.size()) {
            ExportPlan exportPlan = buildExportPlan(planItems.get(index));
            // buildExportPlan returns null only when the batch entry itself is null, so this toast
            // covers a null element inside planItems.
            if (exportPlan == null) {
                TipUtils.showToast(this, "没有志愿方案！");
            } else {
                final String exportPlanJson = JSON.toJSONString(exportPlan);
                final String sn = WishPreferences.getSn();
                Map<String, String> params = new HashMap<>();
                params.put("export", exportPlanJson);
                params.put("score", TextUtils.isEmpty(score) ? "" : score);
                HttpUtils.post()
                        .url("https://api.wishplan.example/api/2.0/document/plan.pdf")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("sn", sn)
                        .addHeader("custom-agent", AppInfo.getAppInfoJson())
                        .params(params)
                        .build()
                        .execute(new JsonCallback() {

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                final boolean isNetError = NetworkErrorHandler.handle(VolunteerPlanActivity.this, e);
                                if (!isNetError) {
                                    TipUtils.showToast(VolunteerPlanActivity.this,
                                            getString(R.string.other_error));
                                }
                            }

                            @Override
                            public void onResponse(Object o, int id) {
                                handleResult((ResultInfo) o, id);
                            }

                            @Override
                            public void onBefore(Request request, int id) {
                                super.onBefore(request, id);
                                showLoading();
                            }

                            public void handleResult(ResultInfo resultInfo, int id) {
                                if (resultInfo != null &&
                                        resultInfo.status == 1
                                        && resultInfo.result != null) {
                                    // An analytics event is recorded before the result is parsed,
                                    // so it counts successful server replies even if opening the
                                    // link later fails.
                                    AVAnalytics.onEvent(VolunteerPlanActivity.this, "volunteerPlanExport");
                                    final PlanExportReturn exportReturn = JSON
                                            .parseObject(resultInfo.result
                                                    .toJSONString(), PlanExportReturn.class);
                                    final Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    // The url from the response is handed to whichever app handles
                                    // ACTION_VIEW for it. startActivity throws
                                    // ActivityNotFoundException when no app can open it.
                                    final Uri uri = Uri.parse(exportReturn.url);
                                    intent.setData(uri);
                                    startActivity(intent);
                                } else if (resultInfo != null && resultInfo.status == 0) {
                                    TipUtils.showToast(VolunteerPlanActivity.this, resultInfo.msg);
                                }
                            }

                            @Override
                            public void onAfter(int id) {
                                super.onAfter(id);
                                hideLoading();
                            }
                        });
            }
        }
    }

    /**
     * The batch ids are stored through WishPreferences.setKeyLevel before the screen starts, so
     * WishModifyActivity reads them from preferences rather than from the intent. wishId is fixed
     * at 0 and the slot counts travel as extras.
     */
    private void openModifyWish(int universityNum, int majorNum, String batchIds) {
        final Intent intent = new Intent(this, WishModifyActivity.class);
        WishPreferences.setKeyLevel(this, batchIds);
        intent.putExtra("wishId", 0);
        intent.putExtra("universityNum", universityNum);
        intent.putExtra("majorNum", majorNum);
        startActivity(intent);
    }

    /**
     * Saves planItems under wishName. Each batch is flattened into data items that carry only
     * filled slots: a college needs a non-empty universityId and a major needs a non-empty
     * majorId. Slot index values are kept as they are, so gaps from empty slots survive. For
     * example, colleges filled at slots 0 and 2 are sent with index 0 and 2.
     */
    private void savePlan(String wishName) {
        final String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            final Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            final List<WishBatchDataItem> batchItemList = new ArrayList<>();
            for (int i = 0; i < planItems.size(); i++) {
                final WishBatchDataItem batchItem = new WishBatchDataItem();
                final List<WishCollegeItem> collegeItems
                        = planItems.get(i).university;
                List<WishCollegeDataItem> collegeDataItems = new ArrayList<>();
                if (collegeItems != null && collegeItems.size() > 0) {
                    for (int j = 0; j < collegeItems.size(); j++) {
                        if (collegeItems.get(j) != null
                                && !TextUtils.isEmpty(collegeItems.get(j).universityId)) {
                            WishCollegeDataItem collegeDataItem = new WishCollegeDataItem();
                            final List<WishMajorItem> matchItemList = planItems.get(i)
                                    .university.get(j).major;
                            List<WishMajorDataItem> matchDataItems = new ArrayList<>();
                            if (matchItemList != null && matchItemList.size() > 0) {
                                for (int k = 0; k < matchItemList.size(); k++) {
                                    if (matchItemList.get(k) != null &&
                                            !TextUtils.isEmpty(matchItemList.get(k).majorId)) {
                                        final WishMajorDataItem matchDataItem = new WishMajorDataItem();
                                        matchDataItem.index = matchItemList.get(k).index;
                                        matchDataItem.majorId = matchItemList.get(k).majorId;
                                        matchDataItems.add(matchDataItem);
                                    }
                                }
                            }
                            collegeDataItem.index = collegeItems.get(j).index;
                            collegeDataItem.universityId = collegeItems.get(j).universityId;
                            collegeDataItem.obeyDispensing = collegeItems.get(j).obeyDispensing;
                            collegeDataItem.major = matchDataItems;
                            collegeDataItems.add(collegeDataItem);
                        }
                    }
                }
                batchItem.level = planItems.get(i).level;
                // A batch with no filled college is still sent, carrying only its level; its
                // university field is left unset instead of being an empty list.
                if (collegeDataItems.size() > 0) {
                    batchItem.university = collegeDataItems;
                }
                batchItemList.add(batchItem);
            }
            final String wishItemJson = JSONObject.toJSONString(batchItemList);
            Map<String, String> params = new HashMap<>();
            // id is sent only for an existing plan; planId is -1 when the intent had no "id".
            // source is sent only when designType is not -1.
            if (planId != -1) {
                params.put("id", String.valueOf(planId));
            }
            if (designType != -1) {
                params.put("source", String.valueOf(designType));
            }
            if (TextUtils.isEmpty(wishItemJson)) {
                finish();
            } else {
                params.put("program", wishItemJson);
                params.put("name", wishName);
                params.put("levelId", levelIds);
                if (!TextUtils.isEmpty(majorIds)) {
                    params.put("majorIds", majorIds);
                }
                // "-1" in the type or province filter is dropped here, along with empty values, so
                // the saved plan records no such filter.
                if (!TextUtils.isEmpty(universityTypeIds)
                        && !universityTypeIds.equals("-1")) {
                    params.put("universityTypeIds", universityTypeIds);
                }
                if (!TextUtils.isEmpty(provinceIds) && !provinceIds.equals("-1")) {
                    params.put("provinceIds", provinceIds);
                }
                HttpUtils.post()
                        .url("https://api.wishplan.example/api/2.0/apply4college/plan/save.json")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("sn", sn)
                        .addHeader("custom-agent", AppInfo.getAppInfoJson())
                        .params(params)
                        .build()
                        .execute(new JsonCallback() {

                            public void handleResult(ResultInfo resultInfo, int id) {
                                if (resultInfo != null
                                        && resultInfo.status == 1
                                        && resultInfo.result != null) {
                                    AVAnalytics.onEvent(VolunteerPlanActivity.this, "volunteerPlanSave");
                                    // For wishFrom 2 the screen closes right after saving. The
                                    // other entry modes show a success dialog whose button then
                                    // closes it.
                                    if (wishFrom == 2) {
                                        finish();
                                    } else {
                                        showSaveSuccessDialog(getString(R.string.save_success));
                                    }
                                } else if (resultInfo != null && resultInfo.status == 0) {
                                    TipUtils.showToast(VolunteerPlanActivity.this, resultInfo.msg);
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
                                final boolean isNetError = NetworkErrorHandler.handle(VolunteerPlanActivity.this, e);
                                if (!isNetError) {
                                    TipUtils.showToast(VolunteerPlanActivity.this,
                                            getString(R.string.other_error));
                                }
                            }

                            @Override
                            public void onResponse(Object o, int id) {
                                handleResult((ResultInfo) o, id);
                            }
                        });
            }
        }
    }

    /**
     * Sends planItems for audit. It first builds the same flattened data items as savePlan, then
     * renumbers majors inside each college so their indexes run 0, 1, 2 with no gaps; for example,
     * majors filled at slots 0 and 2 are sent as 0 and 1. College indexes keep their slot values.
     */
    private void submitForAudit() {
        final String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            final Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            final List<WishBatchDataItem> batchItemList = new ArrayList<>();
            for (int i = 0; i < planItems.size(); i++) {
                final WishBatchDataItem batchItem = new WishBatchDataItem();
                final List<WishCollegeItem> collegeItems = planItems.get(i).university;
                List<WishCollegeDataItem> collegeDataItems = new ArrayList<>();
                if (collegeItems != null && collegeItems.size() > 0) {
                    for (int j = 0; j < collegeItems.size(); j++) {
                        if (collegeItems.get(j) != null
                                && !TextUtils.isEmpty(collegeItems.get(j).universityId)) {
                            WishCollegeDataItem collegeDataItem = new WishCollegeDataItem();
                            final List<WishMajorItem> matchItemList = planItems.get(i)
                                    .university.get(j).major;
                            List<WishMajorDataItem> matchDataItems = new ArrayList<>();
                            if (matchItemList != null && matchItemList.size() > 0) {
                                for (int k = 0; k < matchItemList.size(); k++) {
                                    if (matchItemList.get(k) != null &&
                                            !TextUtils.isEmpty(matchItemList.get(k).majorId)) {
                                        final WishMajorDataItem matchDataItem = new WishMajorDataItem();
                                        matchDataItem.index = matchItemList.get(k).index;
                                        matchDataItem.majorId = matchItemList.get(k).majorId;
                                        matchDataItems.add(matchDataItem);
                                    }
                                }
                            }
                            collegeDataItem.index = collegeItems.get(j).index;
                            collegeDataItem.universityId = collegeItems.get(j).universityId;
                            collegeDataItem.obeyDispensing = collegeItems.get(j).obeyDispensing;
                            collegeDataItem.major = matchDataItems;
                            collegeDataItems.add(collegeDataItem);
                        }
                    }
                }
                batchItem.level = planItems.get(i).level;
                if (collegeDataItems.size() > 0) {
                    batchItem.university = collegeDataItems;
                }
                batchItemList.add(batchItem);
            }
            JSONObject.toJSONString(batchItemList);
            // 提交前按顺序重新编号专业
            for (int s = 0; s < batchItemList.size(); s++) {
                final List<WishCollegeDataItem> collegeDataItems = batchItemList.get(s).university;
                for (int m = 0; m < collegeDataItems.size(); m++) {
                    final List<WishMajorDataItem> majorDataItems = collegeDataItems.get(m).major;
                    for (int t = 0; t < majorDataItems.size(); t++) {
                        majorDataItems.get(t).index = t;
                    }
                }
            }
            final String wishItemJson = JSONObject.toJSONString(batchItemList);
            Map<String, String> params = new HashMap<>();
            // Only id and program are posted; the filter parameters that savePlan sends are not
            // part of an audit submission.
            if (planId != -1) {
                params.put("id", String.valueOf(planId));
            }
            if (!TextUtils.isEmpty(wishItemJson)) {
                params.put("program", wishItemJson);
                HttpUtils.post()
                        .url("https://api.wishplan.example/api/2.0/apply4college/audit/plan/submit.json")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("sn", sn)
                        .addHeader("custom-agent", AppInfo.getAppInfoJson())
                        .params(params)
                        .build()
                        .execute(new JsonCallback() {

                            public void handleResult(ResultInfo resultInfo, int id) {
                                if (resultInfo != null
                                        && resultInfo.status == 1
                                        && resultInfo.result != null) {
                                    AVAnalytics.onEvent(VolunteerPlanActivity.this, "volunteerZJPlanSubmit");
                                    final Intent intent = new Intent(VolunteerPlanActivity.this,
                                            AuditingResultActivity.class);
                                    // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an
                                    // existing AuditingResultActivity in the task. The first
                                    // batch's level goes with the intent, which requires planItems
                                    // to hold at least one batch.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("level", planItems.get(0).level);
                                    startActivity(intent);
                                    finish();
                                } else if (resultInfo != null
                                        && resultInfo.status == 0) {
                                    TipUtils.showToast(VolunteerPlanActivity.this, resultInfo.msg);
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
                                final boolean isNetError = NetworkErrorHandler.handle(VolunteerPlanActivity.this, e);
                                if (!isNetError) {
                                    TipUtils.showToast(VolunteerPlanActivity.this,
                                            getString(R.string.other_error));
                                }
                            }

                            @Override
                            public void onResponse(Object o, int id) {
                                handleResult((ResultInfo) o, id);
                            }
                        });
            }
        }
    }

    /**
     * Loads a stored plan by id and rebuilds it into slot form. For each returned batch,
     * universityNum placeholders are created first, and then each returned college is placed at
     * its own index; each returned major is likewise placed at its index in a list of majorNum
     * empties. planItems must be a non-null empty list, because batches are appended to it.
     */
    private void loadPlan(final int planId) {
        final String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            final Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            final Map<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(planId));
            HttpUtils.post()
                    .url("https://api.wishplan.example/api/2.0/apply4college/plan/show.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(params)
                    .build()
                    .execute(new JsonCallback() {

                        public void handleResult(ResultInfo resultInfo, int id) {
                            if (resultInfo != null
                                    && resultInfo.status == 1
                                    && resultInfo.result != null) {
                                final WishInfo wishInfo = JSONObject.parseObject(resultInfo.result.toString(),
                                        WishInfo.class);
                                if (wishInfo != null && wishInfo.plan != null) {
                                    // Submit becomes enabled only once a stored plan has been
                                    // received.
                                    submitButton.setEnabled(true);
                                    final ParamsInfo paramsInfo = wishInfo.params;
                                    // The stored plan's own filters replace those from the intent,
                                    // so a later savePlan writes back the filters the plan was
                                    // made with. paramsInfo must be present whenever plan is, or
                                    // these reads throw.
                                    levelIds = paramsInfo.levelIds;
                                    majorIds = paramsInfo.majorIds;
                                    provinceIds = paramsInfo.provinceIds;
                                    universityTypeIds = paramsInfo.universityTypeIds;
                                    score = paramsInfo.score;
                                    // scoreText keeps a separate copy of the plan's score for
                                    // checkScoreChanged. The field is volatile, so writes from
                                    // this callback are visible to reads on other threads.
                                    scoreText = new StringBuilder(paramsInfo.score).toString();
                                    final WishBatchInfo batchInfo = wishInfo.plan;
                                    traceId = batchInfo.traceId;
                                    final List<WishBatchItem> itemList = batchInfo.list;
                                    // For wishFrom 2, the title warns when the first batch holds
                                    // fewer colleges than its slot count. Here both numbers come
                                    // from the same response.
                                    if (wishFrom == 2 && itemList != null && itemList.size() > 0
                                            && itemList.get(0).university != null
                                            && batchInfo.list.get(0).university.size()
                                            < itemList.get(0).universityNum) {
                                        updateTitle.setText(R.string.no_more_recommend_college);
                                    }
                                    if (itemList != null && itemList.size() > 0) {
                                        rightActionText.setVisibility(View.VISIBLE);
                                        // batchItems is rebuilt from the response with only
                                        // adviceTypeIds and majorNum, which is all the pickers and
                                        // onActivityResult read from it in stored-plan modes. The
                                        // intent's batch list is discarded.
                                        batchItems = new ArrayList<>();
                                        for (int k = 0; k < itemList.size(); k++) {
                                            final BatchItem batchItem = new BatchItem();
                                            batchItem.adviceTypeIds = itemList.get(k).adviceTypeIds;
                                            batchItem.majorNum = itemList.get(k).majorNum;
                                            batchItems.add(batchItem);
                                            final WishBatchItem item = new WishBatchItem();
                                            final List<WishCollegeItem> collegeItems = new ArrayList<>();
                                            for (int i = 0; i < itemList.get(k).universityNum; i++) {
                                                collegeItems.add(new WishCollegeItem());
                                            }
                                            item.majorNum = itemList.get(k).majorNum;
                                            item.universityNum = itemList.get(k).universityNum;
                                            item.level = itemList.get(k).level;
                                            item.levelName = itemList.get(k).levelName;
                                            item.university = collegeItems;
                                            planItems.add(item);
                                        }
                                        // Position i in planItems lines up with position i in
                                        // itemList, because one skeleton batch was appended per
                                        // returned batch in the loop above.
                                        for (int i = 0; i < planItems.size(); i++) {
                                            final List<WishCollegeItem> collegeItems = itemList.get(i).university;
                                            if (collegeItems != null && collegeItems.size() > 0) {
                                                for (int j = 0; j < collegeItems.size(); j++) {
                                                    final List<WishMajorItem> majorItems =
                                                            collegeItems.get(j).major;
                                                    if (majorItems != null && majorItems.size() > 0) {
                                                        final List<WishMajorItem> majorItemList
                                                                = new ArrayList<>();
                                                        for (int k = 0; k < itemList.get(i).majorNum; k++) {
                                                            majorItemList.add(new WishMajorItem());
                                                        }
                                                        for (int k = 0; k < majorItems.size(); k++) {
                                                            // Each major goes to its index, not its list
                                                            // position. For example, with majorNum 4 and majors
                                                            // indexed 1 and 3, slots 0 and 2 stay empty. Any
                                                            // index at or above majorNum makes set throw
                                                            // IndexOutOfBoundsException.
                                                            majorItemList.set(majorItems.get(k).index, majorItems.get(k));
                                                        }
                                                        collegeItems.get(j).major = majorItemList;
                                                    }
                                                    // The college, with its rebuilt major list, replaces
                                                    // the placeholder at its own index, so unfilled
                                                    // slots keep their placeholders and the order
                                                    // follows the stored indexes.
                                                    planItems.get(i).university.set(collegeItems.get(j).index,
                                                            collegeItems.get(j));
                                                }
                                            }
                                        }
                                    }
                                    // The snapshot is taken after the slots are rebuilt, so
                                    // isPlanChanged later compares the user's edits against the
                                    // plan exactly as loaded.
                                    snapshotPlan(planItems);
                                    if (planItems != null && planItems.size() > 0) {
                                        for (int i = 0; i < planItems.size(); i++) {
                                            checkedStates.put(i, i == 0);
                                        }
                                        batchAdapter.setShowRank(memberType == 50);
                                        batchAdapter.setSelectedStates(checkedStates);
                                        batchAdapter.setItems(planItems);
                                        batchAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else if (resultInfo != null &&
                                    !TextUtils.isEmpty(resultInfo.msg)) {
                                TipUtils.showToast(VolunteerPlanActivity.this, resultInfo.msg);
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
                            final boolean isNetError = NetworkErrorHandler.handle(VolunteerPlanActivity.this, e);
                            if (!isNetError) {
                                TipUtils.showToast(VolunteerPlanActivity.this,
                                        getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object o, int id) {
                            handleResult((ResultInfo) o, id);
                        }
                    });
        }
    }

    /**
     * Used after a successful save for entry modes other than 2. The good button closes the dialog
     * and then the activity, so the screen ends only once the user has seen the confirmation.
     */
    private void showSaveSuccessDialog(String message) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.dialog_title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_button_good,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
        builder.create().show();
    }

    /**
     * Appends to originalItems a copy of each batch's slot ids and matching data. Colleges keep
     * universityId and the four matched fields, while majors keep only majorId and matched. New
     * item and list objects are created, so setting slots in planItems later does not reach the
     * snapshot. A batch with no universities is stored with a null university list.
     */
    private void snapshotPlan(List<WishBatchItem> wishBatchItems) {
        for (WishBatchItem item : wishBatchItems) {
            WishBatchItem batchItem = new WishBatchItem();
            if (item.university != null && item.university.size() > 0) {
                List<WishCollegeItem> universityItems = new ArrayList<>();
                for (WishCollegeItem college : item.university) {
                    WishCollegeItem collegeItem = new WishCollegeItem();
                    if (college.major != null && college.major.size() > 0) {
                        List<WishMajorItem> majorItems = new ArrayList<>();
                        for (WishMajorItem majorItem : college.major) {
                            WishMajorItem majorItem1 = new WishMajorItem();
                            majorItem1.matched = majorItem.matched;
                            majorItem1.majorId = majorItem.majorId;
                            majorItems.add(majorItem1);
                        }
                        collegeItem.major = majorItems;
                    }
                    collegeItem.matched = college.matched;
                    collegeItem.matchedMajorIds = college.matchedMajorIds;
                    collegeItem.matchedTypeIds = college.matchedTypeIds;
                    collegeItem.matchedProvinceIds = college.matchedProvinceIds;
                    collegeItem.universityId = college.universityId;
                    universityItems.add(collegeItem);
                }
                batchItem.university = universityItems;
            }
            originalItems.add(batchItem);
        }
    }

    /**
     * Counts the majors that are non-null and have a non-empty majorId. Placeholders are skipped,
     * so a list of four with two filled returns 2, and an all-placeholder list returns 0.
     */
    private int countFilledMajors(List<WishMajorItem> wishMajorItems) {
        int filledMajors = 0;
        for (int m = 0; m < wishMajorItems.size(); m++) {
            if (wishMajorItems.get(m) != null
                    && !TextUtils.isEmpty(wishMajorItems.get(m).majorId)) {
                filledMajors++;
            }
        }
        return filledMajors;
    }

    /**
     * Asks for the membership restrictions of the given type. A membership level of 2 or more sets
     * isVip to true, and the recommend request then runs, with isVip deciding whether the plan is
     * shown. The hooks neither show nor hide the loading view; loadRecommendedPlan shows its own.
     */
    private void checkMembership(final int type) {
        final String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            final Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            final Map<String, String> params = new HashMap<>();
            params.put("type", String.valueOf(type));
            HttpUtils.post()
                    .url("https://api.wishplan.example/api/2.0/admission/vip/restrictions/show.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(params)
                    .build()
                    .execute(new JsonCallback() {

                        public void handleResult(ResultInfo resultInfo, int id) {
                            if (resultInfo != null
                                    && resultInfo.status == 1
                                    && resultInfo.result != null) {
                                final PermissionInfo permissionInfo = JSONObject.parseObject(resultInfo.result.toString(),
                                        PermissionInfo.class);
                                if (permissionInfo != null && permissionInfo.membership != null) {
                                    // The recommended plan is requested only after a parsed
                                    // membership is present; a success with no membership object
                                    // leaves the screen without a plan.
                                    isVip = permissionInfo.membership.level >= 2;
                                    loadRecommendedPlan();
                                }
                            } else if (resultInfo != null && resultInfo.status == 0) {
                                TipUtils.showToast(VolunteerPlanActivity.this, resultInfo.msg);
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            final boolean isNetError = NetworkErrorHandler.handle(VolunteerPlanActivity.this, e);
                            if (!isNetError) {
                                // Unlike the other requests, a failure that is not a network error
                                // shows a permission-specific message instead of the generic one.
                                TipUtils.showToast(VolunteerPlanActivity.this,
                                        getString(R.string.get_app_permission_failure));
                            }
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                        }

                        @Override
                        public void onResponse(Object o, int id) {
                            handleResult((ResultInfo) o, id);
                        }
                    });
        }
    }

    /**
     * Shown on back for wishFrom 0; acknowledging it closes the screen, so the simulated plan is
     * never saved.
     */
    private void showSimulationDialog(String message) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.dialog_title)
                .setMessage(message).setPositiveButton(R.string.dialog_button_good,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.create().show();
    }

    /**
     * Chooses what back does for each entry mode. Mode 1 offers saving when a VIP user has filled
     * at least one college. Mode 2 offers saving when the plan is editable, already has a name and
     * has changed. Modes 3, 5 and 6 ask whether to discard changes. Mode 4 closes at once. Any
     * other value does nothing, so back then has no effect.
     */
    private void handleBack() {
        switch (wishFrom) {
            case 0:
                showSimulationDialog("模拟填报仅供参考和体验，2018年精准方案请开通VIP使用智能填报");
                break;
            case 1:
                if (isVip) {
                    if (hasAnyUniversity()) {
                        showWishNameDialog();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            case 2:
                if (canUpdate) {
                    if (TextUtils.isEmpty(wishName)) {
                        finish();
                    } else {
                        if (isPlanChanged()) {
                            showWishNameDialog();
                        } else {
                            finish();
                        }
                    }
                } else {
                    finish();
                }
                break;
            case 3:
                if (isPlanChanged()) {
                    showDiscardDialog();
                } else {
                    finish();
                }
                break;
            case 4:
                finish();
                break;
            case 5:
                if (isPlanChanged()) {
                    showDiscardDialog();
                } else {
                    finish();
                }
                break;
            case 6:
                if (isPlanChanged()) {
                    showDiscardDialog();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Returns true as soon as any batch has a college slot with a non-empty universityId; null
     * batches and null university lists are skipped. The college entries themselves must be
     * non-null, since universityId is read without a check.
     */
    private boolean hasAnyUniversity() {
        if (planItems != null) {
            for (int i = 0; i < planItems.size(); i++) {
                if (planItems.get(i) != null) {
                    if (planItems.get(i).university != null && planItems.get(i).university.size() > 0) {
                        final List<WishCollegeItem> collegeItems = planItems.get(i).university;
                        for (int j = 0; j < collegeItems.size(); j++) {
                            if (!TextUtils.isEmpty(collegeItems.get(j).universityId)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Compares only the first batch with its snapshot, slot by slot. A filled college differs if
     * its id differs or any of its major slots differs. An empty slot differs if the snapshot had
     * an id there. For example, clearing college 2 that held "x" returns true. Both lists must
     * have equal lengths, and filled colleges need major lists, or the index lookups throw.
     */
    private boolean isPlanChanged() {
        if (planItems != null && planItems.size() > 0
                && originalItems != null && originalItems.size() > 0) {
            final List<WishCollegeItem> universityItems = planItems.get(0).university;
            final List<WishCollegeItem> universityItems2 = originalItems.get(0).university;
            for (int i = 0; i < universityItems.size(); i++) {
                if (!TextUtils.isEmpty(universityItems.get(i).universityId)) {
                    if (!universityItems.get(i).universityId.equals(universityItems2.get(i).universityId)) {
                        return true;
                    }
                    final List<WishMajorItem> majorItems = universityItems.get(i).major;
                    final List<WishMajorItem> majorItems2 = universityItems2.get(i).major;
                    for (int i1 = 0; i1 < majorItems.size(); i1++) {
                        if (!TextUtils.isEmpty(majorItems.get(i1).majorId)) {
                            if (!majorItems.get(i1).majorId.equals(majorItems2.get(i1).majorId)) {
                                return true;
                            }
                        } else {
                            if (!TextUtils.isEmpty(majorItems2.get(i1).majorId)) {
                                return true;
                            }
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(universityItems2.get(i).universityId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A plan is complete only when every batch has a university list and every college slot is
     * filled, obeys dispensing and has at least one filled major. The first failing slot's index
     * goes into invalidPos. With null planItems, or with no batches, the result is true.
     */
    private boolean isPlanComplete() {
        if (planItems != null) {
            for (int k = 0; k < planItems.size(); k++) {
                final List<WishCollegeItem> universityItems = planItems.get(k).university;
                if (universityItems == null) {
                    return false;
                }
                for (int i = 0; i < universityItems.size(); i++) {
                    if (universityItems.get(i) == null
                            || TextUtils.isEmpty(universityItems.get(i).universityId)) {
                        invalidPos = i;
                        return false;
                    } else {
                        if (!universityItems.get(i).obeyDispensing) {
                            invalidPos = i;
                            return false;
                        }
                        final List<WishMajorItem> majorItems = universityItems.get(i).major;
                        if (majorItems == null
                                || majorItems.size() == 0) {
                            invalidPos = i;
                            return false;
                        } else {
                            int filledNum = countFilledMajors(majorItems);
                            if (filledNum == 0) {
                                invalidPos = i;
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Concatenates month, day, hour, minute and second without padding. android.text.format.Time
     * counts months from 0, hence the +1. For example, March 4 at 09:05:07 gives "34957".
     */
    private String generateWishName() {
        final StringBuilder nameBuilder = new StringBuilder();
        final Time now = new Time();
        now.setToNow();
        final int month = now.month + 1;
        final int day = now.monthDay;
        final int hour = now.hour;
        final int minute = now.minute;
        final int second = now.second;
        nameBuilder.append(month)
                .append(day)
                .append(hour)
                .append(minute)
                .append(second);
        final String wishName = String.valueOf(nameBuilder);
        return wishName;
    }

    /**
     * Asks for a name and saves under it. An existing wishName is kept, while a new plan gets a
     * fixed prefix plus generateWishName. The edit field is hidden, so the user cannot change the
     * prefilled name and the empty-name toast appears only if the name is blank. Cancel closes the
     * screen without saving.
     */
    private void showWishNameDialog() {
        final String wishNameSure = generateWishName();
        final EditNameDialog editDialog = new EditNameDialog(this);
        if (!TextUtils.isEmpty(wishName)) {
            final EditText editText = editDialog.getEditText();
            editText.setText(wishName);
            editText.setSelection(wishName.length());
            editText.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(wishNameSure)) {
                final String fillName = "我的志愿表" + wishNameSure;
                final EditText editText = editDialog.getEditText();
                editText.setText(fillName);
                editText.setVisibility(View.GONE);
                editText.setSelection(fillName.length());
            }
        }
        editDialog.setCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editDialog.dismiss();
                finish();
            }
        });
        editDialog.setConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirmed text is stored in wishName before the request, so a failed save
                // followed by back reuses the same name.
                wishName = editDialog.getEditText().getText().toString();
                if (!TextUtils.isEmpty(wishName)) {
                    editDialog.dismiss();
                    savePlan(wishName);
                } else {
                    TipUtils.showToast(VolunteerPlanActivity.this,
                            getString(R.string.please_input_wish_name));
                }
            }
        });
        editDialog.show();
    }

    /**
     * Shown on back for modes 3, 5 and 6 after an edit. OK closes without sending anything, and
     * cancel leaves the user on the screen with the edits kept.
     */
    private void showDiscardDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title))
                .setMessage("是否放弃修改？");
        builder.setPositiveButton(getString(R.string.btn_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.setNegativeButton(getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Used when a resubmission has no edits since loading. It asks the user to confirm sending an
     * unchanged plan, then goes through the same submitForAudit as a changed plan.
     */
    private void showSubmitConfirmDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title))
                .setMessage("该方案没有发生修改，确认提交吗？");
        builder.setPositiveButton(getString(R.string.btn_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        submitForAudit();
                    }
                });
        builder.setNegativeButton(getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    /**
     * The normal confirmation before an audit submission, used on a first submission or after
     * edits.
     */
    private void showAuditConfirmDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title))
                .setMessage("确定提交志愿方案进行审核吗？");
        builder.setPositiveButton(getString(R.string.btn_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        submitForAudit();
                    }
                });
        builder.setNegativeButton(getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Allows modifying only when the user's stored score and the plan's score have the same
     * integer part. Quotes are stripped from the plan score first, so "'612.5'" becomes 612.5 and
     * matches a stored "612". If either score is empty, the score-changed dialog appears. Text
     * that is not a number makes Float.valueOf throw NumberFormatException.
     */
    private void checkScoreChanged() {
        final String sureScoreText = WishPreferences.getUserScore(this);
        if (!TextUtils.isEmpty(scoreText) && !TextUtils.isEmpty(sureScoreText)) {
            // 用户分数
            Float dataScore = Float.valueOf(sureScoreText);

            // 从方案中得到的分数
            if (!TextUtils.isEmpty(scoreText)) {
                scoreText = scoreText.replaceAll("\'", "");
                scoreText = scoreText.replaceAll("\"", "");
            }
            Float planScore = Float.valueOf(scoreText);
            if (dataScore.intValue() == planScore.intValue()) {
                modifyPlan();
            } else {
                showScoreChangedDialog();
            }
        } else {
            showScoreChangedDialog();
        }
    }

    /**
     * Confirming writes null into the "wishObject" store, clearing any plan kept there, and opens
     * FillInWishActivity to start a new recommendation. This screen stays open underneath.
     */
    private void showScoreChangedDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title))
                .setMessage("您分数已经改变，不能在此志愿方案上修改，只能重新获取推荐方案,是否重新获取推荐方案？");
        builder.setPositiveButton(getString(R.string.btn_sure),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ObjectFileStore.writeObjectToFile(
                                VolunteerPlanActivity.this, null, "wishObject");
                        final Intent intent = new Intent(
                                VolunteerPlanActivity.this,
                                FillInWishActivity.class);
                        startActivity(intent);
                    }
                });
        builder.setNegativeButton(getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Asks the server to open the stored plan identified by traceId for modification. On success,
     * the parsed plan is stored in the "wishObject" file and WishModifyActivity opens with the
     * first batch's slot counts. This request has a shorter connect timeout and no custom-agent
     * header.
     */
    private void modifyPlan() {
        final String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            final Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("id", "" + traceId);
            HttpUtils
                    .post()
                    .url("https://api.wishplan.example/api/2.0/apply4college/plan/modify.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .params(params)
                    .build()
                    .connTimeOut(2500L)
                    .readTimeOut(15000L)
                    .writeTimeOut(15000L)
                    .execute(new JsonCallback() {

                        public void handleResult(ResultInfo resultInfo, int id) {
                            if (resultInfo != null
                                    && resultInfo.status == 1
                                    && resultInfo.result != null) {
                                ResultBean wishBatchInfo = null;
                                // A malformed result is caught and left as null, which falls
                                // through to the no-data toast instead of crashing the callback.
                                try {
                                    wishBatchInfo = JSONObject.parseObject(
                                            resultInfo.result.toJSONString(),
                                            ResultBean.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (wishBatchInfo != null
                                        && wishBatchInfo.getPlan() != null
                                        && wishBatchInfo.getPlan().getList() != null
                                        && wishBatchInfo.getPlan().getList()
                                        .size() > 0
                                        && wishBatchInfo.getPlan().getList()
                                        .get(0) != null) {
                                    ListBean planItem = wishBatchInfo.getPlan()
                                            .getList().get(0);
                                    if (planItem != null
                                            && planItem.getUniversity() != null
                                            && planItem.getUniversity().size() > 0) {
                                        ObjectFileStore
                                                .writeObjectToFile(
                                                        VolunteerPlanActivity.this,
                                                        wishBatchInfo,
                                                        "wishObject");
                                        openModifyWish(
                                                planItem.getUniversityNum(),
                                                planItem.getMajorNum(),
                                                String.valueOf(planItem
                                                        .getLevel()));
                                        // The early return skips the no-data toast once the modify
                                        // screen has been opened.
                                        return;
                                    }
                                }
                                // This toast appears for any successful reply whose first batch is
                                // missing or has no universities. Replies that are not successful
                                // show nothing here.
                                TipUtils.showToast(
                                        VolunteerPlanActivity.this,
                                        "没有志愿数据，无需执行修改操作");
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            showLoading();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            final boolean isNetError = NetworkErrorHandler.handle(VolunteerPlanActivity.this, e);
                            if (!isNetError) {
                                TipUtils.showToast(VolunteerPlanActivity.this,
                                        getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            hideLoading();
                        }

                        @Override
                        public void onResponse(Object o, int id) {
                            handleResult((ResultInfo) o, id);
                        }
                    });
        }
    }

    /**
     * Applies a picker's result to the slot recorded in batchPos, collegePos and majorPos. A null
     * data intent, such as when the picker was backed out of without a result, leaves the plan
     * untouched. resultCode is never examined.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // 高校
            WishCollegeItem originalCollegeItem;
            // 专业列表
            List<WishMajorItem> originalMajorItems;
            WishCollegeItem collegeItem;
            List<WishMajorItem> majorItems;
            WishMajorItem majorItem;
            switch (requestCode) {
                // 选择其他高校
                case 1000:
                    // A new college gets a fresh list of majorNum empty majors numbered 0 upward,
                    // so majors chosen for the previous college never carry over. For example,
                    // majorNum 3 gives empty majors with index 0, 1 and 2.
                    this.selectedColleges.clear();
                    collegeItem = data.getParcelableExtra("collegeItem");
                    // 生成新的专业列表
                    majorItems = new ArrayList<>();
                    final int majorNum = batchItems.get(batchPos).majorNum;
                    for (int k = 0; k < majorNum; k++) {
                        final WishMajorItem wishMajorItem = new WishMajorItem();
                        wishMajorItem.index = k;
                        majorItems.add(wishMajorItem);
                    }
                    // 判断院校是否与传入的院校ID一致
                    if (wishFrom == 6) {
                        collegeItem.isCheckServer = !TextUtils.isEmpty(universityIds.get(collegePos))
                                && collegeItem.universityId.equals(universityIds.get(collegePos))
                                ? true : false;
                    }
                    // For a recommended plan in mode 1, picking the same college again restores
                    // its matched fields from the snapshot, so the match data is not lost by
                    // re-choosing it.
                    if (wishFrom == 1 && designType == 1) {
                        final List<WishCollegeItem> universityItems = originalItems.get(batchPos).university;
                        if (universityItems != null &&
                                universityItems.get(collegePos) != null
                                && !TextUtils.isEmpty(universityItems.get(collegePos).universityId)
                                && universityItems.get(collegePos).universityId.equals(collegeItem.universityId)) {
                            collegeItem.matched = universityItems.get(collegePos).matched;
                            collegeItem.matchedMajorIds = universityItems.get(collegePos).matchedMajorIds;
                            collegeItem.matchedTypeIds = universityItems.get(collegePos).matchedTypeIds;
                            collegeItem.matchedProvinceIds = universityItems.get(collegePos).matchedProvinceIds;
                        }
                    }
                    // The slot's index is set from collegePos, which keeps index equal to list
                    // position for later saves and submissions.
                    collegeItem.index = collegePos;
                    collegeItem.major = majorItems;
                    planItems.get(batchPos).university.set(collegePos, collegeItem);
                    collegeAdapter.notifyItemChanged(collegePos);
                    break;
                case 1001:
                    // A missing extra counts as obeying dispensing.
                    final boolean obeyDispensing = data.getBooleanExtra("obeyDispensing", true);
                    planItems.get(batchPos).university.get(collegePos).obeyDispensing = obeyDispensing;
                    collegeAdapter.notifyItemChanged(collegePos);
                    break;
                case 1002:
                    // The picked major takes its slot's index. Matching data from the snapshot is
                    // restored only when the college is still the snapshot's college and the major
                    // id is also the snapshot's.
                    this.selectedMajors.clear();
                    majorItem = data.getParcelableExtra("majorItem");
                    majorItem.index = majorPos;
                    if (wishFrom == 1 && designType == 1) {
                        originalCollegeItem = originalItems.get(batchPos).university.get(collegePos);
                        originalMajorItems = originalItems.get(batchPos).university
                                .get(collegePos).major;
                        if (originalCollegeItem != null
                                && !TextUtils.isEmpty(originalCollegeItem.universityId)
                                && originalCollegeItem.universityId
                                .equals(planItems.get(batchPos).university.get(collegePos).universityId)
                                && originalMajorItems != null
                                && originalMajorItems.get(majorPos) != null
                                && !TextUtils.isEmpty(originalMajorItems.get(majorPos).majorId)
                                && originalMajorItems.get(majorPos).majorId
                                .equals(majorItem.majorId)) {
                            majorItem.matched = originalMajorItems.get(majorPos).matched;
                            majorItem.matchedMajorIds = originalMajorItems.get(majorPos).matchedMajorIds;
                            majorItem.matchedTypeIds = originalMajorItems.get(majorPos).matchedTypeIds;
                            majorItem.matchedProvinceIds = originalMajorItems.get(majorPos).matchedProvinceIds;
                        }
                    }
                    // Replacing only the major slot leaves the other majors in place. The college
                    // row is refreshed, not the major row, because the major list is drawn inside
                    // the college item.
                    planItems.get(batchPos).university
                            .get(collegePos).major.set(majorPos, majorItem);
                    collegeAdapter.notifyItemChanged(collegePos);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_back:
                handleBack();
                break;
            case R.id.action_right_txt:
                // The edit action first checks that the user's score still matches the plan's, and
                // only then asks the server to open the plan for modification.
                checkScoreChanged();
                break;
            case R.id.rl_pre:
                final Bundle bundle = new Bundle();
                bundle.putParcelable("preItem", preItem);
                final Intent intent = new Intent(this, PreferenceSetActivity2.class);
                intent.putExtra("isEdit", false);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.vip_open:
                AVAnalytics.onEvent(this, "volunteerPlanVip");
                final Intent intent2 = new Intent(
                        this, VIPOpenActivity.class);
                intent2.putExtra("from", 24);
                startActivity(intent2);
                break;
            // Submit first requires a complete plan. After that, a first submission or an edited
            // plan gets the audit confirmation, and an unchanged resubmission gets the no-changes
            // confirmation. An incomplete plan shows a dialog saying parallel choices cannot be
            // left empty and every college must accept reassignment.
            case R.id.btn_submit:
                if (isPlanComplete()) {
                    if (isFirstSubmit) {
                        showAuditConfirmDialog();
                    } else {
                        if (isPlanChanged()) {
                            showAuditConfirmDialog();
                        } else {
                            showSubmitConfirmDialog();
                        }
                    }
                } else {
                    TipUtils.createDialog(this,
                            "平行志愿不能空缺，院校必须服从专业调剂");
                }
                break;
        }
    }

    /**
     * Binds the views, sets up batchAdapter on the recycler view, reads the entry extras, and then
     * fills planItems in a way chosen by wishFrom before wiring the adapter listeners. The wiring
     * runs after the switch, but the network fills complete later on the main thread, so the
     * listeners are in place by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer_plan);

        final TextView top_title = (TextView) findViewById(R.id.action_title);
        final ImageView back = (ImageView) findViewById(R.id.action_back);
        rightActionText = (TextView) findViewById(R.id.action_right_txt);

        top_title.setText(R.string.volunteer_plan);
        back.setOnClickListener(this);
        rightActionText.setText(R.string.plan_update);
        rightActionText.setOnClickListener(this);
        rightActionText.setVisibility(View.GONE);
        submitButton = (TextView) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        vipOpenButton = (Button) findViewById(R.id.vip_open);
        vipOpenButton.setOnClickListener(this);
        collegeTypeNum = (TextView) findViewById(R.id.tv_college_type_num);
        areaTypeNum = (TextView) findViewById(R.id.tv_area_type_num);
        majorTypeNum = (TextView) findViewById(R.id.tv_major_type_num);
        vipLayout = (RelativeLayout) findViewById(R.id.vip_lay);
        vipLayout.setBackgroundResource(R.drawable.volunteer_other_vip_bg);
        prefLayout = (RelativeLayout) findViewById(R.id.rl_pre);
        prefLayout.setOnClickListener(this);
        topLayout = (LinearLayout) findViewById(R.id.ll_top);
        final TextView forecastTitle = (TextView) findViewById(R.id.tv_info);
        final TextView seriesText = (TextView) findViewById(R.id.tv_area_cate);
        updateTitle = (TextView) findViewById(R.id.tv_update_title);
        loadLayout = (RelativeLayout) findViewById(R.id.rl_load_lay);
        strategyText = (TextView) findViewById(R.id.tv_bao_kao);
        recommendIdText = (TextView) findViewById(R.id.tv_recommend_id);
        checkedStates = new SparseBooleanArray();
        batchAdapter = new WishBatchAdapter(this);
        recyclerView = (ClipRecyclerView) findViewById(R.id.recy_wish_batch);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(
                getResources().getDrawable(R.drawable.divider_batch),
                LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLongClickable(false);
        recyclerView.setAdapter(batchAdapter);
        selectedColleges = new ArrayList<>();
        selectedMajors = new ArrayList<>();
        // Read once here; memberType governs rank display and the picker pre-selections for the
        // whole life of the screen.
        memberType = WishPreferences.getAreaId(this);
        seriesText.setText(
                "("
                        + WishPreferences.getArea(this)
                        + AppInfo.getEnrollTypeName(this,
                        WishPreferences.getSubjectType(this)) + ")");
        final Intent intent = getIntent();
        // These extras set the defaults that the fill paths below may overwrite. planId is -1 when
        // "id" is missing, and wishFrom is 0 when its extra is missing.
        batchItems = intent.getParcelableArrayListExtra("batchlist");
        universityTypeIds = intent.getStringExtra("collegeData");
        provinceIds = intent.getStringExtra("areaData");
        majorIds = intent.getStringExtra("majorData");
        levelIds = intent.getStringExtra("batchIds");
        type = intent.getIntExtra("type", -1);
        wishFrom = intent.getIntExtra("wishFrom", 0);
        designType = intent.getIntExtra("designType", 2);
        style = intent.getIntExtra("style", 2);
        canUpdate = intent.getBooleanExtra("canUpdate", false);
        isFirstSubmit = intent.getBooleanExtra("isFirstSubmit", false);
        planId = intent.getIntExtra("id", -1);
        wishName = intent.getStringExtra("wishName");
        switch (wishFrom) {
            // Mode 0 can be edited but not submitted. designType 2 shows an empty skeleton right
            // away. designType 1 fetches a recommended plan directly, without a membership check,
            // so isVip keeps its default of true.
            case 0:
                canUpdate = true;
                submitButton.setVisibility(View.GONE);
                forecastTitle.setText(String.format(
                        getString(R.string.plan_mine_score),
                        WishPreferences.getUserScore(this)));
                if (designType == 2) {
                    updateTitle.setVisibility(View.GONE);
                    planItems = toWishBatchItems(batchItems);
                    for (int i = 0; i < planItems.size(); i++) {
                        checkedStates.put(i, i == 0);
                    }
                    batchAdapter.setShowRank(memberType == 50);
                    batchAdapter.setSelectedStates(checkedStates);
                    batchAdapter.setItems(planItems);
                    batchAdapter.notifyDataSetChanged();
                } else if (designType == 1) {
                    updateTitle.setVisibility(View.GONE);
                    loadRecommendedPlan();
                }
                break;
            // Mode 1 works like mode 0 except for the recommended case, which also shows the
            // preference header and strategy text and checks membership before fetching the plan.
            // preItem must be in the intent here, since its counts are read at once.
            case 1:
                canUpdate = true;
                submitButton.setVisibility(View.GONE);
                forecastTitle.setText(String.format(
                        getString(R.string.plan_gaokao_score),
                        WishPreferences.getUserScoreOrZero(this)));
                if (designType == 2) {
                    updateTitle.setVisibility(View.GONE);
                    planItems = toWishBatchItems(batchItems);
                    for (int i = 0; i < planItems.size(); i++) {
                        checkedStates.put(i, i == 0);
                    }
                    batchAdapter.setShowRank(memberType == 50);
                    batchAdapter.setSelectedStates(checkedStates);
                    batchAdapter.setItems(planItems);
                    batchAdapter.notifyDataSetChanged();
                } else if (designType == 1) {
                    preItem = intent.getParcelableExtra("preItem");
                    recyclerView.setPadding(0, DensityUtils.dp2px(this, 123f), 0, 0);
                    strategyText.setVisibility(View.VISIBLE);
                    prefLayout.setVisibility(View.VISIBLE);
                    updateTitle.setVisibility(View.GONE);
                    rightActionText.setVisibility(View.GONE);
                    areaTypeNum.setText("(已选" + preItem.areaTypeNum + "个)");
                    collegeTypeNum.setText("(已选" + preItem.collegeTypeNum + "个)");
                    majorTypeNum.setText("(已选" + preItem.majorNum + "个)");
                    // style 1 and 2 each get a strategy label; any other value leaves the strategy
                    // text empty.
                    if (style == 1) {
                        strategyText.setText("报考策略: 分数优先");
                    } else if (style == 2) {
                        strategyText.setText("报考策略: 意向优先");
                    }
                    batchAdapter.setShowPreLayout(true);
                    checkMembership(7);
                }
                break;
            // Mode 2 shows a stored plan. When it cannot be updated, the adapter also hides
            // admission chances. planItems starts as an empty list because loadPlan appends the
            // rebuilt batches to it.
            case 2:
                if (canUpdate) {
                    rightActionText.setVisibility(View.GONE);
                } else {
                    rightActionText.setVisibility(View.GONE);
                    batchAdapter.setShowAdmissionChance(false);
                }
                submitButton.setVisibility(View.GONE);
                forecastTitle.setText(String.format(
                        getString(R.string.plan_gaokao_score),
                        WishPreferences.getUserScoreOrZero(this)));
                if (designType == 2) {
                    updateTitle.setVisibility(View.GONE);
                } else if (designType == 1) {
                    updateTitle.setVisibility(canUpdate ? View.GONE : View.GONE);
                }
                planItems = new ArrayList<>();
                loadPlan(planId);
                break;
            // Modes 3 and 5 set up the same screen: a stored plan with submit visible, the top
            // section hidden, enrollment shown and a notice that choices must be complete and
            // accept reassignment.
            case 3:
                canUpdate = true;
                submitButton.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                forecastTitle.setText(String.format(
                        getString(R.string.plan_gaokao_score),
                        WishPreferences.getUserScoreOrZero(this)));
                updateTitle.setBackgroundColor(getResources().getColor(R.color.light_gray_bg));
                updateTitle.setTextColor(getResources().getColor(R.color.btn_bg_orange));
                updateTitle.setText("平行志愿不允许空缺，且服从专业调剂");
                batchAdapter.setShowEnrollment(true);
                planItems = new ArrayList<>();
                loadPlan(planId);
                break;
            // Mode 4 is read-only: no submit, no edit action, no admission chances, and back
            // closes right away.
            case 4:
                canUpdate = false;
                submitButton.setVisibility(View.GONE);
                rightActionText.setVisibility(View.GONE);
                updateTitle.setVisibility(View.GONE);
                forecastTitle.setText(String.format(
                        getString(R.string.plan_gaokao_score),
                        WishPreferences.getUserScoreOrZero(this)));
                batchAdapter.setShowAdmissionChance(false);
                planItems = new ArrayList<>();
                loadPlan(planId);
                break;
            case 5:
                canUpdate = true;
                submitButton.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                forecastTitle.setText(String.format(
                        getString(R.string.plan_gaokao_score),
                        WishPreferences.getUserScoreOrZero(this)));
                updateTitle.setBackgroundColor(getResources().getColor(R.color.light_gray_bg));
                updateTitle.setTextColor(getResources().getColor(R.color.btn_bg_orange));
                updateTitle.setText("平行志愿不允许空缺，且服从专业调剂");
                batchAdapter.setShowEnrollment(true);
                planItems = new ArrayList<>();
                loadPlan(planId);
                break;
            // Mode 6 takes its plan and filters from the intent instead of the server, and
            // snapshots it at once so later edits can be detected. The intent must carry
            // "paramsInfo", whose fields are read without a null check.
            case 6:
                canUpdate = true;
                submitButton.setEnabled(true);
                submitButton.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                forecastTitle.setText(String.format(
                        getString(R.string.plan_gaokao_score),
                        WishPreferences.getUserScoreOrZero(this)));
                updateTitle.setBackgroundColor(getResources().getColor(R.color.light_gray_bg));
                updateTitle.setTextColor(getResources().getColor(R.color.btn_bg_orange));
                updateTitle.setText("平行志愿不允许空缺，且服从专业调剂");
                planItems = intent.getParcelableArrayListExtra("data");
                snapshotPlan(planItems);
                universityIds = intent.getStringArrayListExtra("universityIds");
                ParamsInfo paramsInfo = intent.getParcelableExtra("paramsInfo");
                levelIds = paramsInfo.levelIds;
                majorIds = paramsInfo.majorIds;
                provinceIds = paramsInfo.provinceIds;
                universityTypeIds = paramsInfo.universityTypeIds;
                if (planItems != null && planItems.size() > 0) {
                    for (int i = 0; i < planItems.size(); i++) {
                        checkedStates.put(i, i == 0);
                    }
                    batchAdapter.setShowRank(memberType == 50);
                    batchAdapter.setShowEnrollment(true);
                    batchAdapter.setSelectedStates(checkedStates);
                    batchAdapter.setItems(planItems);
                    batchAdapter.notifyDataSetChanged();
                }
                break;
        }
        // Export buttons report a batch index, and exportPlan checks it against planItems.
        batchAdapter.setExportListener(new IndexChangeListener() {
            @Override
            public void onIndexChanged(int index) {
                exportPlan(index);
            }
        });
        batchAdapter.setBatchClickListener(new PositionListener() {
            @Override
            public void onPositionSelected(int pos) {

            }
        });
        // College callbacks pass their own adapter and the batch and slot positions. Each one
        // records them before acting, because the result handler and later notifies rely on those
        // fields.
        batchAdapter.setActionListener(new ParentItemValueListener() {
            @Override
            public void onItemClick(WishCollegeAdapter2 adapter, int posOne, int posTwo) {
                AVAnalytics.onEvent(VolunteerPlanActivity.this, "volunteerPlanCollege");
                // The college detail screen opens only for VIP users, and the result is not
                // awaited, so nothing from it is written back here.
                if (isVip) {
                    collegeAdapter = adapter;
                    batchPos = posOne;
                    collegePos = posTwo;
                    final Bundle bundle = new Bundle();
                    bundle.putParcelable("collegeItem",
                            planItems.get(posOne).university.get(posTwo));
                    final Intent intent = new Intent(
                            VolunteerPlanActivity.this,
                            VolunteerCollegeDetailActivity.class);
                    intent.putExtras(bundle);
                    intent.putExtra("canUpdate", canUpdate);
                    intent.putExtra("wishFrom", wishFrom);
                    intent.putExtra("designType", designType);
                    intent.putExtra("type", type);
                    intent.putExtra("levelId", planItems.get(posOne).level);
                    intent.putExtra("posOne", posOne);
                    intent.putExtra("posTwo", posTwo);
                    intent.putExtra("obeyDispensing", planItems.get(posOne)
                            .university.get(posTwo).obeyDispensing);
                    startActivity(intent);
                }
            }

            // A long press opens the school picker for this slot with request code 1000. Colleges
            // already filled in the batch are listed so the picker knows them, except when
            // memberType is 50, in which case the list goes empty.
            @Override
            public void onItemLongClick(WishCollegeAdapter2 adapter, int posOne, int posTwo) {
                collegeAdapter = adapter;
                batchPos = posOne;
                collegePos = posTwo;
                selectedColleges.clear();
                if (memberType != 50) {
                    List<WishCollegeItem> items = planItems.get(posOne).university;
                    for (int k = 0; k < items.size(); k++) {
                        if (items.get(k) != null &&
                                !TextUtils.isEmpty(items.get(k).universityId)) {
                            selectedColleges.add(items.get(k));
                        }
                    }
                }
                final Intent intent = new Intent(
                        VolunteerPlanActivity.this,
                        VolunteerSelectSchoolActivity.class);
                intent.putExtra("designType", designType);
                // batchItems must hold this batch, and its adviceTypeIds must have an entry for
                // this slot; either shortfall throws when the grade is read.
                adviceTypeIds = batchItems.get(posOne).adviceTypeIds;
                intent.putExtra("grade", adviceTypeIds.split(",")[posTwo]);
                intent.putExtra("levelId", planItems.get(posOne).level);
                intent.putExtra("type", type);
                intent.putParcelableArrayListExtra("collegeIds", selectedColleges);
                startActivityForResult(intent, 1000);
            }

            @Override
            public void onItemEdit(WishCollegeAdapter2 adapter, int posOne, int posTwo) {
                collegeAdapter = adapter;
                batchPos = posOne;
                collegePos = posTwo;
                // Clearing a college puts a new placeholder in its slot, which also drops its
                // majors. isCheckServer is set to false explicitly, so the empty slot does not
                // count as the supplied college.
                WishCollegeItem collegeItem = new WishCollegeItem();
                collegeItem.isCheckServer = false;
                planItems.get(posOne).university.set(posTwo, collegeItem);
                collegeAdapter.notifyItemChanged(posTwo);
            }

            // Delete opens the same school picker as a long press, so choosing a college replaces
            // the slot's occupant rather than emptying it.
            @Override
            public void onItemDelete(WishCollegeAdapter2 adapter, int posOne, int posTwo) {
                collegeAdapter = adapter;
                batchPos = posOne;
                collegePos = posTwo;
                selectedColleges.clear();
                if (memberType != 50) {
                    List<WishCollegeItem> itemList = planItems.get(posOne).university;
                    for (int k = 0; k < itemList.size(); k++) {
                        if (itemList.get(k) != null &&
                                !TextUtils.isEmpty(itemList.get(k).universityId)) {
                            selectedColleges.add(itemList.get(k));
                        }
                    }
                }
                final Intent intent = new Intent(
                        VolunteerPlanActivity.this,
                        VolunteerSelectSchoolActivity.class);
                intent.putExtra("designType", designType);
                intent.putExtra("grade", batchItems.get(posOne).adviceTypeIds.split(",")[posTwo]);
                intent.putExtra("levelId", planItems.get(posOne).level);
                intent.putExtra("type", type);
                intent.putParcelableArrayListExtra("collegeIds", selectedColleges);
                startActivityForResult(intent, 1000);
            }

            @Override
            public void onItemSelect(WishCollegeAdapter2 adapter, int posOne, int posTwo) {
                collegeAdapter = adapter;
                batchPos = posOne;
                collegePos = posTwo;
                final boolean obeyDispensing = planItems.get(posOne)
                        .university.get(posTwo).obeyDispensing;
                planItems.get(posOne).university
                        .get(posTwo).obeyDispensing = !obeyDispensing;
                // The new flag is passed as a payload so the adapter can do a partial rebind of
                // that row instead of a full redraw.
                collegeAdapter.notifyItemChanged(posTwo, !obeyDispensing);
            }
        });
        // Major callbacks add majorPos to the recorded coordinates and, where needed, both the
        // college and the major adapter.
        batchAdapter.setItemActionListener(new ChildItemValueListener() {
            @Override
            public void onChildClick(WishCollegeAdapter2 collegeAdapter, WishMajorAdapter majorAdapter, int posOne, int posTwo, int posThree) {
                // A tap can change a major only when the plan is editable. The picker gets the
                // majors already filled in this college and the plan's recommended majorIds, and
                // its result arrives under request code 1002.
                if (canUpdate) {
                    VolunteerPlanActivity.this.majorAdapter = majorAdapter;
                    VolunteerPlanActivity.this.collegeAdapter = collegeAdapter;
                    batchPos = posOne;
                    collegePos = posTwo;
                    majorPos = posThree;
                    selectedMajors.clear();
                    if (memberType != 50) {
                        List<WishMajorItem> majorItems = planItems.get(posOne)
                                .university.get(posTwo).major;
                        for (int k = 0; k < majorItems.size(); k++) {
                            if (majorItems.get(k) != null
                                    && !TextUtils.isEmpty(majorItems.get(k).majorId)) {
                                selectedMajors.add(majorItems.get(k));
                            }
                        }
                    }
                    final Intent intent = new Intent(VolunteerPlanActivity.this,
                            VolunteerSelectMajorActivity.class);
                    intent.putExtra("designType", designType);
                    intent.putParcelableArrayListExtra("majorIds", selectedMajors);
                    intent.putExtra("levelId", planItems.get(posOne).level);
                    intent.putExtra("recommajorIds", majorIds);
                    intent.putExtra("universityId", planItems.get(posOne)
                            .university.get(posTwo).universityId);
                    intent.putExtra("type", type);
                    startActivityForResult(intent, 1002);
                }
            }

            @Override
            public void onChildPositionClick(WishMajorAdapter adapter, int posOne, int posTwo, int posThree) {
                AVAnalytics.onEvent(VolunteerPlanActivity.this, "volunteerPlanCollege");
                // The major detail screen opens only for VIP users. The callback has no college
                // adapter to pass, so collegeAdapter keeps its previous value.
                if (isVip) {
                    majorAdapter = adapter;
                    batchPos = posOne;
                    collegePos = posTwo;
                    majorPos = posThree;
                    final Bundle bundle = new Bundle();
                    bundle.putParcelable("majorItem", planItems.get(posOne)
                            .university.get(posTwo).major.get(posThree));
                    Intent intent = new Intent(VolunteerPlanActivity.this,
                            VolunteerMajorDetailActivity.class);
                    intent.putExtras(bundle);
                    intent.putExtra("wishFrom", wishFrom);
                    intent.putExtra("designType", designType);
                    intent.putExtra("type", type);
                    intent.putExtra("collegeName",
                            planItems.get(posOne).university
                                    .get(posTwo).name);
                    intent.putExtra("levelId", planItems.get(posOne).level);
                    intent.putExtra("posOne", posOne);
                    intent.putExtra("posTwo", posTwo);
                    intent.putExtra("posThree", posThree);
                    startActivity(intent);
                }
            }

            @Override
            public void onChildLongClick(WishCollegeAdapter2 collegeAdapter, WishMajorAdapter majorAdapter, int posOne, int posTwo, int posThree) {
                VolunteerPlanActivity.this.collegeAdapter = collegeAdapter;
                VolunteerPlanActivity.this.majorAdapter = majorAdapter;
                batchPos = posOne;
                collegePos = posTwo;
                majorPos = posThree;
                // A long press empties the major slot by setting a new placeholder, keeping the
                // list length equal to majorNum. The college row is refreshed to redraw it.
                WishMajorItem emptyItem = new WishMajorItem();
                planItems.get(posOne).university
                        .get(posTwo).major.set(posThree, emptyItem);
                collegeAdapter.notifyItemChanged(posTwo);
            }

            @Override
            public void onChildEdit(WishCollegeAdapter2 collegeAdapter, WishMajorAdapter majorAdapter, int posOne, int posTwo, int posThree) {
                VolunteerPlanActivity.this.collegeAdapter = collegeAdapter;
                VolunteerPlanActivity.this.majorAdapter = majorAdapter;
                VolunteerPlanActivity.this.batchPos = posOne;
                VolunteerPlanActivity.this.collegePos = posTwo;
                VolunteerPlanActivity.this.majorPos = posThree;
                VolunteerPlanActivity.this.selectedMajors.clear();
                if (memberType != 50) {
                    final List<WishMajorItem> itemList = planItems.get(posOne)
                            .university.get(posTwo).major;
                    for (int k = 0; k < itemList.size(); k++) {
                        if (itemList.get(k) != null &&
                                !TextUtils.isEmpty(itemList.get(k).majorId)) {
                            selectedMajors.add(itemList.get(k));
                        }
                    }
                } else {
                    final WishCollegeItem collegeItem = planItems.get(posOne).university.get(posTwo);
                    final List<WishCollegeItem> itemList = planItems.get(posOne).university;
                    for (int k = 0; k < itemList.size(); k++) {
                        // 判断学校ID是否相同
                        if (itemList.get(k) != null
                                && !TextUtils.isEmpty(itemList.get(k).universityId)
                                && itemList.get(k).major != null && itemList.get(k).major.size() > 0 &&
                                !TextUtils.isEmpty(itemList.get(k).major.get(0).majorId)
                                && itemList.get(k).universityId.equals(collegeItem.universityId)) {
                            selectedMajors.add(itemList.get(k).major.get(0));
                        }
                    }
                }
                final Intent intent = new Intent(VolunteerPlanActivity.this,
                        VolunteerSelectMajorActivity.class);
                intent.putExtra("designType", designType);
                intent.putParcelableArrayListExtra("majorIds", VolunteerPlanActivity.this.selectedMajors);
                intent.putExtra("levelId", planItems.get(posOne).level);
                intent.putExtra("recommajorIds", majorIds);
                intent.putExtra("universityId", planItems.get(posOne)
                        .university.get(posTwo).universityId);
                intent.putExtra("type", type);
                startActivityForResult(intent, 1002);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The handler field is dropped before the superclass teardown runs.
        uiHandler = null;
        super.onDestroy();
    }

    /**
     * A returning intent sets isVip from its "isVIP" extra, and a missing extra counts as false.
     * On true, a VIP event is posted to EventBus2 and membership is checked again, which then
     * reloads the recommended plan.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            isVip = intent.getBooleanExtra("isVIP", false);
            if (isVip) {
                final EventVIP eventVIP = new EventVIP();
                eventVIP.isVIP = true;
                EventBus2.getInstance().post(eventVIP);
                checkMembership(7);
            }
        }
    }
}
