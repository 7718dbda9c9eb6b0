/*
 * Builds, shows and edits an application plan made of batches, each holding a fixed number of
 * college slots that in turn hold major slots, showing one batch at a time in the recycler list
 * through batch, college and major adapters. setUpFromExtras picks the data source by wishFrom:
 * empty slots from batchList, a local JSON draft, intent data, plan details from fetchPlan, or
 * recommendations from fetchRecommendedUniversities, reached through fetchPermission in entry 1.
 * Server data is padded to the slot counts, renumbered and snapshotted. Adapter callbacks store
 * the selected positions and launch pickers whose results arrive in onActivityResult. Back and
 * submit then save, submit for audit, discard or close.
 */
package com.mivivel.wish.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.multirecyclerview.Items;
import com.multirecyclerview.c;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.WishBatchAdapter2;
import com.mivivel.wish.adapter.WishCollegeAdapter3;
import com.mivivel.wish.adapter.WishMajorAdapter3;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.listener.BatchChangeListener;
import com.mivivel.wish.listener.BatchSelectListener;
import com.mivivel.wish.listener.EventBus2;
import com.mivivel.wish.listener.WishCollegeActionListener;
import com.mivivel.wish.listener.WishMajorActionListener;
import com.mivivel.wish.model.BatchItem;
import com.mivivel.wish.model.EventVIP;
import com.mivivel.wish.model.ExportPlan;
import com.mivivel.wish.model.MultiObject;
import com.mivivel.wish.model.ParamsInfo;
import com.mivivel.wish.model.PermissionInfo;
import com.mivivel.wish.model.PlanExportReturn;
import com.mivivel.wish.model.PlanParamItem;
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
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.DensityUtils;
import com.mivivel.wish.utils.ObjectStorage;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.ClipRecyclerView;
import com.mivivel.wish.view.CommonDialog;
import com.mivivel.wish.view.CustomDialog;
import com.mivivel.wish.view.EditNameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Handles taps on the back arrow, the top-right edit toggle, the preference row, the VIP open
 * button and the submit button. The adapters report their own taps through the listeners wired at
 * the end of onCreate.
 */
public class VolunteerZJPlanActivity extends BaseActivity implements View.OnClickListener{

    /**
     * vipLayout is shown only when recommendations come back for a non-VIP user. preLayout starts
     * hidden in onCreate and is hidden again on the gaokao design path; tapping it opens the
     * preference screen with preItem.
     */
    private RelativeLayout vipLayout,preLayout;
    private LinearLayout topLayout;
    private TextView infoText,updateTitle;
    /**
     * Its adapter is set in setUpFromExtras and replaced in entry 7, so nothing should keep an
     * older adapter reference across that method.
     */
    private ClipRecyclerView recyclerView;
    private WishBatchAdapter2 batchAdapter;               // 志愿方案Adapter
    private WishCollegeAdapter3 collegeAdapter;                 // 推荐大学Adapter
    private WishMajorAdapter3 majorAdapter;                       // 推荐专业Adapter
    /**
     * Per-batch settings (level, universityNum, majorNum, adviceTypeIds) read by position with
     * selectedLevelPos, so its order must match batchItems. fetchPlan rebuilds it with only
     * adviceTypeIds and majorNum filled, and entry 7 takes it from the draft.
     */
    private ArrayList<BatchItem> batchList;                       // 批次list
    /**
     * Cleared when a college result arrives (request 1000) and passed to the school picker as the
     * collegeIds extra.
     */
    private ArrayList<WishCollegeItem> selectedCollegeIds;        // 已选择的大学
    /**
     * Refilled before each major picker launch with the first major of every filled college in the
     * same batch that shares the tapped college's universityId; cleared again when a major result
     * arrives.
     */
    private ArrayList<WishMajorItem> selectedMajors;              // 已选择的专业
    /**
     * Both lists come only from the entry-6 intent and are read at selectedCollegePos in request
     * 1002, so they need an entry for every college position that can be picked there.
     */
    private ArrayList<String> majorCheckIds;                      // 服务器返回的专业id
    private ArrayList<String> universityIds;                      // 服务器返回的大学id

    private TextView rightText;
    /**
     * Only recommendId is written in this class: it shows the recommendation's traceId, or a dash
     * when none came back.
     */
    private TextView collegeTypeNum,areaTypeNum,majorTypeNum,recommendId;
    private TextView submitButton;         // 提交审核按钮
    private TextView styleTip;
    /**
     * Filter values sent with saves and recommendation requests. They start from the intent and
     * are overwritten by the plan's params in fetchPlan, by paramsInfo in entry 6 and by the draft
     * in entry 7; majorIds is also replaced by the recommendation response.
     */
    private String batchIds,majorIds,collegeData,areaData;        // 从上一个页面获取的参数信息
    /**
     * Keyed by batch position and shared with batchAdapter through its constructor and
     * setCheckedStates; every load path resets it so only position 0 is true.
     */
    private SparseBooleanArray checkedStates;                     // 存储选中批次的集合

    /**
     * Toggled by the top-right button; false means viewing.
     */
    private boolean editing = false;

    /**
     * Flat rows for the batch currently shown, rebuilt with MultiObject.getSingleBatchData after
     * each load and each edit; exportPdf does nothing while it is empty.
     */
    private List<Object> items;                                   // 对外Adapter数据源
    private c multiAdapter;                                       // 对外Adapter
    /**
     * The whole plan and the single source for saving, submitting, drafting and picker results.
     * Each slot's levelPos, collegePos and index must equal its list positions, because tap
     * handlers use those fields to index back into this list.
     */
    private List<WishBatchItem> batchItems;                       // 志愿方案数据
    /**
     * Empty until a load path calls snapshot; read by isModified and by the matched-data
     * carry-over in onActivityResult, both of which index it with the same positions as
     * batchItems.
     */
    private List<WishBatchItem> snapshotItems=new ArrayList<>();  // 快照数据

    /**
     * Forwarded unchanged to the detail and picker screens; entry 7 forces it to 1.
     */
    private int type;
    /**
     * Entry mode, values 0 to 7. It chooses the setup branch in setUpFromExtras, the back
     * behaviour in handleBack, whether edits are drafted locally (1, 2 and 7) and whether submit
     * is shown (3, 5 and 6).
     */
    private int wishFrom;
    /**
     * Sent as the source parameter by savePlan and forwarded to every picker and detail screen;
     * entry 7 takes it from the draft.
     */
    private int designType;
    /**
     * Sent as the style parameter of the recommendation request; 2 when the extra is missing.
     */
    private int style;
    /**
     * Plan id posted to show, save and audit requests; -1 means none was given.
     */
    private int planId;
    /**
     * Set from the recommendation response's params and posted with the PDF export; stays null on
     * paths that never request recommendations.
     */
    private String score;
    /**
     * Pre-fills the hidden name field of the save dialog and is overwritten when that dialog is
     * confirmed; in entry 2 a non-empty value lets back save silently.
     */
    private String wishName;
    /**
     * Gates the major long-press picker and, in entry 2, the visibility of the top-right edit
     * button.
     */
    private boolean canUpdate;
    /**
     * When true, submit always asks the plain confirmation instead of checking isModified first.
     */
    private boolean isFirstSubmit;
    /**
     * -1 until isPlanComplete finds a gap.
     */
    private int invalidIndex=-1;
    /**
     * Holds the adviceTypeIds of the batch last long-clicked; the delete handler reads batchList
     * directly instead.
     */
    private String adviceTypeIds;

    /**
     * Starts true, so cancelling the name dialog before any save attempt discards the draft.
     */
    private boolean saveSuccess=true;
    /**
     * Starts true; fetchPermission or onNewIntent may clear it.
     */
    private boolean isVip=true;


    /**
     * Written by every tap handler before it launches a picker or detail screen. onActivityResult
     * places the returned item at these positions, so they must still describe the slot that
     * launched the picker.
     */
    private int selectedLevelPos,selectedCollegePos,selectedMajorPos; // 选中的批次，大学和专业的位置
    /**
     * Handed to the preference screen when the preference row is tapped; entry 1 with designType 1
     * replaces it with the intent's preItem, which may be null if that extra is missing.
     */
    private SelectPreItem preItem=new SelectPreItem();         // 偏好上一个页面传过来的值

    /**
     * 获取专业数量
     * @param majors
     * @return
     */
    private int countValidMajors(List<WishMajorItem> majors) {
        // Null entries and blank majorIds are skipped. Example: [major with id, empty major, null]
        // counts 1.
        int num=0;
        // Callers check for null and empty lists first, so majors is non-null here.
        for(int i=0;i<majors.size();i++){
            if(majors.get(i)!=null&&!TextUtils.isEmpty(majors.get(i).majorId)){
                num++;
            }
        }
        return num;
    }

    /**
     * 把批次转换为export bean
     * @param item
     * @return
     */
    private ExportPlan toExportPlan(WishBatchItem item) {
        // A null batch gives null, which exportPdf reports with a toast.
        if(item!=null) {
            ExportPlan params = new ExportPlan();
            params.setLevel(item.level);
            params.setLevelName(item.levelName);
            params.setUniversityNum(item.universityNum);
            params.setMajorNum(item.majorNum);
            List<ExportPlan.UniversityBean> mUniversityBeanList=new ArrayList<>();
            // A batch without colleges leaves the export's university list unset rather than
            // setting an empty one.
            if (item.university != null && item.university.size() > 0) {
                for(WishCollegeItem collegeItem:item.university){
                    ExportPlan.UniversityBean mUniversityBean=new ExportPlan.UniversityBean();
                    mUniversityBean.setCode(collegeItem.code);
                    mUniversityBean.setName(collegeItem.name);
                    mUniversityBean.setIndex(collegeItem.index);
                    mUniversityBean.setEnrollment(collegeItem.enrollment);
                    mUniversityBean.setObeyDispensing(collegeItem.obeyDispensing);
                    List<ExportPlan.UniversityBean.MajorBean> mMajorBeanList=new ArrayList<>();
                    if(collegeItem.major!=null&&collegeItem.major.size()>0){
                        for(WishMajorItem majorItem:collegeItem.major){
                            ExportPlan.UniversityBean.MajorBean mMajorBean=new ExportPlan.UniversityBean.MajorBean();
                            mMajorBean.setCode(majorItem.code);
                            mMajorBean.setName(majorItem.name);
                            // A missing enrollment is exported as 0 and a missing probability as
                            // 1; code, name and index are copied as they are.
                            mMajorBean.setEnrollment(majorItem.enrollment==null?0:majorItem.enrollment);
                            mMajorBean.setProbability(majorItem.probability==null?1:majorItem.probability);
                            mMajorBean.setIndex(majorItem.index);
                            mMajorBeanList.add(mMajorBean);
                        }
                    }
                    mUniversityBean.setMajor(mMajorBeanList);
                    mUniversityBeanList.add(mUniversityBean);
                }
                params.setUniversity(mUniversityBeanList);
            }
            return params;
        }
        return null;
    }

