/*
 * Collects a user's exam total score and rank, plus area-specific subject data, and submits them
 * as a form post to a report-fill endpoint. onCreate reads the area id and subject type from
 * WishPreferences and any earlier score from the intent, then inflates one of three layouts into
 * score_content: area 49 adds grade pickers shown in one shared PopupWindow, area 50 adds seven
 * checkable subjects capped at three, and every other area gets only total and rank. The save
 * button runs the matching input method, which validates, encodes the subjects and opens a confirm
 * dialog whose positive button calls submitGaoKaoScore. On success the screen posts a PersonMsg,
 * stores the total, sets result COMPLETE_SCORE_CODE and finishes. Back and the back arrow both go
 * through setConfirmExit, which asks before discarding an edited total or rank.
 */
package com.mivivel.wish.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.adapter.CheckedStringAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.listener.EventBus2;
import com.mivivel.wish.model.PersonMsg;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.UserScore;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.CommonDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class CompleteGaoKaoScoreActivity extends BaseActivity implements View.OnClickListener{
    private EditText mTotalEdt, mSortEdt;
    private TextView mSubmit, mTextView1, mTextView2;
    private LinearLayout mLinearLayout;
    /**
     * mType is the subject type from preferences (hasSubject shows 1, 2 and 3 as three enroll
     * types); mSavedScore and mSavedRanking are the values first loaded into the edit fields,
     * which setConfirmExit compares against to detect unsaved edits.
     */
    private int mType, mAreaId, mSavedScore, mSavedRanking;
    /**
     * A single popup is shared by all three area-49 pickers, so every place that closes one also
     * sets this field back to null.
     */
    private PopupWindow mPopupWindow;
    private CheckedTextView tv_physics,tv_biology,tv_chemistry,tv_political,
            tv_history,tv_geography,tv_technology;
    /**
     * Seven slots, one per optional subject box in area 50, indexed 0 to 6 in the same order
     * onClick passes to setState and inputSelectionScore encodes.
     */
    private SparseBooleanArray optionalState;
    /**
     * One watcher instance is attached to both the total and the rank field in every layout.
     */
    private LeadingCharWatcher mCharWatcher;

    //江苏部分组件
    private TextView mTypeGradeView;    //学科等级
    /**
     * Shows the grade of whichever right-hand subject is selected, not of a fixed subject.
     */
    private TextView mRightTypeView;    //等级科目
    private TextView mRightTypeGradeView;   //等级科的等级
    private View mGradePopView, mRightTypePopView, mRightTypeGradePopView;
    /**
     * mAdapter lists the grades for the type subject, mSubjectAdapter the four right-hand
     * subjects, and mRightTypeGradeAdapter the grades of the selected right-hand subject.
     */
    private CheckedStringAdapter mAdapter, mSubjectAdapter, mRightTypeGradeAdapter;
    private List<String> mGradeStrings, mRightTypeSubject;
    /**
     * One slot per entry of mGradeStrings with exactly one set; initJiangsuLayout may replace this
     * array with one built from the saved level.
     */
    private SparseBooleanArray mGradeCheckedStates;
    /**
     * Single-choice state for the four right-hand subjects; index 0 starts selected, matching
     * mRightSubjectPosition's default of 0.
     */
    private SparseBooleanArray mRightTypeCheckStates;
    private TextView mTypeTxt;

    /**
     * Null when the caller passed no earlier score; the total and rank below then stay 0 and no
     * layout pre-fills.
     */
    private UserScore mUserScore;

    private int mTotalScore, mTotalRank;
    /**
     * Result code sent back together with the isSave extra after a successful save.
     */
    private static final int COMPLETE_SCORE_CODE = 1000;

    /**
     * Keyed by right-hand subject index 0 to 3, each value a six-slot grade selection; the grade
     * popup always edits the entry at mRightSubjectPosition.
     */
    private SparseArray<SparseBooleanArray> mRightSubjectState;
    private int mRightSubjectPosition;

    /**
     * Builds the header, reads area and subject type, then picks the layout; the layout choice in
     * onClick must use the same mAreaId cases (49, 50, default) as this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_gaokao_score);
        findViewById(R.id.action_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.action_title)).setText(getString
                (R.string.title_complete_score_gaokao));
        mSubmit = (TextView) findViewById(R.id.action_right_txt);
        mSubmit.setText(getString(R.string.button_save));
        mSubmit.setVisibility(View.VISIBLE);
        mSubmit.setOnClickListener(this);

        View noEditView = findViewById(R.id.noedit_lay);

        mTextView1 = (TextView) findViewById(R.id.area_tv);
        mTextView2 = (TextView) findViewById(R.id.subject_tv);

        mLinearLayout = (LinearLayout) findViewById(R.id.score_content);

        // With no valid area id the method returns before any layout is added, so mTotalEdt and
        // mSortEdt stay null; onClick then ignores save and setConfirmExit finishes straight away.
        mAreaId = WishPreferences.getAreaId(this);
        if (mAreaId <= 0){
            TipUtils.showToast(this,"发生错误，请退出该页面重试");
            return;
        }

        mType = WishPreferences.getSubjectType(this);

        String areaName = WishPreferences.getArea(this);
        if (!TextUtils.isEmpty(areaName)){
            mTextView1.setText(areaName);
        }

        mCharWatcher = new LeadingCharWatcher();

        //接收传递过来的数据
        Intent intent = getIntent();
        // isEdit decides between the editable form with a visible save button and the noedit_lay
        // view with save hidden.
        boolean isEdit = intent.getBooleanExtra("isEdit", false);
        mUserScore = intent.getParcelableExtra("userScore");
        // The earlier total and rank are copied out here so every init method can test mTotalScore
        // != 0 to decide whether to pre-fill.
        if (mUserScore != null){
            mTotalScore = mUserScore.total;
            mTotalRank = mUserScore.rank;
        }

        if (isEdit) {
            noEditView.setVisibility(View.GONE);
            mSubmit.setVisibility(View.VISIBLE);
        } else {
            mSubmit.setVisibility(View.GONE);
            noEditView.setVisibility(View.VISIBLE);
        }

        if (mAreaId > 0){
            // hasSubject runs before each init method so the subject label is set no matter which
            // layout is used.
            switch (mAreaId) {
                case 49://江苏
                    hasSubject(mType);
                    initJiangsuLayout();
                    break;
                case 50://浙江
                    hasSubject(mType);
                    initZheJiangLayout();
                    break;
                default:
                    hasSubject(mType);
                    initOtherLayout();
                    break;
            }
        }
    }

    /**
     * Sets the subject label for types 1 to 3; type 0 returns early and any other value falls
     * through the switch, so both leave the label as the layout defines it.
     */
    private void hasSubject(int type){
        if (type == 0) {
            return;
        }

        switch (type){
            case 1:
                mTextView2.setText(getString(R.string.enroll_type_art));
                break;
            case 2:
                mTextView2.setText(getString(R.string.enroll_type_science));
                break;
            case 3:
                mTextView2.setText(getString(R.string.enroll_type_colligate));
                break;
        }
    }

    /**
     * Acts as a toggle: when the popup is already open, any anchor tap only closes it and returns,
     * so opening a different picker takes a second tap.
     */
    private void showOptionalPopupWindow(View contentView, View anchor){
        if (mPopupWindow != null && mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
            mPopupWindow = null;
            return;
        }

        // WRAP_CONTENT sizes the popup to its list, and showAsDropDown places it directly below
        // the tapped view.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] position = new int[2];
        anchor.getLocationInWindow(position);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.showAsDropDown(anchor);
        mPopupWindow.setOutsideTouchable(true);
    }

    /**
     * Toggles one area-50 subject box and mirrors it into optionalState at the given position; it
     * clears focus and calls hideKeyboard first so tapping a box pulls the user out of the score
     * fields.
     */
    private void setState(CheckedTextView checkedTextView, int position){
        View currentFocus = this.getCurrentFocus();
        if(currentFocus != null)
            currentFocus.clearFocus();
        hideKeyboard();
        if (checkedTextView.isChecked()){
            checkedTextView.setChecked(false);
            optionalState.put(position, false);
        }else {
            // count starts at 1 to include the box being checked, so with three boxes already set
            // it reaches 4 and the new check is refused; unchecking is never limited.
            int count = 1;
            for (int i = 0; i<optionalState.size(); i++){
                if (optionalState.get(i))
                    count++;
            }
            if (count > 3){

                TipUtils.showToast(this, "最多选择3个自选科目");
                return;
            }else {
                checkedTextView.setChecked(true);
                optionalState.put(position, true);
            }

        }
    }

    /**
     * Empty or null arguments are left out of the form, so the default-area path sends only total
     * and rank and the area-50 path adds only choice.
     */
    private void submitGaoKaoScore(final String total, final String sort, String physics,
        String biology, String chemistry, String geography, String politics, String choice){
        // Without a stored sn the user is sent to LoginActivity and this screen closes, so nothing
        // is posted.
        final String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)){
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        Map<String, String> maps = new HashMap<>();
        if (!TextUtils.isEmpty(total)){
            maps.put("total", total);
        }
        if (!TextUtils.isEmpty(sort)){
            maps.put("rank", sort);
        }
        // The type-subject grade travels in the physics argument and is sent under the history key
        // when mType is 1 and under phy otherwise, matching the label initJiangsuLayout shows.
        if (!TextUtils.isEmpty(physics)){
            if (mType == 1)
                maps.put("history", physics);
            else
                maps.put("phy", physics);
        }
        if (!TextUtils.isEmpty(biology)){
            maps.put("bio", biology);
        }
        if (!TextUtils.isEmpty(chemistry)){
            maps.put("chem", chemistry);
        }
        if (!TextUtils.isEmpty(geography)){
            maps.put("geo", geography);
        }
        if (!TextUtils.isEmpty(politics)){
            maps.put("politics", politics);
        }
        if (!TextUtils.isEmpty(choice)){
            maps.put("choice", choice);
        }

        // Form-encoded post carrying sn and the app info JSON as headers; the callbacks below run
        // for this single request.
        HttpUtils.post()
                .url("https://api.service.example/api/2.0/biz/ncee/report/fill.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .params(maps)
                .build()
                .execute(new JsonCallback() {
                    // Success needs status 1 and a non-null result; status 0 shows the server
                    // message, and any other status or a null resultInfo does nothing visible.
                    public void handleResult(ResultInfo resultInfo, int id) {
                        if (resultInfo != null && resultInfo.status == 1
                                && resultInfo.result != null){
                            // The PersonMsg with update set tells other EventBus2 subscribers that
                            // the profile data changed.
                            PersonMsg msg = new PersonMsg();
                            msg.update = true;
                            EventBus2.getInstance().post(msg);

                            // Only the total is saved locally; the rank and subjects are kept only
                            // on the server.
                            WishPreferences.setGaoKaoScore(CompleteGaoKaoScoreActivity.this,
                                    total);

                            TipUtils.showToast(CompleteGaoKaoScoreActivity.this, "保存成功");
                            Intent intent = new Intent();
                            intent.putExtra("isSave", true);
                            CompleteGaoKaoScoreActivity.this.setResult(COMPLETE_SCORE_CODE, intent);
                            CompleteGaoKaoScoreActivity.this.finish();

                        } else if (resultInfo != null && resultInfo.status == 0){
                            TipUtils.showToast(CompleteGaoKaoScoreActivity.this, resultInfo.msg);
                        }
                    }

                    // The save button stays disabled while the request runs and onAfter re-enables
                    // it, which keeps repeated taps from sending duplicate posts.
                    @Override
                    public void onBefore(Request request, int id) {
                        mSubmit.setEnabled(false);
                        showLoading();
                    }

                    @Override
                    public void onAfter(int id) {
                        mSubmit.setEnabled(true);
                        hideLoading();
                    }

                    // NetworkErrorHandler gets the first chance to report the failure; the generic
                    // other_error toast appears only when it returns false.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handle(CompleteGaoKaoScoreActivity.this, e))
                            TipUtils.showToast(CompleteGaoKaoScoreActivity.this, getString(
                                    R.string.other_error));
                    }

                    // The response object is cast to ResultInfo and passed to handleResult, where
                    // all success and failure branches live.
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResult((ResultInfo) response, id);
                    }
                });
    }

    /**
     * Layout for areas other than 49 and 50: only total and rank, each guarded by
     * LeadingCharWatcher, and both edits dismiss the popup when tapped through onClick.
     */
    private void initOtherLayout(){
        View otherLayout = LayoutInflater.from(this).inflate(R.layout
                .score_other, null);
        mTotalEdt = (EditText) otherLayout.findViewById(R.id.score_total_et);
        mTotalEdt.setOnClickListener(this);
        mSortEdt = (EditText) otherLayout.findViewById(R.id.score_sort_et);
        mSortEdt.setOnClickListener(this);
        mTotalEdt.addTextChangedListener(mCharWatcher);
        mSortEdt.addTextChangedListener(mCharWatcher);
        mSortEdt.setHint("必填");

        // The rank is pre-filled only when a total exists, so a saved rank with a zero total is
        // not shown and mSavedRanking stays 0.
        if (mTotalScore != 0){
            mSavedScore = mTotalScore;
            mTotalEdt.setText(String.valueOf(mTotalScore));
            // Moves the cursor to the end of the pre-filled total so typing appends.
            mTotalEdt.setSelection(mTotalEdt.getText().toString().length());
            if (mTotalRank != 0) {
                mSavedRanking = mTotalRank;
                mSortEdt.setText(String.valueOf(mTotalRank));
            }
        }

        mLinearLayout.addView(otherLayout);
    }

    /**
     * Shows a save confirmation and only submits on the positive button, choosing which arguments
     * to forward by mAreaId.
     */
    private void commitConfirmDialog(final String score, final String sort, final String physics,
       final String biology, final String chemistry, final String geography, final String politics,
       final String choice){
        CommonDialog.Builder dialogBuilder = new CommonDialog.Builder(CompleteGaoKaoScoreActivity.this);
        dialogBuilder.setTitle(this.getString(R.string.dialog_title))
                .setMessage(this.getString(R.string.save_gaokao_score_tip));
        dialogBuilder.setPositiveButton(this.getString(R.string.btn_save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Area 49 forwards the five grade levels and no choice, area 50 only the
                        // choice string, and every other area just total and rank.
                        switch (mAreaId){
                            case 49:
                                submitGaoKaoScore(score, sort, String.valueOf(physics),
                                        String.valueOf(biology), String.valueOf(chemistry),
                                        String.valueOf(geography), String.valueOf(politics), null);
                                break;
                            case 50:
                                submitGaoKaoScore(score, sort, null, null, null, null, null,
                                        String.valueOf(choice));
                                break;
                            default:
                                submitGaoKaoScore(score,sort, null, null, null, null, null, null);
                                break;
                        }
                    }
                });
        dialogBuilder.setNegativeButton(this.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialogBuilder.create().show();
    }

    /**
     * Layout for area 50: seven CheckedTextViews whose taps go through onClick to setState, plus
     * total and rank fields.
     */
    private void initZheJiangLayout(){
        View zheJiangMain = LayoutInflater.from(this).inflate(R.layout
                .score_zhejiang, null);
        tv_physics = (CheckedTextView)zheJiangMain.findViewById(R.id.physics);
        tv_biology = (CheckedTextView)zheJiangMain.findViewById(R.id.biology);
        tv_chemistry = (CheckedTextView)zheJiangMain.findViewById(R.id.chemistry);
        tv_political = (CheckedTextView)zheJiangMain.findViewById(R.id.political);
        tv_history = (CheckedTextView)zheJiangMain.findViewById(R.id.history);
        tv_geography = (CheckedTextView)zheJiangMain.findViewById(R.id.geography);
        tv_technology = (CheckedTextView)zheJiangMain.findViewById(R.id.technology);

        mSortEdt = (EditText) zheJiangMain.findViewById(R.id.score_sort_et);
        mTotalEdt = (EditText) zheJiangMain.findViewById(R.id.score_total_et);
        mTotalEdt.addTextChangedListener(mCharWatcher);
        mSortEdt.addTextChangedListener(mCharWatcher);
        mSortEdt.setHint("必填");
        mTotalEdt.setOnClickListener(this);
        mSortEdt.setOnClickListener(this);

        tv_physics.setOnClickListener(this);
        tv_biology.setOnClickListener(this);
        tv_chemistry.setOnClickListener(this);
        tv_political.setOnClickListener(this);
        tv_history.setOnClickListener(this);
        tv_geography.setOnClickListener(this);
        tv_technology.setOnClickListener(this);

        // All seven slots start false so the count loops in setState and inputSelectionScore see a
        // full, explicit range.
        optionalState = new SparseBooleanArray();
        int count = 7;
        for (int i=0; i<count; i++){
            optionalState.put(i, false);
        }

        if (mTotalScore != 0){

            mSavedScore = mTotalScore;
            mTotalEdt.setText(String.valueOf(mTotalScore));
            mTotalEdt.setSelection(mTotalEdt.getText().toString().length());
            if (mTotalRank != 0) {
                mSavedRanking = mTotalRank;
                mSortEdt.setText(String.valueOf(mTotalRank));
            }

            // choice is a comma-separated list of subject codes; only the first three are
            // restored, matching the three-box cap in setState.
            String choice = "";
            if (mUserScore != null)
                choice = mUserScore.choice;

            if (!TextUtils.isEmpty(choice)){
                String [] string = choice.split(",");
                //当选择的超过3个时，只去前三个现实
                if (string.length > 3){
                    string = new String[]{string[0], string[1], string[2]};
                }
                int length = string.length;
                for (int i = 0; i<length; i++){
                    int statePosition = -1;
                    // Reverse of the encoding in inputSelectionScore, mapping a subject code to a
                    // box position (4 to 0, 6 to 1, 7 to 2, 9 to 3, 5 to 4, 8 to 5, 10 to 6);
                    // unknown codes leave statePosition at -1 and are skipped.
                    switch (Integer.valueOf(string[i])){
                        //物理的index为4
                        case 4:
                            statePosition = 0;
                            break;
                        case 6:
                            statePosition = 1;
                            break;
                        case 7:
                            statePosition = 2;
                            break;
                        case 9:
                            statePosition = 3;
                            break;
                        case 5:
                            statePosition = 4;
                            break;
                        case 8:
                            statePosition = 5;
                            break;
                        case 10:
                            statePosition = 6;
                            break;
                    }
                    if (statePosition != -1){
                        optionalState.put(statePosition, true);
                    }
                }

                // Second pass turns the restored positions into checked boxes; for example choice
                // 4,7,10 sets positions 0, 2 and 6 and checks physics, chemistry and technology.
                for (int i =0; i<optionalState.size(); i++){
                    if (optionalState.get(i)){
                        switch (i){
                            case 0:
                                tv_physics.setChecked(true);
                                break;
                            case 1:
                                tv_biology.setChecked(true);
                                break;
                            case 2:
                                tv_chemistry.setChecked(true);
                                break;
                            case 3:
                                tv_political.setChecked(true);
                                break;
                            case 4:
                                tv_history.setChecked(true);
                                break;
                            case 5:
                                tv_geography.setChecked(true);
                                break;
                            case 6:
                                tv_technology.setChecked(true);
                                break;
                        }
                    }
                }

            }
        }
        mLinearLayout.addView(zheJiangMain);
    }

    /**
     * Layout for area 49; initJiangsuPopView must run first because it creates mAdapter,
     * mRightTypeGradeAdapter, mGradeStrings and mRightSubjectState, all of which this method uses.
     */
    private void initJiangsuLayout(){
        initJiangsuPopView();
        View jiangSuMain = LayoutInflater.from(this).inflate(R.layout
                .score_jiangsu, null);

        mTypeGradeView = (TextView)jiangSuMain.findViewById(R.id.tv_js_type_grade);
        mRightTypeView = (TextView)jiangSuMain.findViewById(R.id.tv_js_right_type);
        mRightTypeGradeView = (TextView) jiangSuMain.findViewById(R.id.tv_js_right_type_grade);
        mTypeTxt = (TextView)jiangSuMain.findViewById(R.id.tv_js_type);
        mTotalEdt = (EditText) jiangSuMain.findViewById(R.id.score_total_et);
        mTotalEdt.setOnClickListener(this);
        mSortEdt = (EditText) jiangSuMain.findViewById(R.id.score_sort_et);
        mSortEdt.setOnClickListener(this);
        mTotalEdt.addTextChangedListener(mCharWatcher);
        mSortEdt.addTextChangedListener(mCharWatcher);
        mSortEdt.setHint("必填");
        //根据类型显示学科类型
        switch (mType){
            // Types 1 and 2 label the type subject; any other type leaves the label as the layout
            // defines it.
            case 1:
                mTypeTxt.setText("历史");
                break;
            case 2:
                mTypeTxt.setText("物理");
                break;
        }

        if (mTotalScore != 0){
            mSavedScore = mTotalScore;
            mTotalEdt.setText(String.valueOf(mTotalScore));
            mTotalEdt.setSelection(mTotalEdt.getText().toString().length());
            if (mTotalRank != 0) {
                mSavedRanking = mTotalRank;
                mSortEdt.setText(String.valueOf(mTotalRank));
            }

            // The defaults of 15 are the level indexToLeve gives index 0 (A+); they are replaced
            // by the saved levels whenever mUserScore exists.
            int history = 15, physics = 15, biology = 15, chemistry = 15, geography = 15, politics =
                    15;
            if (mUserScore != null){
                history = mUserScore.history;
                physics = mUserScore.phy;
                biology = mUserScore.bio;
                chemistry = mUserScore.chem;
                geography = mUserScore.geo;
                politics = mUserScore.politics;
            }

            SparseBooleanArray sparseBooleanArray1;
            // The saved history or physics level becomes the type-subject selection; for example
            // level 13 checks index 2, so B+ is shown.
            if (mType == 1){
                sparseBooleanArray1 = buildLevelSelection(history, 6);
                mGradeCheckedStates = sparseBooleanArray1;
                // The field is reassigned as well as the adapter, because the grade popup's click
                // listener reads mGradeCheckedStates and must see this new array.
                mAdapter.setCheckedStates(mGradeCheckedStates);
            } else {
                sparseBooleanArray1 = buildLevelSelection(physics, 6);
                mGradeCheckedStates = sparseBooleanArray1;
                mAdapter.setCheckedStates(mGradeCheckedStates);
            }

            // If the saved level is outside 10 to 15 the array is empty, nothing matches and the
            // label keeps its layout text.
            for (int i = 0; i< sparseBooleanArray1.size(); i++){
                if (sparseBooleanArray1.get(i)){
                    mTypeGradeView.setText(mGradeStrings.get(i));
                }
            }

            SparseBooleanArray sparseBooleanArray2 = buildLevelSelection(biology, 6);
            SparseBooleanArray sparseBooleanArray3 = buildLevelSelection(chemistry, 6);
            SparseBooleanArray sparseBooleanArray4 = buildLevelSelection(geography, 6);
            SparseBooleanArray sparseBooleanArray5 = buildLevelSelection(politics, 6);

            // Replaces the default D selections for each right-hand subject with the saved ones,
            // keyed in the same order as mRightTypeSubject.
            mRightSubjectState.put(0, sparseBooleanArray2);
            mRightSubjectState.put(1,sparseBooleanArray3);
            mRightSubjectState.put(2, sparseBooleanArray4);
            mRightSubjectState.put(3, sparseBooleanArray5);

            // Biology's array is shown because the subject picker starts on index 0.
            mRightTypeGradeAdapter.setCheckedStates(sparseBooleanArray2);

            for (int i =0; i< sparseBooleanArray2.size(); i++){
                if (sparseBooleanArray2.get(i)){
                    mRightTypeGradeView.setText(mGradeStrings.get(i));
                }
            }
        }

        mTypeGradeView.setOnClickListener(this);
        mRightTypeView.setOnClickListener(this);
        mRightTypeGradeView.setOnClickListener(this);
        mLinearLayout.addView(jiangSuMain);
    }

    /** 江苏的popupWindow以及上面三个View进行初始化 */
    private void initJiangsuPopView(){

        // Grade labels run from best to worst, so index 0 is A+ and index 5 is D; indexToLeve and
        // buildLevelSelection both rely on this order.
        String [] grades = new String[]{"A+", "A", "B+", "B", "C", "D"};
        mGradeStrings = new ArrayList<>();
        mGradeStrings.addAll(Arrays.asList(grades));
        mGradeCheckedStates = new SparseBooleanArray();
        for (int i = 0; i<6; i++){
            // Until a saved score replaces it, the type-subject grade defaults to index 5, D.
            mGradeCheckedStates.put(i, i == 5 ? true:false);
        }

        // Each of the three pickers inflates its own copy of jiang_su_pop_view so it has a
        // separate ListView and adapter.
        mGradePopView = LayoutInflater.from(this).inflate(R.layout.jiang_su_pop_view, null);
        ListView listView = (ListView) mGradePopView.findViewById(R.id.lv_pop);
        mAdapter = new CheckedStringAdapter(CompleteGaoKaoScoreActivity.this, mGradeStrings, mGradeCheckedStates);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the grade already selected only closes the popup; otherwise the
                // selection is rewritten so exactly one slot is true.
                if (!mGradeCheckedStates.get(position)){
                    for (int i = 0; i<mGradeStrings.size(); i++){
                        mGradeCheckedStates.put(i, i == position);
                    }
                    mAdapter.setCheckedStates(mGradeCheckedStates);
                    mTypeGradeView.setText(mGradeStrings.get(position));
                }

                if (mPopupWindow != null && mPopupWindow.isShowing()){
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
            }
        });

        // Index order here is the key order of mRightSubjectState and of the four arrays read in
        // inputJsScore.
        String [] rightTypeSubject = new String[]{"生物", "化学", "地理", "政治"};
        mRightTypeSubject = new ArrayList<>();
        mRightTypeSubject.addAll(Arrays.asList(rightTypeSubject));
        mRightTypeCheckStates = new SparseBooleanArray();
        for (int i = 0; i<4; i++){
            mRightTypeCheckStates.put(i, i == 0);
        }

        //记录右侧科目等级选项
        mRightSubjectState = new SparseArray<>();
        // Each right-hand subject gets its own six-slot selection, defaulting to D at index 5, so
        // switching subjects keeps the grade chosen for each.
        for (int i = 0; i<4; i++){
            SparseBooleanArray booleanArray = new SparseBooleanArray();
            for (int j = 0; j<6; j++){
                booleanArray.put(j, j == 5);
            }
            mRightSubjectState.put(i, booleanArray);
        }

        mRightTypePopView = LayoutInflater.from(this).inflate(R.layout.jiang_su_pop_view, null);
        ListView listViewSubject = (ListView)mRightTypePopView.findViewById(R.id.lv_pop);
        mSubjectAdapter = new CheckedStringAdapter(CompleteGaoKaoScoreActivity.this,
                mRightTypeSubject, mRightTypeCheckStates);
        listViewSubject.setAdapter(mSubjectAdapter);

        mRightTypeGradePopView = LayoutInflater.from(this).inflate(R.layout.jiang_su_pop_view,
                null);
        ListView listViewRightTypeGrade = (ListView)mRightTypeGradePopView.findViewById(R.id.lv_pop);
        // The grade adapter starts on subject 0's array; the subject listener later swaps in the
        // array of whichever subject is picked.
        mRightTypeGradeAdapter = new CheckedStringAdapter(CompleteGaoKaoScoreActivity.this,
                mGradeStrings, mRightSubjectState.get(0));
        listViewRightTypeGrade.setAdapter(mRightTypeGradeAdapter);

        listViewSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a new subject moves mRightSubjectPosition, points the grade adapter at
                // that subject's array and copies its checked grade into mRightTypeGradeView.
                if (!mRightTypeCheckStates.get(position)){
                    for (int i = 0; i<mRightTypeCheckStates.size(); i++){
                        mRightTypeCheckStates.put(i, i == position);
                    }
                    mSubjectAdapter.setCheckedStates(mRightTypeCheckStates);
                    mRightTypeView.setText(mRightTypeSubject.get(position));
                    mRightSubjectPosition = position;
                    mRightTypeGradeAdapter.setCheckedStates(mRightSubjectState.get(position));
                    SparseBooleanArray booleanArray = mRightSubjectState.get(position);
                    for (int i = 0; i <booleanArray.size(); i++){
                        Boolean aBoolean = booleanArray.get(i);
                        if (aBoolean)
                            mRightTypeGradeView.setText(mGradeStrings.get(i));
                    }
                }

                if (mPopupWindow != null && mPopupWindow.isShowing()){
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
            }
        });

        listViewRightTypeGrade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Edits the selected subject's array in place, so the choice stays stored in
                // mRightSubjectState without a separate put.
                SparseBooleanArray booleanArray = mRightSubjectState.get(mRightSubjectPosition);
                if (!booleanArray.get(position)){
                    for (int i = 0; i<6; i++){
                        booleanArray.put(i, i == position);
                    }
                    mRightTypeGradeAdapter.setCheckedStates(booleanArray);
                }

                // Refreshes the label every time, including when the tapped grade was already
                // selected.
                for (int i =0; i<6; i++){
                    if (booleanArray.get(i))
                        mRightTypeGradeView.setText(mGradeStrings.get(i));
                }

                if (mPopupWindow != null && mPopupWindow.isShowing()){
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
            }
        });
    }

    /**
     * Clears the field when its whole content is exactly "." or "0", so a leading 0 or dot typed
     * into an empty field is removed; "10" or "0.5" are left alone because the full text is
     * compared.
     */
    private class LeadingCharWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().equals(".")){
                // Clearing fires afterTextChanged again with empty text, which matches neither
                // case, so the watcher does not loop.
                s.clear();
                TipUtils.showToast(CompleteGaoKaoScoreActivity.this, "不能以.开头");
            } else if (s.toString().equals("0")){
                s.clear();
                TipUtils.showToast(CompleteGaoKaoScoreActivity.this, "不能以0开头");
            }
        }
    }

    /** 只填写总分 */
    private void inputScore(){
        // Default-area save: requires a total no greater than 1000 and a rank before confirming;
        // for example "1000" passes and "1001" is refused.
        String score = mTotalEdt.getText().toString().trim();
        String sort = mSortEdt.getText().toString().trim();
        if (TextUtils.isEmpty(score)) {
            TipUtils.showToast(this, "请填写总分");
            return;
        }

        if (!TextUtils.isEmpty(score)) {
            if (Integer.valueOf(score) > 1000) {
                TipUtils.showToast(this, "总分不能大于1000");
                return;
            }
        }

        if (TextUtils.isEmpty(sort)) {
            TipUtils.showToast(this, "请填写排名");
            return;
        }
        commitConfirmDialog(score, sort, null, null, null, null, null, null);
        return;
    }

    /** 自选科目 */
    private void inputSelectionScore(){
        // Area-50 save: same total and rank checks as inputScore, then exactly three optional
        // subjects are required.
        String score = mTotalEdt.getText().toString().trim();
        String sort = mSortEdt.getText().toString().trim();
        if (TextUtils.isEmpty(score)) {
            TipUtils.showToast(this, "请填写总分");
            return;
        }

        if (!TextUtils.isEmpty(score)) {
            if (Integer.valueOf(score) > 1000) {
                TipUtils.showToast(this, "总分不能大于1000");
                return;
            }
        }

        if (TextUtils.isEmpty(sort)) {
            TipUtils.showToast(this, "请填写位次号");
            return;
        }

        // setState already allows at most three checks, so passing the count < 3 test means
        // exactly three are selected.
        int count=0;
        for (int i =0; i<optionalState.size(); i++){
            if (optionalState.get(i)){
                count++;
            }
        }
        if (count < 3){
            TipUtils.showToast(this, "自选科目必须选择3个");
            return;
        }

        // Encodes checked positions in index order as subject codes, the reverse of the mapping in
        // initZheJiangLayout; positions 0, 2 and 6 give "4,7,10,", and the trailing comma is
        // deleted before submitting, which is safe because three subjects are always present here.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i<optionalState.size(); i++){
            if (optionalState.get(i)){
                switch (i){
                    case 0:
                        builder.append("4").append(",");
                        break;
                    case 1:
                        builder.append("6").append(",");
                        break;
                    case 2:
                        builder.append("7").append(",");
                        break;
                    case 3:
                        builder.append("9").append(",");
                        break;
                    case 4:
                        builder.append("5").append(",");
                        break;
                    case 5:
                        builder.append("8").append(",");
                        break;
                    case 6:
                        builder.append("10").append(",");
                        break;
                }
            }
        }

        //去除字符串最后一个,号
        builder.deleteCharAt(builder.length()-1);
        commitConfirmDialog(score, sort, null, null, null, null, null, String.valueOf(builder));
        return;
    }

    /**
     * Converts a grade index to its level, 0 to 15 down to 5 to 10, so A+ is 15 and D is 10;
     * indexes outside 0 to 5 fall back to 15.
     */
    private int indexToLeve(int index){
        int level = 15;
        switch (index) {
            case 0:
                level = 15;
                break;
            case 1:
                level = 14;
                break;
            case 2:
                level = 13;
                break;
            case 3:
                level = 12;
                break;
            case 4:
                level = 11;
                break;
            case 5:
                level = 10;
                break;
        }

        return level;
    }

    /**
     * Inverse of indexToLeve: builds a count-slot selection with the one index for that level set;
     * for example level 12 sets only index 3 (B), and a level outside 10 to 15 returns an empty
     * array.
     */
    private SparseBooleanArray buildLevelSelection(int level, int count) {
        SparseBooleanArray state = new SparseBooleanArray();
        switch (level) {
            case 10:
                for (int i = 0; i < count; ++i) {
                    state.put(i, i == 5);
                }
                break;
            case 11:
                for (int i = 0; i < count; ++i) {
                    state.put(i, i == 4);
                }
                break;
            case 12:
                for (int i = 0; i < count; ++i) {
                    state.put(i, i == 3);
                }
                break;
            case 13:
                for (int i = 0; i < count; ++i) {
                    state.put(i, i == 2);
                }
                break;
            case 14:
                for (int i = 0; i < count; ++i) {
                    state.put(i, i == 1);
                }
                break;
            case 15:
                for (int i = 0; i < count; ++i) {
                    state.put(i, i == 0);
                }
                break;
        }

        return state;
    }
    /** 江苏 */
    private void inputJsScore(){
        // Area-49 save: validates total and rank as the other paths do, then converts each stored
        // grade selection to its level.
        String score = mTotalEdt.getText().toString().trim();
        String sort = mSortEdt.getText().toString().trim();
        if (TextUtils.isEmpty(score)) {
            TipUtils.showToast(this, "请填写总分");
            return;
        }

        if (!TextUtils.isEmpty(score)) {
            if (Integer.valueOf(score) > 1000) {
                TipUtils.showToast(this, "不能大于1000");
                return;
            }
        }

        if (TextUtils.isEmpty(sort)) {
            TipUtils.showToast(this, "请填写排名");
            return;
        }

        //等级
        int historyOrPhysical = 15;
        // If no slot is checked the level stays 15; with one checked, for example index 1 (A), it
        // becomes 14.
        for (int i = 0; i<mGradeCheckedStates.size(); i++){
            if (mGradeCheckedStates.get(i)){
                historyOrPhysical = indexToLeve(i);
            }
        }

        //生物
        int biology = 15;
        // Right-hand arrays are read by key 0 to 3 in mRightTypeSubject order: biology, chemistry,
        // geography, politics.
        SparseBooleanArray array0 = mRightSubjectState.get(0);
        for (int i = 0; i<array0.size(); i++){
            if (array0.get(i)){
                biology = indexToLeve(i);
            }
        }

        //化学
        int chemistry = 15;
        SparseBooleanArray array1 = mRightSubjectState.get(1);
        for (int i = 0; i<array1.size(); i++){
            if (array1.get(i)){
                chemistry = indexToLeve(i);
            }
        }

        //地理
        int geography = 15;
        SparseBooleanArray array2 = mRightSubjectState.get(2);
        for (int i = 0; i<array2.size(); i++){
            if (array2.get(i)){
                geography = indexToLeve(i);
            }
        }

        //政治
        int politics = 15;
        SparseBooleanArray array3 = mRightSubjectState.get(3);
        for (int i = 0; i<array3.size(); i++){
            if (array3.get(i)){
                politics = indexToLeve(i);
            }
        }

        // The five levels become strings so commitConfirmDialog can pass them to submitGaoKaoScore
        // as form values.
        commitConfirmDialog(score, sort, String.valueOf(historyOrPhysical), String.valueOf(biology),
                String.valueOf(chemistry), String.valueOf(geography), String.valueOf(politics), null);
    }

    /**
     * With no score fields, meaning the area id was invalid, the screen closes at once.
     */
    private void setConfirmExit(){
        if (mTotalEdt == null || mSortEdt == null){
            finish();
            return;
        }

        String score = mTotalEdt.getText().toString();
        String sort = mSortEdt.getText().toString();
        // Blank fields count as "0" so an empty form matches saved values of 0; for example with
        // no earlier score and both fields blank, "0" equals "0" and the screen closes with no
        // prompt.
        if (TextUtils.isEmpty(score)){
            score = "0";
        }
        if (TextUtils.isEmpty(sort)){
            sort = "0";
        }

        // Only total and rank are compared, so changed subject selections alone do not trigger the
        // discard prompt.
        if (String.valueOf(mSavedScore).equals(score) && String.valueOf(mSavedRanking).equals(sort)){
            finish();
            return;
        }

        CommonDialog.Builder dialogBuilder = new CommonDialog.Builder(CompleteGaoKaoScoreActivity.this);
        dialogBuilder.setTitle(this.getString(R.string.dialog_title))
                .setMessage(this.getString(R.string.give_up_score));
        // The positive button keeps the user on the form; only the negative button discards and
        // finishes.
        dialogBuilder.setPositiveButton(this.getString(R.string.continnue_editor), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialogBuilder.setNegativeButton(this.getString(R.string.give_up_update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        dialogBuilder.create().show();

    }

    /**
     * Routes the system back key through the same unsaved-change check as the header back arrow.
     */
    @Override
    public void onBackPressed() {
        setConfirmExit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.action_back:
                setConfirmExit();
                break;
            case R.id.action_right_txt:
                // Save is ignored when no layout was built, which happens when onCreate stopped on
                // an invalid area id.
                if (mTotalEdt == null || mSortEdt == null){
                    return;
                }
                //保存数据
                switch (mAreaId){
                    case 49:
                        inputJsScore();
                        break;
                    case 50:
                        inputSelectionScore();
                        break;
                    default:
                        inputScore();
                        break;
                }

                break;
            // These three anchors exist only in the area-49 layout; each opens its own list in the
            // shared popup.
            case R.id.tv_js_type_grade:
                showOptionalPopupWindow(mGradePopView, mTypeGradeView);
                break;
            case R.id.tv_js_right_type:
                showOptionalPopupWindow(mRightTypePopView, mRightTypeView);
                break;
            case R.id.tv_js_right_type_grade:
                showOptionalPopupWindow(mRightTypeGradePopView, mRightTypeGradeView);
                break;
            // Tapping a score field closes any open picker first so the popup does not cover the
            // keyboard input.
            case R.id.score_total_et:
                if (mPopupWindow != null && mPopupWindow.isShowing()){
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
                mTotalEdt.setCursorVisible(true);
                break;
            case R.id.score_sort_et:
                if (mPopupWindow != null && mPopupWindow.isShowing()){
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
                break;
            // Positions 0 to 6 here must match the switch in initZheJiangLayout and the encoding
            // in inputSelectionScore.
            case R.id.physics:
                setState(tv_physics, 0);
                break;
            case R.id.biology:
                setState(tv_biology, 1);
                break;
            case R.id.chemistry:
                setState(tv_chemistry, 2);
                break;
            case R.id.political:
                setState(tv_political, 3);
                break;
            case R.id.history:
                setState(tv_history, 4);
                break;
            case R.id.geography:
                setState(tv_geography, 5);
                break;
            case R.id.technology:
                setState(tv_technology, 6);
                break;
        }
    }

    /**
     * Closes any open popup before the activity is torn down so its window is not left showing.
     */
    @Override
    protected void onDestroy() {
        if (mPopupWindow != null && mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

        super.onDestroy();
    }

    /**
     * A touch that reaches the activity while a picker is open only closes the picker and is
     * consumed; otherwise normal handling continues.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPopupWindow != null && mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
            mPopupWindow = null;
            return true;
        }
        return super.onTouchEvent(event);
    }
}