    /**
     * Reads the extras, builds the adapters and sets up the screen per wishFrom. Must run after
     * the views are found in onCreate and before the adapter listeners are set there, because case
     * 7 replaces the adapters.
     */
    private void setUpFromExtras() {
        Intent intent = getIntent();
        // May be null when the caller sends no batch list; buildBatchItems then returns an empty
        // list.
        batchList = intent.getParcelableArrayListExtra("batchlist");
        collegeData = intent.getStringExtra("collegeData");
        areaData = intent.getStringExtra("areaData");
        majorIds = intent.getStringExtra("majorData");
        batchIds = intent.getStringExtra("batchIds");
        // Read before the other extras because only the recommendation request uses it.
        style=intent.getIntExtra("style",2);

        selectedCollegeIds=new ArrayList<>();
        selectedMajors=new ArrayList<>();
        checkedStates=new SparseBooleanArray();
        items=new ArrayList<>();
        // An empty data holder for the new adapter; the real rows are supplied once a load path
        // has batchItems.
        Items datas=new Items();
        multiAdapter=new c(datas);

        // Only the first batch starts checked; without a batchList, position 0 is still checked.
        if(batchList!=null&&batchList.size()>0){
            for(int i=0;i<batchList.size();i++){
                // Example: three batches give states {0: true, 1: false, 2: false}.
                checkedStates.put(i,i==0?true:false);
            }
        }else{
            checkedStates.put(0,true);
        }

        // Receives checkedStates itself, so later puts into that array are the states the batch
        // adapter sees.
        batchAdapter= new WishBatchAdapter2(checkedStates);
        collegeAdapter=new WishCollegeAdapter3(false);
        majorAdapter=new WishMajorAdapter3(false);

        multiAdapter.a(WishBatchItem.class,batchAdapter);
        multiAdapter.a(WishCollegeItem.class,collegeAdapter);
        multiAdapter.a(WishMajorItem.class,majorAdapter);

        recyclerView.setAdapter(multiAdapter);
        // Defaults when extras are missing: type 2, wishFrom 1, designType 1, plan id -1 and no
        // editing.
        type=intent.getIntExtra("type",2);
        wishFrom = intent.getIntExtra("wishFrom",1);
        designType=intent.getIntExtra("designType",1); // 1 智能设计,2 模拟填报
        planId=intent.getIntExtra("id",-1);                    // id是方案的id
        wishName=intent.getStringExtra("wishName");
        canUpdate=intent.getBooleanExtra("canUpdate",false);   // 默认不能修改
        isFirstSubmit=intent.getBooleanExtra("isFirstSubmit",false);
        // Both item adapters are told the entry mode before any data arrives.
        collegeAdapter.setMode(wishFrom);
        majorAdapter.setFillType(wishFrom);
        switch (wishFrom){
            case 0: // 模拟填报
                // 默认能修改
                canUpdate=true;

                // 隐藏提交按钮
                submitButton.setVisibility(View.GONE);
                // 填充分数信息
                infoText.setText(String.format(getString(R.string.plan_mine_score), WishPreferences.getUserScore(this)));
                // designType 2 builds empty slots locally and needs no request; designType 1 asks
                // the server for recommendations.
                if(designType==2){ // 模拟填报
                    // 隐藏方案名称
                    updateTitle.setVisibility(View.GONE);

                    // Every slot starts empty with its position fields filled, so taps on an empty
                    // slot already know where a picked college belongs.
                    batchItems=buildBatchItems(batchList);
                    // batchList must hold at least one batch here; get(0) throws on an empty list.
                    items= MultiObject.getSingleBatchData(batchItems,batchItems.get(0).level);
                    multiAdapter.a(items);
                    multiAdapter.notifyDataSetChanged();

                }else if(designType==1){ // 智能设计
                    // 隐藏方案名称
                    updateTitle.setVisibility(View.GONE);

                    // Fetches recommendations directly, without the permission check, so isVip
                    // stays true.
                    fetchRecommendedUniversities();
                }

                break;
            case 1: // 高考
                // 默认能修改
                canUpdate=true;

                // 隐藏提交按钮
                submitButton.setVisibility(View.GONE);
                // 填充分数信息
                infoText.setText(String.format(getString(R.string.plan_gaokao_score), WishPreferences.getUserScoreOrZero(this)));

                if(designType==2) {// 模拟填报

                    // 隐藏方案名称
                    updateTitle.setVisibility(View.GONE);
                    batchItems=buildBatchItems(batchList);
                    items= MultiObject.getSingleBatchData(batchItems,batchItems.get(0).level);
                    multiAdapter.a(items);
                    multiAdapter.notifyDataSetChanged();

                }
                else if(designType==1){// 智能设计

                    // Replaces the default SelectPreItem with the one from the previous page.
                    preItem=intent.getParcelableExtra("preItem");

                    // 隐藏偏好
                    preLayout.setVisibility(View.GONE);
                    // Removes the top padding that the hidden preference row would otherwise
                    // leave.
                    recyclerView.setPadding(0, DensityUtils.dp2px(this,0),0,0);
                    // 显示报考策略
                    styleTip.setVisibility(View.VISIBLE);
                    // 隐藏右上角按钮
                    rightText.setVisibility(View.GONE);
                    // 隐藏方案名称
                    updateTitle.setVisibility(View.GONE);
                    // For style 1 or 2 the tip text is set and the tip is then hidden; any other
                    // style value leaves it visible with its layout text.
                    if(style==1){
                        styleTip.setText("报考策略: 分数优先");
                        styleTip.setVisibility(View.GONE);
                    }else if(style==2){
                        styleTip.setText("报考策略: 意向优先");
                        styleTip.setVisibility(View.GONE);
                    }

                    // 导出
                    batchAdapter.setExportEnabled(true);
                    // Permission type 7; the recommendation request is sent only after this
                    // succeeds.
                    fetchPermission(7);
                }
                break;

            case 2: // 直接填报

                // Entry 2 shows the edit button only when the caller allowed updates; other
                // entries keep the visibility set in onCreate unless they change it.
                if(canUpdate){
                    rightText.setVisibility(View.VISIBLE);
                }else{
                    rightText.setVisibility(View.GONE);
                }
                // 隐藏提交按钮
                submitButton.setVisibility(View.GONE);
                // 填充分数信息
                infoText.setText(String.format(getString(R.string.plan_gaokao_score), WishPreferences.getUserScoreOrZero(this)));

                if(designType==2) {// 模拟填报

                    // 隐藏方案名称
                    updateTitle.setVisibility(View.GONE);

                }else if(designType==1){ // 智能设计
                    // 显示方案名称
                    updateTitle.setVisibility(View.VISIBLE);
                }


                // fetchPlan appends to this list, so it must start empty.
                batchItems=new ArrayList<>();
                // 获取方案详情数据
                fetchPlan(planId);

                break;

            case 3: // 专家定制
                // 默认能修改
                canUpdate=true;
                // 显示提交按钮
                submitButton.setVisibility(View.VISIBLE);
                // 隐藏专家定制头部信息
                topLayout.setVisibility(View.GONE);

                // 填充分数信息
                infoText.setText(String.format(getString(R.string.plan_gaokao_score), WishPreferences.getUserScoreOrZero(this)));

                // 更改方案名称样式为警告
                updateTitle.setBackgroundColor(getResources().getColor(R.color.light_gray_bg));
                updateTitle.setTextColor(getResources().getColor(R.color.btn_bg_orange));
                updateTitle.setText("平行志愿不允许空缺");
                // Entries 3 and 5 turn on highlighting before any data arrives, unlike entry 6
                // which turns it on only after data is found.
                collegeAdapter.setEmptyHighlight(true);
                majorAdapter.setHighlightEmpty(true);

                batchItems=new ArrayList<>();
                // 获取服务器数据
                fetchPlan(planId);
                break;

            case 4: // 专家定制历史
                // 默认不能修改
                canUpdate=false;
                // 隐藏提交按钮
                submitButton.setVisibility(View.GONE);
                // 隐藏右上角按钮
                rightText.setVisibility(View.GONE);
                // 隐藏方案名称信息
                updateTitle.setVisibility(View.GONE);

                // 填充分数信息
                infoText.setText(String.format(getString(R.string.plan_gaokao_score), WishPreferences.getUserScoreOrZero(this)));
                batchItems=new ArrayList<>();
                // 获取服务器校验返回的数据
                fetchPlan(planId);
                break;

            case 5: // 分享方案

                canUpdate=true;

                // 同专家定制
                submitButton.setVisibility(View.VISIBLE);
                // 隐藏头部信息
                topLayout.setVisibility(View.GONE);

                // 填充分数信息
                infoText.setText(String.format(getString(R.string.plan_gaokao_score), WishPreferences.getUserScoreOrZero(this)));

                // 更改方案名称样式为警告
                updateTitle.setBackgroundColor(getResources().getColor(R.color.light_gray_bg));
                updateTitle.setTextColor(getResources().getColor(R.color.btn_bg_orange));
                updateTitle.setText("平行志愿不允许空缺");
                collegeAdapter.setEmptyHighlight(true);
                majorAdapter.setHighlightEmpty(true);
                batchItems=new ArrayList<>();

                fetchPlan(planId);
                break;
            case 6: // 专家批改结果历史

                // 默认能修改
                canUpdate=true;

                // Entry 6 enables submit at once because the plan arrives in the intent; entries 3
                // and 5 enable it only after fetchPlan succeeds.
                submitButton.setEnabled(true);
                submitButton.setVisibility(View.VISIBLE);

                // 隐藏专家定制头部信息
                topLayout.setVisibility(View.GONE);

                // 填充分数信息
                infoText.setText(String.format(getString(R.string.plan_gaokao_score), WishPreferences.getUserScoreOrZero(this)));

                // 更改方案名称样式为提示
                updateTitle.setBackgroundColor(getResources().getColor(R.color.light_gray_bg));
                updateTitle.setTextColor(getResources().getColor(R.color.btn_bg_orange));
                updateTitle.setText("平行志愿不允许空缺");

                // Plan data arrives in the intent and is snapshotted at once, so isModified
                // measures from what was returned.
                batchItems=intent.getParcelableArrayListExtra("data");
                snapshot(batchItems);
                // Both lists are read by college position when a major is picked (request 1002).
                majorCheckIds=intent.getStringArrayListExtra("majorCheckIds");
                universityIds=intent.getStringArrayListExtra("universityIds");

                // The paramsInfo extra must be present; its fields are read without a null check.
                ParamsInfo info=intent.getParcelableExtra("paramsInfo");
                batchIds=info.levelIds;
                majorIds=info.majorIds;
                areaData=info.provinceIds;
                collegeData=info.universityTypeIds;

                // When the data extra is missing or empty nothing is shown and batchItems holds
                // whatever the extra gave.
                if(batchItems!=null&&batchItems.size()>0){
                    items=MultiObject.getSingleBatchData(batchItems,batchItems.get(0).level);
                    multiAdapter.a(items);
                    collegeAdapter.setEmptyHighlight(true);
                    majorAdapter.setHighlightEmpty(true);
                    multiAdapter.notifyDataSetChanged();
                }

                break;

            case 7: // 恢复本地保存的方案数据

                PlanParamItem localItem=null;
                try {
                    // Any read or parse failure leaves localItem null and takes the error path.
                    String json = (String) ObjectStorage.readObjectFromFile(this, "volunteer");
                    localItem = JSONObject.parseObject(json,PlanParamItem.class);
                }catch (Exception e){}

                if(localItem==null){
                    // 出现异常
                    ObjectStorage.writeObjectToFile(this,"volunteer",null);
                    TipUtils.createDialog(VolunteerZJPlanActivity.this,"数据恢复失败，请前往智能填报重新设计");
                    return;
                }

                // 有数据则覆盖初始数据
                type=1;
                designType=localItem.designType;
                batchIds=localItem.batchIds;
                majorIds=localItem.majorIds;
                collegeData=localItem.collegeData;
                areaData=localItem.areaData;
                // The draft's batchList supplies the majorNum and adviceTypeIds that the pickers
                // read by batch position.
                batchList=localItem.batchlist;
                batchItems=localItem.list;
                if(batchItems!=null&&batchItems.size()>0){
                    for(int i=0;i<batchItems.size();i++){
                        checkedStates.put(i,i==0?true:false);
                    }
                }

                // New adapters replace those created above; the listener wiring in onCreate runs
                // after this method and binds to these.
                Items datasNew=new Items();
                // The adapters built earlier in this method are discarded; multiAdapter,
                // batchAdapter, collegeAdapter and majorAdapter now refer to the new ones.
                multiAdapter=new c(datasNew);
                batchAdapter= new WishBatchAdapter2(checkedStates);
                collegeAdapter=new WishCollegeAdapter3(false);
                majorAdapter=new WishMajorAdapter3(false);
                multiAdapter.a(WishBatchItem.class,batchAdapter);
                multiAdapter.a(WishCollegeItem.class,collegeAdapter);
                multiAdapter.a(WishMajorItem.class,majorAdapter);
                recyclerView.setAdapter(multiAdapter);

                // Saved batches become both the data and the snapshot; otherwise empty slots are
                // built from batchList and no snapshot is taken, so isModified returns false.
                if(batchItems!=null&&batchItems.size()>0){
                    snapshot(batchItems);
                }else{
                    batchItems=buildBatchItems(batchList);
                }

                // Needs at least one batch, either saved or built from batchList.
                items=MultiObject.getSingleBatchData(batchItems,batchItems.get(0).level);
                multiAdapter.a(items);
                multiAdapter.notifyDataSetChanged();

                break;
        }
    }

    /**
     * 获取方案详情
     * @param id 方案id
     */
    private void fetchPlan(int id) {
        // Without a session token the user is sent to login and this screen closes.
        final String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(VolunteerZJPlanActivity.this, LoginActivity.class));
            finish();
        } else {
            // Plan details are requested with the plan id as a form field.
            String url = "https://api.collegeplan.example/api/2.0/apply4college/plan/show.json";
            Map<String, String> params = new HashMap<>();
            // The id goes out as a string even when it is the -1 default, unlike savePlan and
            // submitForAudit, which leave it out.
            params.put("id", String.valueOf(id));
            PostFormBuilder builder = HttpUtils.post().url(url).addHeader("Content-Type", "application/x-www-form-urlencoded");
            // Every request in this class sends the session token as the sn header and the app
            // info JSON as custom-agent.
            builder.addHeader("sn", sn);
            builder.addHeader("custom-agent", AppInfo.getAppInfoJson());
            builder.params(params).build().execute(new JsonCallback() {
                public void onResult(ResultInfo result, int id) {
                    // Success needs status 1 and a non-null result; other outcomes fall through to
                    // the message branch.
                    if (result != null && result.status == 1 && result.result != null) {
                        WishInfo wishInfo = JSONObject.parseObject(result.result.toString(), WishInfo.class);
                        if (wishInfo != null && wishInfo.plan!=null) {

                            // 存在数据，则提交按钮变为可用状态
                            submitButton.setEnabled(true);

                            // 记录之前选择的参数信息
                            ParamsInfo paramsInfo=wishInfo.params;
                            // These replace the intent's filters, so later saves and major pickers
                            // use the loaded plan's own choices.
                            batchIds=paramsInfo.levelIds;
                            majorIds=paramsInfo.majorIds;
                            areaData=paramsInfo.provinceIds;
                            collegeData=paramsInfo.universityTypeIds;

                            WishBatchInfo plan = wishInfo.plan;
                            List<WishBatchItem> realBatchItems=plan.list;

                            if(wishFrom==2){
                                // Compares the first batch's returned college count with its
                                // universityNum; the padded copy is built separately, so this
                                // still sees only what the server sent.
                                if((plan.list.get(0).university==null?0:plan.list.get(0).university.size()) < realBatchItems.get(0).universityNum){
                                    updateTitle.setText(R.string.no_more_recommend_college);
                                }
                            }

                            // Rebuilds each batch as a fixed grid: universityNum empty college
                            // slots, then each returned college is set into the slot named by its
                            // own index, with its majors padded to majorNum and placed the same
                            // way. A returned index at or beyond universityNum or majorNum throws
                            // IndexOutOfBoundsException. batchItems must be empty on entry,
                            // because batches are appended here and the next loop reads
                            // realBatchItems at the same position.
                            if (realBatchItems != null && realBatchItems.size() > 0) {
                                // Only adviceTypeIds and majorNum are copied into the new
                                // BatchItems; their level and universityNum stay at defaults, and
                                // the pickers read only the copied fields.
                                batchList = new ArrayList<>();
                                for (int i = 0; i < realBatchItems.size(); i++) {
                                    BatchItem batchItem = new BatchItem();
                                    batchItem.adviceTypeIds = realBatchItems.get(i).adviceTypeIds;
                                    batchItem.majorNum = realBatchItems.get(i).majorNum;
                                    batchList.add(batchItem);
                                    WishBatchItem item = new WishBatchItem();
                                    List<WishCollegeItem> itemList = new ArrayList<>();
                                    // Example: universityNum 5 with colleges returned at index 0
                                    // and 3 leaves slots 1, 2 and 4 as empty items.
                                    for (int j = 0; j < realBatchItems.get(i).universityNum; j++) {
                                        itemList.add(new WishCollegeItem());
                                    }
                                    item.level = realBatchItems.get(i).level;
                                    item.levelName = realBatchItems.get(i).levelName;
                                    item.university = itemList;
                                    batchItems.add(item);
                                }
                                // Runs over batchItems, which holds one entry per returned batch,
                                // so realBatchItems.get(i) addresses the same batch.
                                for (int i = 0; i < batchItems.size(); i++) {
                                    List<WishCollegeItem> collegeItems = realBatchItems.get(i).university;
                                    if (collegeItems != null && collegeItems.size() > 0) {
                                        for (int j = 0; j < collegeItems.size(); j++) {
                                            List<WishMajorItem> majorItems = collegeItems.get(j).major;
                                            if (majorItems != null && majorItems.size() > 0) {
                                                List<WishMajorItem> majorResults = new ArrayList<>();
                                                // Only colleges returned with at least one major get
                                                // majorNum major slots; a college without majors
                                                // keeps a null major list. Example: majorNum 6 with
                                                // majors at index 0 and 2 gives six slots, four of
                                                // them empty.
                                                for (int k = 0; k < realBatchItems.get(i).majorNum; k++) {
                                                    majorResults.add(new WishMajorItem());
                                                }
                                                for (int k = 0; k < majorItems.size(); k++) {
                                                    majorResults.set(majorItems.get(k).index, majorItems.get(k));
                                                }
                                                collegeItems.get(j).major = majorResults;
                                            }

                                            // The returned college replaces the empty slot at its
                                            // own index, so gaps the server left stay where they
                                            // were.
                                            batchItems.get(i).university.set(collegeItems.get(j).index, collegeItems.get(j));
                                        }
                                    }
                                }
                            }

                            // Renumbers every slot so levelPos, collegePos and index equal its
                            // list positions. The tap handlers and onActivityResult use these
                            // fields as indexes into batchItems, so this must run before the data
                            // is shown, snapshotted or saved.
                            for (int i = 0; i < batchItems.size(); i++) {
                                List<WishCollegeItem> collegeItems = batchItems.get(i).university;
                                if (collegeItems != null && collegeItems.size() > 0) {
                                    for (int j = 0; j < collegeItems.size(); j++) {
                                        List<WishMajorItem> majorItems = batchItems.get(i).university.get(j).major;
                                        if (majorItems != null && majorItems.size() > 0) {
                                            for (int k = 0; k < majorItems.size(); k++) {
                                                majorItems.get(k).levelPos = i;
                                                majorItems.get(k).collegePos = j;
                                                majorItems.get(k).index = k;
                                                majorItems.get(k).level = batchItems.get(i).level;
                                                majorItems.get(k).levelName = batchItems.get(i).levelName;
                                            }
                                        }
                                        collegeItems.get(j).levelPos = i;
                                        collegeItems.get(j).index = j;
                                        collegeItems.get(j).level = batchItems.get(i).level;
                                        collegeItems.get(j).levelName = batchItems.get(i).levelName;
                                    }
                                }
                                batchItems.get(i).index = i;
                            }

                            // 保存本地数据
                            if(wishFrom==2){
                                // Only direct filling (wishFrom 2) keeps a local draft of the
                                // loaded plan.
                                saveDraftLocally();
                            }

                            // 保存快照数据
                            snapshot(batchItems);

                            // 默认选中第一个
                            if (batchItems != null && batchItems.size() > 0) {
                                // Only the first batch starts checked, and the list shows that
                                // batch.
                                for (int m = 0; m < batchItems.size(); m++) {
                                    checkedStates.put(m, m == 0 ? true : false);
                                }
                                // The adapter is given the reset states explicitly, in case it
                                // holds its own reference.
                                batchAdapter.setCheckedStates(checkedStates);
                                items = MultiObject.getSingleBatchData(batchItems, batchItems.get(0).level);
                                multiAdapter.a(items);
                                multiAdapter.notifyDataSetChanged();
                            }
                        }

                    } else if (result != null && !TextUtils.isEmpty(result.msg)) {
                        TipUtils.showToast(VolunteerZJPlanActivity.this, result.msg);
                    }

                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    // Pairs with the showLoading in onBefore so the indicator is cleared on this
                    // callback.
                    hideLoading();
                }

                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    showLoading();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // NetworkErrorHandler.handle returns true when it dealt with the error itself;
                    // otherwise a generic error toast is shown.
                    if (!NetworkErrorHandler.handle(VolunteerZJPlanActivity.this, e)) {
                        TipUtils.showToast(VolunteerZJPlanActivity.this, getString(R.string.other_error));
                    }
                }

                @Override
                public void onResponse(Object response, int id) {
                    // The raw response is cast to ResultInfo and routed through onResult, so a
                    // response of another type would throw here.
                    onResult((ResultInfo)response, id);
                }

            });

        }
    }

    /**
     * 保存志愿方案
     * @param name
     */
    private void savePlan(final String name) {

        // 保存数据，针对服务器返回的推荐数据
        if(wishFrom==1||wishFrom==2||wishFrom==7){
            // Written before the request so the plan is kept on the device even if the request
            // fails, which the failure toast for these entries reports.
            saveDraftLocally();
        }

        final String sn = WishPreferences.getSn();

        // Without a session token nothing is sent, the draft written above stays, and the login
        // screen opens.
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(VolunteerZJPlanActivity.this, LoginActivity.class));
            finish();
        } else {
            String url = "https://api.collegeplan.example/api/2.0/apply4college/plan/save.json";
            List<WishBatchDataItem> program = new ArrayList<>();

            // Only slots with a universityId are sent, and only majors with a majorId, each
            // keeping its slot index. Example: colleges in slots 0 and 3 are sent with index 0 and
            // 3.
            for (int i = 0; i < batchItems.size(); i++) {
                // Each batch becomes one entry with its level, even when no college in it is
                // filled, so the server gets every batch.
                WishBatchDataItem programItem = new WishBatchDataItem();
                List<WishCollegeItem> collegeItems = batchItems.get(i).university;
                List<WishCollegeDataItem> collegeResults = new ArrayList<>();
                if (collegeItems != null && collegeItems.size() > 0) {
                    for (int j = 0; j < collegeItems.size(); j++) {
                        if(collegeItems.get(j)!=null&&!TextUtils.isEmpty(collegeItems.get(j).universityId)){
                            WishCollegeDataItem collegeItem = new WishCollegeDataItem();
                            List<WishMajorItem> majorItems = batchItems.get(i).university.get(j).major;
                            List<WishMajorDataItem> majorResults = new ArrayList<>();
                            if (majorItems != null && majorItems.size() > 0) {
                                for (int k = 0; k < majorItems.size(); k++) {

                                    if(majorItems.get(k)!=null&&!TextUtils.isEmpty(majorItems.get(k).majorId)){
                                        WishMajorDataItem majorItem = new WishMajorDataItem();
                                        majorItem.index = majorItems.get(k).index;
                                        majorItem.majorId = majorItems.get(k).majorId;
                                        majorResults.add(majorItem);
                                    }
                                }
                            }
                            collegeItem.index = collegeItems.get(j).index;
                            collegeItem.universityId = collegeItems.get(j).universityId;
                            collegeItem.obeyDispensing=collegeItems.get(j).obeyDispensing;
                            collegeItem.major = majorResults;
                            collegeResults.add(collegeItem);
                        }
                    }
                }
                programItem.level = batchItems.get(i).level;
                // 没有选中的大学时不设置university
                if (collegeResults.size()>0){
                    programItem.university = collegeResults;
                }
                program.add(programItem);
            }

            // The whole program is sent as a single JSON string in one form field.
            final String json = JSONObject.toJSONString(program);

            Map<String, String> params = new HashMap<>();

            // planId is -1 when no id extra was given, and the id is then left out.
            if(planId!=-1){
                params.put("id", String.valueOf(planId));
            }
            if(designType!=-1){
                // designType goes out as source; the -1 check leaves it out only when designType
                // holds -1.
                params.put("source",String.valueOf(designType));
            }
            // name is the value chosen in the save dialog or the existing wishName on the entry-2
            // back path.
            params.put("program", json);
            params.put("name", name);
            params.put("levelIds", batchIds);
            // levelIds and levelId both carry batchIds.
            params.put("levelId",batchIds);
            // type is always posted as the string 2, the same value the recommendation request
            // sends.
            params.put("type","2");
            if(!TextUtils.isEmpty(majorIds)){
                params.put("majorIds", majorIds);
            }
            // A value of "-1" is left out here, while fetchRecommendedUniversities sends these
            // values as given.
            if(!TextUtils.isEmpty(collegeData)&&!collegeData.equals("-1")){
                params.put("universityTypeIds",collegeData);
            }
            if(!TextUtils.isEmpty(areaData)&&!areaData.equals("-1")){
                params.put("provinceIds",areaData);
            }

            PostFormBuilder builder = HttpUtils.post().url(url).addHeader("Content-Type", "application/x-www-form-urlencoded");
            builder.addHeader("sn", sn);
            builder.addHeader("custom-agent", AppInfo.getAppInfoJson());
            builder.params(params).build().execute(new JsonCallback() {
                public void onResult(ResultInfo result, int id) {
                    if (result != null && result.status == 1 && result.result != null) {
                        // An analytics event counts successful saves before the screen is closed
                        // or the dialog appears.
                        AVAnalytics.onEvent(VolunteerZJPlanActivity.this,"volunteerZJPlanSave");
                        // Direct filling clears the draft and closes at once; other entries show a
                        // dialog whose button closes the screen.
                        if(wishFrom==2){
                            ObjectStorage.writeObjectToFile(VolunteerZJPlanActivity.this, "volunteer",null);
                            finish();
                        }else{

                            // 清除草稿数据
                            if(wishFrom==1||wishFrom==7){
                                ObjectStorage.writeObjectToFile(VolunteerZJPlanActivity.this, "volunteer",null);
                            }
                            // Reset to true so a later cancel in the name dialog discards instead
                            // of warning.
                            saveSuccess=true;
                            ObjectStorage.writeObjectToFile(VolunteerZJPlanActivity.this, "volunteer",null);
                            // The dialog's button closes the screen, so the user sees the success
                            // message before leaving.
                            showExitDialog(getString(R.string.save_success));
                        }

                    } else {
                        // saveSuccess false makes the name dialog's cancel keep the draft and show
                        // a message instead of discarding it.
                        saveSuccess=false;
                        // 只有在智能填报或者直接填报才存客户端本地
                        if (result != null && result.status==0) {
                            TipUtils.showToast(VolunteerZJPlanActivity.this, result.msg);
                            if(wishFrom==1||wishFrom==2||wishFrom==7){
                                TipUtils.showToast(VolunteerZJPlanActivity.this,getString(R.string.save_program_failure_and_save_local));
                            }else{
                                TipUtils.showToast(VolunteerZJPlanActivity.this,getString(R.string.save_program_failure));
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

                @Override
                public void onError(Call call, Exception e, int id) {
                    // Network failures mark the save failed the same way.
                    saveSuccess=false;
                    if (!NetworkErrorHandler.handle(VolunteerZJPlanActivity.this, e)) {


                        // Entries 1, 2 and 7 say the plan was kept locally, matching the draft
                        // written at the start of this method.
                        if(wishFrom==1||wishFrom==2||wishFrom==7){
                            TipUtils.showToast(VolunteerZJPlanActivity.this,getString(R.string.save_program_failure_and_save_local));
                        }else{
                            TipUtils.showToast(VolunteerZJPlanActivity.this,getString(R.string.save_program_failure));
                        }
                    }
                }

                @Override
                public void onResponse(Object response, int id) {
                    onResult((ResultInfo) response, id);
                }
            });
        }
    }

    /**
     * 在智能填报或者直接填报时，存在本地
     */
    private void saveDraftLocally(){
        // Serialized as JSON under the key "volunteer"; case 7 reads these same fields back.
        PlanParamItem planParamItem=new PlanParamItem();
        // Every field needed to rebuild the screen in entry 7 is stored: filters, design type,
        // batch settings and the plan itself.
        planParamItem.designType=designType; // 1表示智能设计，2表示模拟填报
        planParamItem.batchIds=batchIds;
        planParamItem.majorIds=majorIds;
        planParamItem.collegeData=collegeData;
        planParamItem.areaData=areaData;
        planParamItem.batchlist=batchList;
        planParamItem.list=batchItems;
        // Replaces any earlier draft under the same key; the other code paths clear it by writing
        // null there.
        ObjectStorage.writeObjectToFile(this, "volunteer",JSONObject.toJSONString(planParamItem));
    }

    /**
     * 获取会员权限，成功后获取推荐数据
     * @param type
     */
    private void fetchPermission(final int type) {
        final String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(VolunteerZJPlanActivity.this, LoginActivity.class));
            finish();
        } else {

            String url = "https://api.collegeplan.example/api/2.0/admission/vip/restrictions/show.json";
            Map<String, String> params = new HashMap<>();
            // Called with 7 from both call sites in this class.
            params.put("type", String.valueOf(type));
            PostFormBuilder builder = (PostFormBuilder) HttpUtils.post().url(url).addHeader("Content-Type", "application/x-www-form-urlencoded");
            builder.addHeader("sn", sn);
            builder.addHeader("custom-agent", AppInfo.getAppInfoJson());
            builder.params(params).build().execute(new JsonCallback() {
                public void onResult(ResultInfo result, int id) {
                    if (result != null && result.status == 1 && result.result != null) {
                        PermissionInfo permissionInfo = JSONObject.parseObject(result.result.toString(), PermissionInfo.class);
                        // Without a membership block nothing more happens: no recommendations are
                        // fetched and isVip keeps its old value.
                        if (permissionInfo != null && permissionInfo.membership!=null) {

                            // Membership level below 2 counts as non-VIP. Example: 1 is non-VIP, 2
                            // is VIP.
                            isVip=permissionInfo.membership.level<2?false:true;

                            // 获取推荐的数据
                            fetchRecommendedUniversities();
                        }
                    } else if (result != null && result.status == 0) {
                        TipUtils.showToast(VolunteerZJPlanActivity.this, result.msg);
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
                    // A network error here means no recommendations are requested at all.
                    if (!NetworkErrorHandler.handle(VolunteerZJPlanActivity.this, e)) {
                        TipUtils.showToast(VolunteerZJPlanActivity.this, getString(R.string.get_app_permission_failure));
                    }
                }

                @Override
                public void onResponse(Object response, int id) {
                    onResult((ResultInfo)response, id);
                }

            });
        }
    }

    /**
     * 导出批次方案，成功后打开返回的下载链接
     * @param batchItem
     */
    private void exportPdf(WishBatchItem batchItem) {
        // Returns silently when nothing is shown or no batch was given.
        if (items == null || items.size() == 0 || batchItem==null)
            return;

        // The tapped batch is converted as it stands, including empty college and major slots with
        // null codes and names.
        ExportPlan exportPlan=toExportPlan(batchItem);
        if (exportPlan == null) {
            TipUtils.showToast(this, "没有志愿方案！");
        } else {
            // The export bean is serialized with fastjson and posted as the export field,
            // alongside the score.
            String export = JSON.toJSONString(exportPlan);
            String sn = WishPreferences.getSn();
            String url = "https://api.collegeplan.example/api/2.0/document/plan.pdf";
            Map<String, String> params = new HashMap<>();
            params.put("export", export);
            // score comes from the recommendation response; an empty string is sent when none was
            // received.
            params.put("score", TextUtils.isEmpty(score) ? "" : score);
            PostFormBuilder builder = (PostFormBuilder) HttpUtils.post().url(url).addHeader("Content-Type", "application/x-www-form-urlencoded");
            builder.addHeader("sn", sn);
            builder.addHeader("custom-agent", AppInfo.getAppInfoJson());
            builder.params(params).build().execute(new JsonCallback() {
                public void onResult(ResultInfo result, int id) {
                    if (result != null && result.status == 1 && result.result != null) {
                        AVAnalytics.onEvent(VolunteerZJPlanActivity.this,"volunteerPlanExport");  // 导出pdf 数量
                        // The result is re-serialized and parsed into PlanExportReturn to read the
                        // download url.
                        PlanExportReturn planExportReturn= JSON.parseObject(result.result.toJSONString(), PlanExportReturn.class);

                        Intent intent=new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // The returned url is opened with ACTION_VIEW by whatever app handles it.
                        Uri content_url = Uri.parse(planExportReturn.url);
                        intent.setData(content_url);
                        startActivity(intent);

                    } else if (result != null && result.status == 0) {
                        TipUtils.showToast(VolunteerZJPlanActivity.this, result.msg);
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
                    if (!NetworkErrorHandler.handle(VolunteerZJPlanActivity.this, e)) {
                        TipUtils.showToast(VolunteerZJPlanActivity.this, getString(R.string.other_error));
                    }
                }

                @Override
                public void onResponse(Object response, int id) {
                    onResult((ResultInfo)response, id);
                }
            });
        }
    }

    /**
     * 显示退出dialog
     */
    private void showExitDialog(String message) {
        // Used for exits in entry 0, after a successful save outside entry 2, and when cancelling
        // after a failed save; its only button closes the screen.
        CustomDialog.Builder  customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle(R.string.dialog_title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_button_good,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
        customBuilder.create().show();
    }


    /**
     * 保存快照数据，比较是否有修改
     * @param batchItemList
     */
    private void snapshot(final List<WishBatchItem> batchItemList) {
        // Keeps only ids and the matched* fields, in new objects, so later edits to batchItems do
        // not change it. Level, names and indexes are not copied; a batch or college without
        // entries keeps a null list.
        snapshotItems.clear();
        // batchItemList is iterated directly, so it must not be null.
        for(WishBatchItem batchItem:batchItemList){
            WishBatchItem snapshotBatchItem=new WishBatchItem();
            if(batchItem.university!=null&&batchItem.university.size()>0){
                List<WishCollegeItem> snapshotCollegeItems=new ArrayList<>();
                for(WishCollegeItem collegeItem:batchItem.university){
                    WishCollegeItem snapshotCollegeItem=new WishCollegeItem();
                    if(collegeItem.major!=null&&collegeItem.major.size()>0){
                        List<WishMajorItem> snapshotMajorItems=new ArrayList<>();
                        for(WishMajorItem majorItem:collegeItem.major){
                            WishMajorItem snapshotMajorItem=new WishMajorItem();

                            snapshotMajorItem.matched=majorItem.matched;
                            snapshotMajorItem.matchedMajorIds=majorItem.matchedMajorIds;
                            snapshotMajorItem.matchedTypeIds=majorItem.matchedTypeIds;
                            snapshotMajorItem.matchedProvinceIds=majorItem.matchedProvinceIds;

                            snapshotMajorItem.majorId=majorItem.majorId;
                            snapshotMajorItems.add(snapshotMajorItem);
                        }
                        snapshotCollegeItem.major=snapshotMajorItems;
                    }

                    snapshotCollegeItem.matched=collegeItem.matched;
                    snapshotCollegeItem.matchedMajorIds=collegeItem.matchedMajorIds;
                    snapshotCollegeItem.matchedTypeIds=collegeItem.matchedTypeIds;
                    snapshotCollegeItem.matchedProvinceIds=collegeItem.matchedProvinceIds;

                    snapshotCollegeItem.universityId=collegeItem.universityId;
                    snapshotCollegeItems.add(snapshotCollegeItem);
                }
                snapshotBatchItem.university=snapshotCollegeItems;
            }
            snapshotItems.add(snapshotBatchItem);
        }
    }

    private  void fetchRecommendedUniversities() {
        final String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(VolunteerZJPlanActivity.this, LoginActivity.class));
            finish();
        } else {
            String url = "https://api.collegeplan.example/api/2.0/apply4college/recommend/university.json";
            Map<String, String> params = new HashMap<>();
            // Unlike savePlan, the filters are sent as they are, including a value of -1, and only
            // empty ones are left out.
            params.put("style", String.valueOf(style));
            params.put("type","2");
            params.put("levelIds", batchIds);
            params.put("levelId",batchIds);
            if(!TextUtils.isEmpty(majorIds)){
                params.put("majorIds", majorIds);
            }
            if(!TextUtils.isEmpty(collegeData)){
                params.put("universityTypeIds",collegeData);
            }
            if(!TextUtils.isEmpty(areaData)){
                params.put("provinceIds",areaData);
            }
            // universityTagIds is always posted, as an empty string.
            params.put("universityTagIds","");

            PostFormBuilder builder = HttpUtils.post().url(url).addHeader("Content-Type", "application/x-www-form-urlencoded");
            builder.addHeader("sn", sn);
            builder.addHeader("custom-agent", AppInfo.getAppInfoJson());
            // Each timeout is 25*1000l = 25000 ms.
            builder.params(params).build().connTimeOut(25*1000l).readTimeOut(25*1000l).writeTimeOut(25*1000l).execute(new JsonCallback() {
                public void onResult(ResultInfo result, int id) {
                    if (result != null && result.status == 1 && result.result != null) {
                        WishInfo wishInfo= JSONObject.parseObject(result.result.toString(), WishInfo.class);
                        // When params is missing, majorIds and score keep their earlier values.
                        if(wishInfo!=null&&wishInfo.params!=null){
                            // The server's majorIds replace the ones passed in; later saves and
                            // the major picker send this value.
                            majorIds=wishInfo.params.majorIds;// 修改了majorIds
                            score=wishInfo.params.score;
                        }
                        // The trace id text is updated for VIP and non-VIP users alike.
                        if(wishInfo!=null&&wishInfo.plan!=null&&!TextUtils.isEmpty(wishInfo.plan.traceId)){
                            recommendId.setText(String.format("ID:%s",wishInfo.plan.traceId));
                        }else{
                            recommendId.setText("ID:-");
                        }

                        // isVip starts true and is changed only by fetchPermission and
                        // onNewIntent, so the mock-filling path (wishFrom 0), which skips
                        // fetchPermission, always takes this branch.
                        if(isVip){
                            rightText.setVisibility(View.VISIBLE);
                            vipLayout.setVisibility(View.GONE);

                            if (wishInfo != null && wishInfo.plan!=null) {
                                WishBatchInfo plan = wishInfo.plan;
                                if(wishFrom==1){
                                    // 显示暂无更多推荐提示
                                    if((plan.list.get(0).university==null?0:plan.list.get(0).university.size()) < batchList.get(0).universityNum){
                                        updateTitle.setText(R.string.no_more_recommend_college);
                                        TipUtils.createDialog(VolunteerZJPlanActivity.this,getString(R.string.no_more_recommend_college),R.string.i_know);
                                    }
                                }

                                List<WishBatchItem> realBatchItems = plan.list;
                                if (realBatchItems != null && realBatchItems.size() > 0) {

                                    // 按批次补齐大学和专业的空位
                                    for(int i=0;i<realBatchItems.size();i++){
                                        for(int j=0;j<batchList.size();j++){
                                            // Batches are matched by level, not by position, so
                                            // the server may return them in any order. Missing
                                            // colleges are appended at the end rather than placed
                                            // by index as in fetchPlan. Example: universityNum 5
                                            // with 3 returned gives slots 0 to 2 filled and slots
                                            // 3 and 4 empty.
                                            if(realBatchItems.get(i).level==batchList.get(j).level){
                                                if(realBatchItems.get(i).university!=null&&realBatchItems.get(i).university.size()>0){
                                                    if(batchList.get(j).universityNum!=realBatchItems.get(i).university.size()){
                                                        // When the server returns more colleges than
                                                        // universityNum the gap is negative, the loop does
                                                        // not run and the longer list is kept.
                                                        int gap=batchList.get(j).universityNum-realBatchItems.get(i).university.size();
                                                        for(int mm=0;mm<gap;mm++){
                                                            realBatchItems.get(i).university.add(new WishCollegeItem());
                                                        }
                                                    }

                                                    for(int ii=0;ii<realBatchItems.get(i).university.size();ii++){
                                                        if(realBatchItems.get(i).university.get(ii).major!=null&&realBatchItems.get(i).university.get(ii).major.size()>0){
                                                            // Majors are padded the same way, at the end of each
                                                            // college's list. Example: majorNum 6 with 2
                                                            // returned majors gives 4 empty slots after them.
                                                            if(batchList.get(j).majorNum!=realBatchItems.get(i).university.get(ii).major.size()){
                                                                int gapMajorNum=batchList.get(j).majorNum-realBatchItems.get(i).university.get(ii).major.size();
                                                                for(int mm=0;mm<gapMajorNum;mm++){
                                                                    realBatchItems.get(i).university.get(ii).major.add(new WishMajorItem());
                                                                }
                                                            }
                                                        }else if(!TextUtils.isEmpty(realBatchItems.get(i).university.get(ii).universityId)){
                                                            List<WishMajorItem> mMajorList=new ArrayList<>();
                                                            for(int mm=0;mm<batchList.get(j).majorNum;mm++){
                                                                mMajorList.add(new WishMajorItem());
                                                            }
                                                            realBatchItems.get(i).university.get(ii).major=mMajorList;
                                                        }
                                                    }

                                                }else{
                                                    List<WishCollegeItem> mCollegeItems=new ArrayList<>();
                                                    for(int mm=0;mm<batchList.get(j).universityNum;mm++){
                                                        mCollegeItems.add(new WishCollegeItem());
                                                    }
                                                    realBatchItems.get(i).university=mCollegeItems;
                                                }
                                            }
                                        }
                                    }

                                    // Renumbers positions as in fetchPlan; taps and picker results
                                    // index batchItems with these fields.
                                    for(int i=0;i<realBatchItems.size();i++){
                                        List<WishCollegeItem> collegeItems=realBatchItems.get(i).university;
                                        if (collegeItems != null && collegeItems.size() > 0) {
                                            for (int j = 0; j < collegeItems.size(); j++) {
                                                List<WishMajorItem> majorItems=realBatchItems.get(i).university.get(j).major;
                                                if(majorItems!=null&&majorItems.size()>0){
                                                    for(int k=0;k<majorItems.size();k++){
                                                        majorItems.get(k).levelPos=i;
                                                        majorItems.get(k).collegePos=j;
                                                        majorItems.get(k).index=k;
                                                        majorItems.get(k).level=realBatchItems.get(i).level;
                                                        majorItems.get(k).levelName=realBatchItems.get(i).levelName;
                                                    }
                                                }
                                                collegeItems.get(j).levelPos=i;
                                                collegeItems.get(j).index=j;
                                                collegeItems.get(j).level=realBatchItems.get(i).level;
                                                collegeItems.get(j).levelName=realBatchItems.get(i).levelName;
                                            }
                                        }
                                        realBatchItems.get(i).index=i;
                                    }

                                    // batchItems must be replaced before saveDraftLocally, which
                                    // serializes batchItems rather than realBatchItems.
                                    batchItems=realBatchItems;

                                    // 保存数据
                                    saveDraftLocally();

                                    // 保存快照数据
                                    snapshot(realBatchItems);

                                    // 默认选中第一个
                                    for(int m=0;m<batchItems.size();m++){
                                        checkedStates.put(m,m==0?true:false);
                                    }

                                    batchAdapter.setCheckedStates(checkedStates);
                                    items=MultiObject.getSingleBatchData(batchItems,batchItems.get(0).level);
                                    multiAdapter.a(items);
                                    multiAdapter.notifyDataSetChanged();
                                }
                            }
                        }else{
                            // Non-VIP users see the raw list: no padding, renumbering, snapshot or
                            // draft, the edit button hidden and the VIP prompt shown.
                            rightText.setVisibility(View.GONE);
                            if (wishInfo != null && wishInfo.plan!=null&&wishInfo.plan.list!=null) {
                                // An empty plan list leaves the screen as it was, with the VIP
                                // prompt still hidden.
                                if(wishInfo.plan.list.size()>0){
                                    batchItems=wishInfo.plan.list;
                                    vipLayout.setVisibility(View.VISIBLE);
                                    items=MultiObject.getSingleBatchData(batchItems,batchItems.get(0).level);
                                    multiAdapter.a(items);
                                    multiAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                    } else if (result != null && result.status == 0) {
                        TipUtils.showToast(VolunteerZJPlanActivity.this, result.msg);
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
                    if (!NetworkErrorHandler.handle(VolunteerZJPlanActivity.this, e)) {
                        TipUtils.showToast(VolunteerZJPlanActivity.this, getString(R.string.other_error));
                    }
                }

                @Override
                public void onResponse(Object response, int id) {
                    onResult((ResultInfo)response, id);
                }
            });
        }
    }

    /**
     * 提交审核数据
     */
    private void submitForAudit() {
        final String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(VolunteerZJPlanActivity.this, LoginActivity.class));
            finish();
        } else {
            String url = "https://api.collegeplan.example/api/2.0/apply4college/audit/plan/submit.json";
            List<WishBatchDataItem> program = new ArrayList<>();

            // Built the same way as in savePlan: empty college and major slots are left out,
            // filled ones keep their slot index.
            for (int i = 0; i < batchItems.size(); i++) {
                WishBatchDataItem programItem = new WishBatchDataItem();
                List<WishCollegeItem> collegeItems = batchItems.get(i).university;
                List<WishCollegeDataItem> collegeResults = new ArrayList<>();
                if (collegeItems != null && collegeItems.size() > 0) {
                    for (int j = 0; j < collegeItems.size(); j++) {
                        if(collegeItems.get(j)!=null&&!TextUtils.isEmpty(collegeItems.get(j).universityId)){
                            WishCollegeDataItem collegeItem = new WishCollegeDataItem();
                            List<WishMajorItem> majorItems = batchItems.get(i).university.get(j).major;
                            List<WishMajorDataItem> majorResults = new ArrayList<>();
                            if (majorItems != null && majorItems.size() > 0) {
                                for (int k = 0; k < majorItems.size(); k++) {

                                    if(majorItems.get(k)!=null&&!TextUtils.isEmpty(majorItems.get(k).majorId)){
                                        WishMajorDataItem majorItem = new WishMajorDataItem();
                                        majorItem.index = majorItems.get(k).index;
                                        majorItem.majorId = majorItems.get(k).majorId;
                                        majorResults.add(majorItem);
                                    }
                                }
                            }
                            collegeItem.index = collegeItems.get(j).index;
                            collegeItem.universityId = collegeItems.get(j).universityId;
                            collegeItem.obeyDispensing=collegeItems.get(j).obeyDispensing;
                            collegeItem.major = majorResults;
                            collegeResults.add(collegeItem);
                        }
                    }
                }
                programItem.level = batchItems.get(i).level;

                // 没有选中的大学时不设置university
                if (collegeResults.size()>0){
                    programItem.university = collegeResults;
                }
                program.add(programItem);
            }

            // 重新编排专业的序号
            for(int i=0;i<program.size();i++){
                // Every batch must carry a university list here; isPlanComplete, run before both
                // confirm dialogs, rejects any batch with an empty college slot.
                List<WishCollegeDataItem> collegeItems=program.get(i).university;
                for(int j=0;j<collegeItems.size();j++){
                    List<WishMajorDataItem> majorItems=collegeItems.get(j).major;
                    for(int k=0;k<majorItems.size();k++){
                        // Majors are renumbered 0, 1, 2 in the order kept, while colleges keep
                        // their slot index. Example: majors in slots 0 and 3 are sent as 0 and 1.
                        majorItems.get(k).index=k;
                    }
                }
            }
            // Serialized once and posted as the program field; only a non-empty string reaches the
            // request.
            final String json = JSONObject.toJSONString(program);

            Map<String, String> params = new HashMap<>();

            // Unlike savePlan, only the plan id and program are sent; the id is left out when it
            // is -1.
            if(planId!=-1){
                params.put("id", String.valueOf(planId));
            }

            if(TextUtils.isEmpty(json)){
                finish();
            }else{
                params.put("program", json);
                PostFormBuilder builder = HttpUtils.post().url(url).addHeader("Content-Type", "application/x-www-form-urlencoded");
                builder.addHeader("sn", sn);
                builder.addHeader("custom-agent", AppInfo.getAppInfoJson());
                builder.params(params).build().execute(new JsonCallback() {
                    public void onResult(ResultInfo result, int id) {
                        if (result != null && result.status == 1 && result.result != null) {
                            AVAnalytics.onEvent(VolunteerZJPlanActivity.this,"volunteerZJPlanSubmit");
                            // 跳转至结果页
                            Intent intent = new Intent(VolunteerZJPlanActivity.this, AuditingResultActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing
                            // AuditingResultActivity; the first batch's level is passed on.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("level",batchItems.get(0).level);
                            startActivity(intent);
                            // The plan screen closes after opening the result screen, so back from
                            // there does not return here.
                            finish();
                        } else {

                            if (result != null && result.status==0) {
                                // Only status 0 shows a message; other failures leave the screen
                                // open silently.
                                TipUtils.showToast(VolunteerZJPlanActivity.this, result.msg);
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

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handle(VolunteerZJPlanActivity.this, e)) {
                            TipUtils.showToast(VolunteerZJPlanActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        onResult((ResultInfo)response, id);
                    }
                });
            }
        }
    }

    /**
     * 根据原数据填充数据
     * @param batchList
     * @return
     */
    private List<WishBatchItem> buildBatchItems(List<BatchItem> batchList) {
        // A null batchList gives an empty list, and the callers then throw on get(0).
        List<WishBatchItem> result=new ArrayList<>();
        if(batchList!=null){
            for(int i=0;i<batchList.size();i++){
                WishBatchItem item=new WishBatchItem();
                List<WishCollegeItem> mCollegeItems=new ArrayList<>();
                // Each empty college slot is stamped with levelPos, index, level and levelName,
                // but no majors list. Example: universityNum 3 gives slots with index 0, 1 and 2.
                for(int j=0;j<batchList.get(i).universityNum;j++){
                    WishCollegeItem mCollegeItem=new WishCollegeItem();
                    mCollegeItem.levelPos=i;
                    mCollegeItem.index=j;
                    mCollegeItem.level=batchList.get(i).level;
                    mCollegeItem.levelName=batchList.get(i).levelName;
                    mCollegeItems.add(mCollegeItem);
                }
                item.index=i;
                item.level=batchList.get(i).level;
                item.levelName=batchList.get(i).levelName;
                item.university=mCollegeItems;
                result.add(item);
            }
        }
        return result;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without data, such as a cancelled picker, changes nothing.
        if(data!=null){
            // Only requests 1000 (college picker) and 1002 (major picker) are handled; other
            // request codes are ignored.
            switch (requestCode){
                case 1000:
                    // selectedLevelPos and selectedCollegePos were set by the long-click or delete
                    // handler that launched the picker.
                    selectedCollegeIds.clear();
                    // The picker must return the collegeItem extra, since its fields are written
                    // without a null check.
                    WishCollegeItem mWishCollegeItem= data.getParcelableExtra("collegeItem");
                    List<WishMajorItem> mMajorItems=new ArrayList<>();
                    // The new college's majors are reset to majorNum empty slots bound to this
                    // college's position; its previous majors are discarded.
                    for(int i=0;i<batchList.get(selectedLevelPos).majorNum;i++){
                        WishMajorItem mWishMajorItem=new WishMajorItem();
                        mWishMajorItem.index=i;
                        mWishMajorItem.levelPos=batchItems.get(selectedLevelPos).index;
                        mWishMajorItem.collegePos=batchItems.get(selectedLevelPos).university.get(selectedCollegePos).index;
                        mWishMajorItem.level=batchItems.get(selectedLevelPos).level;
                        mWishMajorItem.levelName=batchItems.get(selectedLevelPos).levelName;
                        mMajorItems.add(mWishMajorItem);
                    }

                    // For intelligent design from the gaokao entry, matched data from the snapshot
                    // is kept only when the picked university is the one originally at this slot.
                    if(wishFrom==1&&designType==1){
                        List<WishCollegeItem> collegeItems=snapshotItems.get(selectedLevelPos).university;
                        // The snapshot is read at the same level and college positions, so it must
                        // have the same shape as batchItems. If the ids differ the matched fields
                        // stay as the picker returned them.
                        if(!(collegeItems==null||collegeItems.get(selectedCollegePos)==null||TextUtils.isEmpty(collegeItems.get(selectedCollegePos).universityId))&&collegeItems.get(selectedCollegePos).universityId.equals(mWishCollegeItem.universityId)){
                            mWishCollegeItem.matched=collegeItems.get(selectedCollegePos).matched;
                            mWishCollegeItem.matchedMajorIds=collegeItems.get(selectedCollegePos).matchedMajorIds;
                            mWishCollegeItem.matchedTypeIds=collegeItems.get(selectedCollegePos).matchedTypeIds;
                            mWishCollegeItem.matchedProvinceIds=collegeItems.get(selectedCollegePos).matchedProvinceIds;
                        }
                    }

                    // 覆盖index levelPos level levelName 为当前位置的内容
                    mWishCollegeItem.index=batchItems.get(selectedLevelPos).university.get(selectedCollegePos).index;
                    // Position fields come from the slot being replaced, not from the picker, so
                    // the item lands where it was tapped and later taps find it again.
                    mWishCollegeItem.levelPos=batchItems.get(selectedLevelPos).index;
                    mWishCollegeItem.level=batchItems.get(selectedLevelPos).level;
                    mWishCollegeItem.levelName=batchItems.get(selectedLevelPos).levelName;

                    mWishCollegeItem.major=mMajorItems;

                    batchItems.get(selectedLevelPos).university.set(selectedCollegePos,mWishCollegeItem);
                    // Redraws the batch being edited rather than the first one.
                    items=MultiObject.getSingleBatchData(batchItems,batchItems.get(selectedLevelPos).level);
                    multiAdapter.a(items);
                    multiAdapter.notifyDataSetChanged();

                    // Draft kept current only for the entries that restore drafts (1, 2 and 7).
                    if(wishFrom==1||wishFrom==2||wishFrom==7){
                        saveDraftLocally();
                    }

                    break;

                case 1002:
                    selectedMajors.clear();
                    // The picker must return the majorItem extra; its fields are overwritten at
                    // once.
                    WishMajorItem mWishMajorItem=data.getParcelableExtra("majorItem");

                    // 覆盖index levelPos collegePos level levelName 为当前位置的内容
                    mWishMajorItem.index=batchItems.get(selectedLevelPos).university.get(selectedCollegePos).major.get(selectedMajorPos).index;
                    mWishMajorItem.levelPos=batchItems.get(selectedLevelPos).index;
                    mWishMajorItem.collegePos=batchItems.get(selectedLevelPos).university.get(selectedCollegePos).index;
                    mWishMajorItem.level=batchItems.get(selectedLevelPos).level;
                    mWishMajorItem.levelName=batchItems.get(selectedLevelPos).levelName;

                    // For expert-corrected plans, isCheckServer is true only when both the
                    // university and the major at this college position match the ids the server
                    // returned.
                    if(wishFrom==6){
                        boolean majorEquals=!TextUtils.isEmpty(universityIds.get(selectedCollegePos))&&universityIds.get(selectedCollegePos).equals(mWishMajorItem.universityId)?
                                (!TextUtils.isEmpty(majorCheckIds.get(selectedCollegePos))&&mWishMajorItem.majorId.equals(majorCheckIds.get(selectedCollegePos))?true:false):false;
                        mWishMajorItem.isCheckServer=majorEquals;
                    }
                    // Matched data is kept only when the college is unchanged from the snapshot
                    // and the picked major is the one originally at this slot.
                    if(wishFrom==1&&designType==1){
                        List<WishCollegeItem> collegeItems=snapshotItems.get(selectedLevelPos).university;
                        List<WishMajorItem> majorItems=collegeItems.get(selectedCollegePos).major;
                        // The current college is compared with the snapshot before the major, so a
                        // replaced college never inherits old matched data for its majors.
                        if(!(collegeItems==null||collegeItems.get(selectedCollegePos)==null||TextUtils.isEmpty(collegeItems.get(selectedCollegePos).universityId))&&collegeItems.get(selectedCollegePos).universityId.equals(batchItems.get(selectedLevelPos).university.get(selectedCollegePos).universityId)){
                            if(majorItems!=null&&majorItems.get(selectedMajorPos)!=null&&!TextUtils.isEmpty(majorItems.get(selectedMajorPos).majorId)&&majorItems.get(selectedMajorPos).majorId.equals(mWishMajorItem.majorId)){
                                mWishMajorItem.matched=majorItems.get(selectedMajorPos).matched;
                                mWishMajorItem.matchedMajorIds=majorItems.get(selectedMajorPos).matchedMajorIds;
                                mWishMajorItem.matchedTypeIds=majorItems.get(selectedMajorPos).matchedTypeIds;
                                mWishMajorItem.matchedProvinceIds=majorItems.get(selectedMajorPos).matchedProvinceIds;
                            }
                        }
                    }

                    // Replaces only the major slot; the college and its other majors stay as they
                    // were.
                    batchItems.get(selectedLevelPos).university.get(selectedCollegePos).major.set(selectedMajorPos,mWishMajorItem);
                    items=MultiObject.getSingleBatchData(batchItems,batchItems.get(selectedLevelPos).level);
                    multiAdapter.a(items);
                    multiAdapter.notifyDataSetChanged();

                    // Keeps the stored draft in step with each picked major for the drafting
                    // entries.
                    if(wishFrom==1||wishFrom==2||wishFrom==7){
                        saveDraftLocally();
                    }
                    break;

            }

        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.action_back:
                handleBack();
                break;

            // The top-right button switches between viewing and editing; export is offered only
            // while viewing.
            case R.id.action_right_txt:
                // Branches on the state before the toggle; editing is flipped at the end.
                if (editing){
                    rightText.setText(R.string.plan_update);
                    // The submit button is hidden while editing and shown again after, only for
                    // entries that use it.
                    if(wishFrom==3||wishFrom==5||wishFrom==6){
                        submitButton.setVisibility(View.VISIBLE);
                    }
                    batchAdapter.setShowExport(true);
                    collegeAdapter.setEditable(false);
                    majorAdapter.setEditable(false);
                }else{
                    rightText.setText(R.string.plan_complete);
                    if(wishFrom==3||wishFrom==5||wishFrom==6){
                        submitButton.setVisibility(View.GONE);
                    }
                    batchAdapter.setShowExport(false);
                    collegeAdapter.setEditable(true);
                    majorAdapter.setEditable(true);
                }
                // The whole list is redrawn so every visible row picks up the new editable state.
                multiAdapter.notifyDataSetChanged();
                editing = !editing;
                break;
            // Opens the preference screen in view mode with the current preItem; no result is
            // expected back.
            case R.id.rl_pre:

                Bundle extras=new Bundle();
                extras.putParcelable("preItem",preItem);
                Intent intent=new Intent(VolunteerZJPlanActivity.this,PreferenceSetActivity2.class);
                intent.putExtra("isEdit",false);
                intent.putExtras(extras);

                startActivity(intent);
                break;
            case R.id.vip_open:

                AVAnalytics.onEvent(this,"volunteerZJPlanVip");  // 来自vip的人数
                // Opens the VIP screen with from set to 23; a later new intent with isVIP true
                // refetches permission and recommendations.
                startActivity(new Intent(this, VIPOpenActivity.class).putExtra("from", 23));
                break;
            case R.id.btn_submit:
                // Completeness is checked first, so neither confirmation dialog can show for a
                // plan with gaps.
                boolean complete=isPlanComplete();
                if(complete){
                    // A first submission always asks for confirmation; later ones ask differently
                    // when nothing changed.
                    if(isFirstSubmit){
                        showSubmitConfirmDialog();
                    }else if(isModified()){
                        showSubmitConfirmDialog();
                    }else{
                        showNoChangeSubmitDialog();
                    }
                }else{
                    // invalidIndex was set by isPlanComplete but is not used here.
                    TipUtils.createDialog(VolunteerZJPlanActivity.this,"平行志愿不能空缺");
                }
                break;

        }
    }

    /**
     * 根据wishFrom判断处理
     */
    private void handleBack() {
        switch (wishFrom){
            case 0: // 模拟填报
                // Entry 0 always leaves through the exit dialog, with nothing saved.
                showExitDialog("模拟填报仅供参考和体验，2017年精准方案请开通VIP使用智能填报");
                break;
            case 1: // 高考
                // 保存成功才能退出
                if(isVip){
                    // With at least one college chosen the user must save under a name; otherwise
                    // the screen simply closes and the draft is left as it is.
                    boolean selectedData=hasSelectedUniversity();
                    if(selectedData){
                        showSaveNameDialog();
                    }else{
                        finish();
                    }
                }else{
                    finish();
                }
                break;
            case 2: // 直接填报
                // Saved automatically under the existing name only when it has a name and was
                // changed; otherwise the draft is cleared.
                if(canUpdate){
                    // An unnamed or unchanged plan leaves without saving, and the draft is
                    // cleared.
                    if(!TextUtils.isEmpty(wishName)&&isModified()){
                        savePlan(wishName);
                    }else{
                        // 清除数据
                        ObjectStorage.writeObjectToFile(this, "volunteer",null);
                        finish();
                    }
                }else{
                    // 清除数据
                    ObjectStorage.writeObjectToFile(this, "volunteer",null);
                    finish();
                }
                break;
            case 3: // 专家定制
                // Entries 3, 5 and 6 ask before discarding changes; with no changes they close at
                // once.
                if(isModified()){
                    showDiscardDialog();
                }else{
                    finish();
                }
                break;
            case 4: // 专家定制历史
                // Entry 4 is read-only, so back always closes.
                finish();
                break;
            case 5: // 分享方案
                if(isModified()){
                    showDiscardDialog();
                }else{
                    finish();
                }
                break;
            case 6: // 专家批改历史
                if(isModified()){
                    showDiscardDialog();
                }else{
                    finish();
                }
                break;
            case 7: // 恢复数据
                // 保存成功才能退出
                if(hasSelectedUniversity()){
                    showSaveNameDialog();
                }else{
                    ObjectStorage.writeObjectToFile(this,"volunteer",null);
                    finish();
                }
                break;
        }
    }

    /**
     * 是否选中了大学
     * @return
     */
    private boolean hasSelectedUniversity(){
        // True when any college slot in any batch has a universityId; majors are not checked.
        boolean selectedData=false;
        if (batchItems != null) {
            for (int i = 0; i < batchItems.size(); i++) {
                if(batchItems.get(i)!=null&&batchItems.get(i).university!=null&&batchItems.get(i).university.size()>0){
                    for(int j=0;j<batchItems.get(i).university.size();j++){
                        // Returns at the first filled slot, so a plan with a single chosen college
                        // counts as selected.
                        if(!TextUtils.isEmpty(batchItems.get(i).university.get(j).universityId)){
                            return true;
                        }
                    }
                }
            }
        }
        return selectedData;
    }

    /**
     * 与快照比较，方案是否有修改
     * @return
     */
    private boolean isModified(){
        // Compares only the first batch, slot by slot at the same positions, so the snapshot must
        // have the same shape as batchItems. Majors are compared only when the college id is
        // unchanged. Returns false when either list is empty, for example after restoring a draft
        // that had no saved plan. Example: slot 2 empty in both counts as unchanged; slot 2 filled
        // now but empty in the snapshot counts as modified.
        boolean excluded=false;
        if(batchItems!=null&&batchItems.size()>0&&snapshotItems!=null&&snapshotItems.size()>0){

            List<WishCollegeItem> collegeItems=batchItems.get(0).university;
            List<WishCollegeItem> snapshotCollegeItems=snapshotItems.get(0).university;
            // 简单的比较数据是否修改
            for(int i=0;i<collegeItems.size();i++){
                if(!TextUtils.isEmpty(collegeItems.get(i).universityId)){
                    if(!collegeItems.get(i).universityId.equals(snapshotCollegeItems.get(i).universityId)){
                        return true;
                    }else{
                        List<WishMajorItem> majorItems=collegeItems.get(i).major;
                        List<WishMajorItem> snapshotMajorItems=snapshotCollegeItems.get(i).major;
                        for(int j=0;majorItems!=null&&j<majorItems.size();j++){
                            if(!TextUtils.isEmpty(majorItems.get(j).majorId)){
                                // A major that is filled now but empty in the snapshot counts as
                                // modified through the first branch, and one emptied since the
                                // snapshot through the second.
                                if(!majorItems.get(j).majorId.equals(snapshotMajorItems.get(j).majorId)){
                                    return true;
                                }
                            }else{
                                if(!TextUtils.isEmpty(snapshotMajorItems.get(j).majorId)){
                                    return true;
                                }
                            }
                        }
                    }
                }else{
                    if(!TextUtils.isEmpty(snapshotCollegeItems.get(i).universityId)){
                        return true;
                    }
                }
            }
        }
        return excluded;
    }

    /**
     *  方案是否填写完整，不完整时记录第一个空缺的位置
     */
    private boolean isPlanComplete() {
        // Complete means every college slot in every batch has a universityId, obeyDispensing set,
        // and at least one major with a majorId. No batches at all counts as complete.
        boolean complete=false;
        if(batchItems!=null){
            // Batches are checked in order and colleges in slot order, so the first gap found is
            // the one reported.
            for(int i=0;i<batchItems.size();i++){
                List<WishCollegeItem> collegeItems=batchItems.get(i).university;
                // A batch with a null college list fails without setting invalidIndex.
                if(collegeItems==null)
                    return complete;
                for(int j=0;j<collegeItems.size();j++){

                    // A filled college that does not accept reassignment (obeyDispensing false)
                    // also fails.
                    if(collegeItems.get(j)==null||TextUtils.isEmpty(collegeItems.get(j).universityId)||!collegeItems.get(j).obeyDispensing){
                        // invalidIndex holds the college index within its batch; which batch held
                        // the gap is not recorded.
                        invalidIndex=j;
                        return complete;
                    }else{

                        List<WishMajorItem> majorItems=collegeItems.get(j).major;
                        if(majorItems==null||majorItems.size()==0){
                            invalidIndex=j;
                            return complete;
                        }else{

                            // 判断专业是否有值
                            int validMajorCount=countValidMajors(majorItems);
                            if(validMajorCount==0){
                                invalidIndex=j;
                                return complete;
                            }

                        }

                    }
                }
            }

        }
        return true;
    }

    /**
     * 由当前时间生成默认名称后缀
     * @return
     */
    private String generateDefaultName() {
        StringBuilder sb=new StringBuilder();
        Time time = new Time();
        time.setToNow();
        // Time.month counts from 0, so one is added to give the calendar month.
        int month = time.month + 1;
        int date = time.monthDay;
        int hour = time.hour;
        int minute = time.minute;
        int second = time.second;
        // Fields are appended without padding. Example: March 5, 09:07:02 gives "35972".
        sb.append(month).append(date).append(hour).append(minute).append(second);
        return String.valueOf(sb);
    }

    /**
     * Asks for a name before saving; the field is hidden, so the confirm button saves under
     * wishName or a generated name, and savePlan decides whether the screen closes.
     */
    private void showSaveNameDialog() {
        // 获取时间
        final String date = generateDefaultName();
        // The timestamp suffix is taken before the dialog is built, so it records when back was
        // pressed.
        final EditNameDialog dialog = new EditNameDialog(this);
        // The edit field is hidden in both branches, so the name saved is wishName when set,
        // otherwise "我的志愿表" plus the time suffix.
        if(!TextUtils.isEmpty(wishName)){
            EditText editText = dialog.getEditText();
            editText.setText(wishName);
            editText.setSelection(wishName.length());
            editText.setVisibility(View.GONE);
        }else if(!TextUtils.isEmpty(date)){
            String randomName="我的志愿表"+date;
            EditText editText = dialog.getEditText();
            editText.setText(randomName);
            editText.setSelection(randomName.length());
            // 隐藏修改弹出框
            editText.setVisibility(View.GONE);
        }

        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // saveSuccess starts true, so cancelling before any failed save discards the draft
                // and closes.
                if(saveSuccess){
                    // 不保存数据
                    ObjectStorage.writeObjectToFile(VolunteerZJPlanActivity.this, "volunteer",null);
                    finish();
                }else{
                    showExitDialog("出现未知错误，已存为草稿，请在首页—我的志愿表中查看");
                }
            }
        });

        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name keeps the dialog open.
                wishName = dialog.getEditText().getText().toString();
                if (!TextUtils.isEmpty(wishName)) {
                    dialog.dismiss();
                    savePlan(wishName);
                } else {
                    TipUtils.showToast(VolunteerZJPlanActivity.this,getString(R.string.please_input_wish_name));
                }
            }
        });
        dialog.show();
    }

    /**
     * Used when back is pressed in entries 3, 5 and 6 with changes: OK closes without saving,
     * cancel keeps editing.
     */
    private void showDiscardDialog() {
        CommonDialog.Builder customBuilder = new CommonDialog.Builder(this);
        customBuilder
                .setTitle(getString(R.string.dialog_title))
                .setMessage("是否放弃修改？");
        // set the confirm button
        customBuilder.setPositiveButton(getString(R.string.btn_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

        // set the cancel button
        customBuilder.setNegativeButton(getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        customBuilder.create().show();
    }

    /**
     * Reached only from submit when the plan is not a first submission and isModified finds no
     * change; OK still submits.
     */
    private void showNoChangeSubmitDialog() {
        CommonDialog.Builder customBuilder = new CommonDialog.Builder(this);
        customBuilder
                .setTitle(getString(R.string.dialog_title))
                .setMessage("该方案没有发生修改，确认提交吗？");
        // set the confirm button
        customBuilder.setPositiveButton(this.getString(R.string.btn_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 提交审核
                        submitForAudit();
                    }
                });

        // set the cancel button
        customBuilder.setNegativeButton(this.getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        customBuilder.create().show();
    }

    /**
     * 弹出提交方案的请求 *
     */
    private void showSubmitConfirmDialog() {
        CommonDialog.Builder customBuilder = new CommonDialog.Builder(this);
        customBuilder
                .setTitle(getString(R.string.dialog_title))
                .setMessage("确定提交志愿方案进行审核吗？");
        // set the confirm button
        customBuilder.setPositiveButton(this.getString(R.string.btn_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 提交审核
                        submitForAudit();
                    }
                });

        // set the cancel button
        customBuilder.setNegativeButton(this.getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        customBuilder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer_plan);
        TextView titleText = (TextView) findViewById(R.id.action_title);
        ImageView backImage = (ImageView) findViewById(R.id.action_back);
        rightText = (TextView) findViewById(R.id.action_right_txt);
        titleText.setText(R.string.volunteer_plan);
        backImage.setOnClickListener(this);

        // Shown by default; setUpFromExtras hides it for the entries that do not allow editing.
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(R.string.plan_update);
        rightText.setOnClickListener(this);
        styleTip = (TextView) findViewById(R.id.tv_bao_kao);
        submitButton = (TextView) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        Button openButton=(Button)findViewById(R.id.vip_open);
        openButton.setOnClickListener(this);

        collegeTypeNum=(TextView)findViewById(R.id.tv_college_type_num);
        areaTypeNum=(TextView)findViewById(R.id.tv_area_type_num);
        majorTypeNum=(TextView)findViewById(R.id.tv_major_type_num);
        recommendId=(TextView)findViewById(R.id.tv_recommend_id);

        vipLayout=(RelativeLayout)findViewById(R.id.vip_lay);
        preLayout=(RelativeLayout)findViewById(R.id.rl_pre);
        preLayout.setOnClickListener(this);
        // Hidden here; no code in this class shows it again.
        preLayout.setVisibility(View.GONE); // 默认隐藏
        topLayout=(LinearLayout)findViewById(R.id.ll_top);
        infoText=(TextView)findViewById(R.id.tv_info);
        TextView areaCateText=(TextView)findViewById(R.id.tv_area_cate);
        updateTitle=(TextView)findViewById(R.id.tv_update_title);
        // Shows the stored area and the name of the subject type in brackets.
        areaCateText.setText("("+WishPreferences.getArea(this)+ AppInfo.getEnrollTypeName(this,WishPreferences.getSubjectType(this))+")");
        recyclerView = (ClipRecyclerView) findViewById(R.id.recy_wish_batch);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Must follow the findViewById calls above; the listeners below use the adapters this
        // creates.
        setUpFromExtras();

        // Export taps send the tapped batch to exportPdf, which shows nothing when the list is
        // empty.
        batchAdapter.setExportClickListener(new BatchChangeListener() {
            @Override
            public void onBatchChanged(WishBatchItem item) {
                exportPdf(item);
            }
        });
        // Batch selection does nothing here.
        batchAdapter.setItemClickListener(new BatchSelectListener() {
            @Override
            public void onBatchSelected(WishBatchItem item, int position) {
            }
        });


        collegeAdapter.setListener(new WishCollegeActionListener() {
            @Override
            public void onCollegeClick(WishCollegeItem item, int position) {
                AVAnalytics.onEvent(VolunteerZJPlanActivity.this,"volunteerZJPlanCollege");
                // Non-VIP users always open details for the first batch's first slot.
                if(isVip){
                    selectedLevelPos=item.levelPos;
                    selectedCollegePos=item.index;
                    Bundle extras=new Bundle();
                    extras.putParcelable("collegeItem",item);
                    Intent intent=new Intent(VolunteerZJPlanActivity.this,VolunteerCollegeDetailActivity.class);
                    intent.putExtras(extras);
                    intent.putExtra("wishFrom",wishFrom);
                    intent.putExtra("designType",designType);
                    intent.putExtra("type",type);
                    // The level is read from batchItems at the tapped item's levelPos, so that
                    // field must be a valid position.
                    intent.putExtra("levelId",batchItems.get(selectedLevelPos).level);
                    intent.putExtra("posOne",selectedLevelPos);
                    intent.putExtra("posTwo",selectedCollegePos);
                    startActivity(intent);
                }else{
                    Bundle extras=new Bundle();
                    extras.putParcelable("collegeItem",item);
                    Intent intent=new Intent(VolunteerZJPlanActivity.this,VolunteerCollegeDetailActivity.class);
                    intent.putExtras(extras);
                    intent.putExtra("type",type);
                    intent.putExtra("wishFrom",wishFrom);
                    intent.putExtra("designType",designType);
                    // The non-VIP path needs at least one batch, since it always reads the first.
                    intent.putExtra("levelId",batchItems.get(0).level);
                    intent.putExtra("posOne",0);
                    intent.putExtra("posTwo",0);
                    startActivity(intent);
                }
            }

            @Override
            public void onCollegeLongClick(WishCollegeItem item, int position) {
                // Long click opens the school picker for this slot; the result comes back as
                // request 1000 and replaces the slot.
                selectedLevelPos=item.levelPos;
                selectedCollegePos=item.index;
                Intent intent=new Intent(VolunteerZJPlanActivity.this,VolunteerSelectSchoolActivity.class);
                intent.putExtra("designType",designType);
                // grade is the entry of the comma-separated adviceTypeIds at the college's index,
                // so the list needs at least universityNum entries. Example: "3,2,1" with index 1
                // gives "2".
                adviceTypeIds=batchList.get(selectedLevelPos).adviceTypeIds;
                intent.putExtra("grade",adviceTypeIds.split(",")[selectedCollegePos]);
                intent.putExtra("levelId",batchItems.get(selectedLevelPos).level);
                intent.putExtra("type",type);
                intent.putParcelableArrayListExtra("collegeIds",selectedCollegeIds);
                startActivityForResult(intent,1000);

            }

            @Override
            public void onCollegeEdit(WishCollegeItem item, int position) {
                selectedLevelPos=item.levelPos;
                selectedCollegePos=item.index;

                // Clears the slot by replacing it with a blank college that keeps only its
                // position fields; its majors go with it.
                WishCollegeItem combineItem=new WishCollegeItem();
                combineItem.levelPos=item.levelPos;
                combineItem.index=item.index;
                combineItem.level=item.level;
                combineItem.levelName=item.levelName;

                // Uses the tapped item's own position fields to find the slot, so they must match
                // batchItems.
                batchItems.get(item.levelPos).university.set(item.index,combineItem);

                // The batch that was edited is redrawn, using the tapped item's level.
                items=MultiObject.getSingleBatchData(batchItems,item.level);
                multiAdapter.a(items);
                multiAdapter.notifyDataSetChanged();

                // 保存数据
                if(wishFrom==1||wishFrom==2||wishFrom==7){
                    saveDraftLocally();
                }
            }

            @Override
            public void onCollegeDelete(WishCollegeItem item, int position) {
                selectedLevelPos=item.levelPos;
                selectedCollegePos=item.index;
                Intent intent=new Intent(VolunteerZJPlanActivity.this,VolunteerSelectSchoolActivity.class);
                intent.putExtra("designType",designType);
                // The delete handler launches the same picker as long click, without storing
                // adviceTypeIds.
                intent.putExtra("grade",batchList.get(selectedLevelPos).adviceTypeIds.split(",")[selectedCollegePos]);
                intent.putExtra("levelId",batchItems.get(selectedLevelPos).level);
                intent.putExtra("type",type);
                intent.putParcelableArrayListExtra("collegeIds",selectedCollegeIds);
                startActivityForResult(intent,1000);
            }
        });



        majorAdapter.setItemListener(new WishMajorActionListener() {
            @Override
            public void onMajorClick(WishMajorItem item, int position) {
                AVAnalytics.onEvent(VolunteerZJPlanActivity.this,"volunteerZJPlanMajor");
                if(isVip){
                    selectedLevelPos=item.levelPos;
                    selectedCollegePos=item.collegePos;
                    selectedMajorPos=item.index;
                    Bundle extras=new Bundle();
                    extras.putParcelable("majorItem",item);
                    Intent intent=new Intent(VolunteerZJPlanActivity.this,VolunteerMajorDetailActivity.class);
                    intent.putExtras(extras);
                    intent.putExtra("type",type);
                    intent.putExtra("wishFrom",wishFrom);
                    intent.putExtra("designType",designType);
                    // The college name is read from the slot the major belongs to, found by its
                    // levelPos and collegePos.
                    intent.putExtra("collegeName",batchItems.get(selectedLevelPos).university.get(selectedCollegePos).name);
                    intent.putExtra("levelId",batchItems.get(selectedLevelPos).level);
                    intent.putExtra("posOne",selectedLevelPos);
                    intent.putExtra("posTwo",selectedCollegePos);
                    intent.putExtra("posThree",selectedMajorPos);
                    startActivity(intent);
                }else{
                    Bundle extras=new Bundle();
                    extras.putParcelable("majorItem",item);
                    Intent intent=new Intent(VolunteerZJPlanActivity.this,VolunteerMajorDetailActivity.class);
                    intent.putExtras(extras);
                    intent.putExtra("type",type);
                    intent.putExtra("wishFrom",wishFrom);
                    intent.putExtra("designType",designType);
                    // The non-VIP path needs the first batch to have at least one college, since
                    // its name is read.
                    intent.putExtra("collegeName",batchItems.get(0).university.get(0).name);
                    intent.putExtra("levelId",batchItems.get(0).level);
                    intent.putExtra("posOne",0);
                    intent.putExtra("posTwo",0);
                    intent.putExtra("posThree",0);
                    startActivity(intent);
                }
            }

            @Override
            public void onMajorLongClick(WishMajorItem item, int position) {
                // Picking a major needs canUpdate; otherwise the long press does nothing.
                if (canUpdate){
                    selectedLevelPos=item.levelPos;
                    selectedCollegePos=item.collegePos;
                    selectedMajorPos=item.index;

                    selectedMajors.clear();
                    WishCollegeItem collegeItem=batchItems.get(selectedLevelPos).university.get(selectedCollegePos);
                    List<WishCollegeItem> itemList=batchItems.get(selectedLevelPos).university;
                    // Collects the first major of every filled college in this batch that has the
                    // same universityId as the tapped one, including itself.
                    for(int in=0;in<itemList.size();in++){
                        // Example: two slots holding the same university, each with a first major
                        // filled, add both of those majors.
                        if(itemList.get(in)!=null&&!TextUtils.isEmpty(itemList.get(in).universityId)&&itemList.get(in).major!=null&&itemList.get(in).major.size()>0&&!TextUtils.isEmpty(itemList.get(in).major.get(0).majorId)&&itemList.get(in).universityId.equals(collegeItem.universityId)){
                            selectedMajors.add(itemList.get(in).major.get(0));
                        }
                    }

                    Intent intent=new Intent(VolunteerZJPlanActivity.this,VolunteerSelectMajorActivity.class);
                    intent.putExtra("designType",designType);
                    intent.putParcelableArrayListExtra("majorIds",selectedMajors);
                    intent.putExtra("levelId",batchItems.get(selectedLevelPos).level);
                    intent.putExtra("recommajorIds",majorIds);
                    // The picker is limited to the university in the tapped major's college slot,
                    // which may be null when that slot is empty.
                    intent.putExtra("universityId",batchItems.get(selectedLevelPos).university.get(selectedCollegePos).universityId);
                    intent.putExtra("type",type);
                    startActivityForResult(intent,1002);
                }

            }

            @Override
            public void onMajorEdit(WishMajorItem item, int position) {
                selectedLevelPos=item.levelPos;
                selectedCollegePos=item.collegePos;
                selectedMajorPos=item.index;

                // Clears the major slot by replacing it with a blank that keeps only its position
                // fields.
                WishMajorItem combineItem=new WishMajorItem();
                combineItem.level=item.level;
                combineItem.levelName=item.levelName;
                combineItem.levelPos=item.levelPos;
                combineItem.collegePos=item.collegePos;
                combineItem.index=item.index;

                // The major list of the college at collegePos must already exist, as it does after
                // padding or a college pick.
                batchItems.get(item.levelPos).university.get(item.collegePos).major.set(item.index,combineItem);

                items=MultiObject.getSingleBatchData(batchItems,item.level);
                multiAdapter.a(items);
                multiAdapter.notifyDataSetChanged();

                // 保存数据
                if(wishFrom==1||wishFrom==2||wishFrom==7){
                    saveDraftLocally();
                }

            }

            @Override
            public void onMajorDelete(WishMajorItem item, int position) {
                selectedLevelPos=item.levelPos;
                selectedCollegePos=item.collegePos;
                selectedMajorPos=item.index;

                // Same collection and picker launch as the long press, but without the canUpdate
                // check.
                selectedMajors.clear();
                WishCollegeItem collegeItem=batchItems.get(selectedLevelPos).university.get(selectedCollegePos);
                List<WishCollegeItem> itemList=batchItems.get(selectedLevelPos).university;
                for(int in=0;in<itemList.size();in++){
                    if(itemList.get(in)!=null&&!TextUtils.isEmpty(itemList.get(in).universityId)&&itemList.get(in).major!=null&&itemList.get(in).major.size()>0&&!TextUtils.isEmpty(itemList.get(in).major.get(0).majorId)&&itemList.get(in).universityId.equals(collegeItem.universityId)){
                        selectedMajors.add(itemList.get(in).major.get(0));
                    }
                }

                Intent intent=new Intent(VolunteerZJPlanActivity.this,VolunteerSelectMajorActivity.class);
                intent.putExtra("designType",designType);
                intent.putParcelableArrayListExtra("majorIds",selectedMajors);
                intent.putExtra("levelId",batchItems.get(selectedLevelPos).level);
                intent.putExtra("recommajorIds",majorIds);
                intent.putExtra("universityId",batchItems.get(selectedLevelPos).university.get(selectedCollegePos).universityId);
                intent.putExtra("type",type);
                startActivityForResult(intent,1002);
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(intent!=null){
            // A missing extra sets isVip false without a refetch; when true, the VIP event is
            // posted and permission and recommendations are fetched again.
            isVip=intent.getBooleanExtra("isVIP",false);
            if(isVip){

                EventVIP event=new EventVIP();
                event.isVIP=true;
                // Other screens listening on EventBus2 are told the user is now VIP before this
                // screen refetches its own data.
                EventBus2.getInstance().post(event);

                // Refetching permission then reloads recommendations, which replace batchItems,
                // the snapshot and the draft.
                fetchPermission(7);
            }
        }

    }
}
