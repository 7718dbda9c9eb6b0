/*
 * Lets the user enter an exam total and rank, plus extra per-subject input chosen by the exam mode
 * stored in preferences, and posts the result to a report endpoint. onCreate reads the mode, the
 * enrollment type and any UserScore passed in the intent, then inflates one of three layouts into
 * contentLayout and prefills it. The Jiangsu layout keeps grade picks in SparseBooleanArrays shown
 * through three dropdown lists that share one PopupWindow field, while the Zhejiang layout keeps
 * up to three elective checkboxes in electiveSelection. Save dispatches on the same mode to a
 * submit method that validates input and calls submitReport, and leaving compares the total and
 * rank fields against the values loaded at start.
 */
package com.mivivel.wish.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 成绩
 */
public class CompleteScoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Disabled by the request callback in onBefore and re-enabled in onAfter, so it cannot start a
     * second report while one is pending.
     */
    private TextView saveButton;
    private LinearLayout contentLayout;
    private EditText totalScoreEdit;    // 总分
    private EditText rankEdit;    // 位次
    /**
     * Score passed in the intent under "userScore"; may be null, and is only read while the
     * layouts are being set up.
     */
    private UserScore userScore;
    private LayoutInflater inflater;
    private TextView areaText;
    private TextView subjectText;    // 科目

    /**
     * 1, 2 and 3 pick the art, science and colligate label; in the Jiangsu layout 1 makes history
     * the main subject and any other value makes it physics.
     */
    private int enrollType;
    private String areaName;

    private ScoreTextWatcher scoreWatcher;
    /**
     * Copied from the intent score; both stay 0 when no score was passed, and a total of 0 means
     * there is nothing to prefill.
     */
    private int savedTotal, savedRank;
    /**
     * Baseline that exit compares the fields against; set only when the matching saved value is
     * nonzero, otherwise left at 0.
     */
    private int originalTotal, originalRank;
    /**
     * One popup shared by all three Jiangsu dropdowns; it is set back to null whenever it is
     * dismissed, so null means none is showing.
     */
    private PopupWindow popupWindow;

    /**
     * Read from getAreaId; 49 and 50 pick special layouts and submit paths, any other positive
     * value the plain one, and a value of 0 or below stops setup.
     */
    private int examMode;

    /**
     * 将选中的位置转为对应的成绩等级。
     * 等级代码：15=A+，14=A，13=B+，12=B，11=C，10=D。
     */
    private int toGradeCode(int position) {
        // Inverse of buildGradeSelection; for example position 3 gives 12 (B), and any position
        // outside 1 to 5, including 0, falls to 15.
        switch (position) {
            case 1:
                return 14;
            case 2:
                return 13;
            case 3:
                return 12;
            case 4:
                return 11;
            case 5:
                return 10;
            default:
                return 15;
        }
    }

    /**
     * 将成绩等级转为列表中的选中状态。
     */
    private SparseBooleanArray buildGradeSelection(int grade, int size) {
        // Marks only the slot that toGradeCode would map back to the given code; for example grade
        // 13 with size 6 sets only index 2 true. A code outside 10 to 15 leaves the array empty,
        // with size 0.
        SparseBooleanArray selection = new SparseBooleanArray();
        switch (grade) {
            case 14:
                for (int i = 0; i < size; i++) {
                    selection.put(i, i == 1);
                }
                break;
            case 13:
                for (int i = 0; i < size; i++) {
                    selection.put(i, i == 2);
                }
                break;
            case 12:
                for (int i = 0; i < size; i++) {
                    selection.put(i, i == 3);
                }
                break;
            case 11:
                for (int i = 0; i < size; i++) {
                    selection.put(i, i == 4);
                }
                break;
            case 10:
                for (int i = 0; i < size; i++) {
                    selection.put(i, i == 5);
                }
                break;
            case 15:
                for (int i = 0; i < size; i++) {
                    selection.put(i, i == 0);
                }
                break;
        }
        return selection;
    }

    /**
     * 根据统考类型进行分项输入。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_score);

        inflater = LayoutInflater.from(this);

        ((ImageView) findViewById(R.id.action_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.action_title)).setText(getString(R.string.title_score));
        saveButton = (TextView) findViewById(R.id.action_right_txt);
        saveButton.setText(getString(R.string.button_save));
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);

        areaText = (TextView) findViewById(R.id.area_tv);
        subjectText = (TextView) findViewById(R.id.subject_tv);

        contentLayout = (LinearLayout) findViewById(R.id.score_content);
        TipUtils.showToast(this, "请填入您的分数");

        // If the mode is missing, setup returns here, so totalScoreEdit and rankEdit stay null;
        // save then does nothing and back finishes at once.
        examMode = WishPreferences.getAreaId(this);
        if(examMode <=0){
            TipUtils.showToast(this, "发生错误，请退出该页面重试");
            return;
        }

        enrollType = WishPreferences.getSubjectType(this);

        areaName = WishPreferences.getArea(this);
        // Created before the layout setup because every setup method attaches this one watcher to
        // both fields.
        scoreWatcher = new ScoreTextWatcher();

        //读取传入的成绩
        userScore = getIntent().getParcelableExtra("userScore");
        // Copied before the layout is built because each setup method reads savedTotal and
        // savedRank to prefill.
        if (userScore != null) {
            savedTotal = userScore.total;
            savedRank = userScore.rank;
        }

        if (!TextUtils.isEmpty(areaName)) {
            areaText.setText(areaName);
        }
        // Every branch shows the enrollment label; the switch only chooses which layout and which
        // submit path apply.
        if (examMode > 0) {
            switch (examMode) {
                case 49:
                    showEnrollType();
                    setupJiangsuLayout();
                    break;
                case 50:
                    showEnrollType();
                    setupZhejiangLayout();
                    break;
                default:
                    showEnrollType();
                    setupOtherLayout();
                    break;
            }
        }
    }

    /**
     * 设置界面的文理科状态。
     */
    private void showEnrollType() {
        // A value of 0, or any value other than 1 to 3, leaves the subject label as the layout
        // defines it.
        if (enrollType == 0) {
            return;
        }
        switch (enrollType) {
            case 1:
                subjectText.setText(getString(R.string.enroll_type_art));
                break;
            case 2:
                subjectText.setText(getString(R.string.enroll_type_science));
                break;
            case 3:
                subjectText.setText(getString(R.string.enroll_type_colligate));
                break;
        }
    }

    private CheckedTextView physicsCheck, chemistryCheck, biologyCheck, politicalCheck, historyCheck, geographyCheck, technologyCheck;
    /**
     * Seven slots, one per checkbox: 0 physics, 1 biology, 2 chemistry, 3 political, 4 history, 5
     * geography, 6 technology; choiceSubject keeps it in step with the checkboxes.
     */
    private SparseBooleanArray electiveSelection;

    /**
     * 添加浙江界面。
     */
    private void setupZhejiangLayout() {
        View electiveLayout = inflater.inflate(R.layout.score_zhejiang, null);
        totalScoreEdit = (EditText) electiveLayout.findViewById(R.id.score_total_et);
        rankEdit = (EditText) electiveLayout.findViewById(R.id.score_sort_et);
        physicsCheck = (CheckedTextView) electiveLayout.findViewById(R.id.physics);
        biologyCheck = (CheckedTextView) electiveLayout.findViewById(R.id.biology);
        chemistryCheck = (CheckedTextView) electiveLayout.findViewById(R.id.chemistry);
        politicalCheck = (CheckedTextView) electiveLayout.findViewById(R.id.political);
        historyCheck = (CheckedTextView) electiveLayout.findViewById(R.id.history);
        geographyCheck = (CheckedTextView) electiveLayout.findViewById(R.id.geography);
        technologyCheck = (CheckedTextView) electiveLayout.findViewById(R.id.technology);

        // Clicks on the two fields go to onClick, which closes any open popup.
        totalScoreEdit.setOnClickListener(this);
        rankEdit.setOnClickListener(this);
        physicsCheck.setOnClickListener(this);
        biologyCheck.setOnClickListener(this);
        chemistryCheck.setOnClickListener(this);
        politicalCheck.setOnClickListener(this);
        historyCheck.setOnClickListener(this);
        geographyCheck.setOnClickListener(this);
        technologyCheck.setOnClickListener(this);

        totalScoreEdit.addTextChangedListener(scoreWatcher);
        rankEdit.addTextChangedListener(scoreWatcher);

        //初始化选项
        electiveSelection = new SparseBooleanArray();
        // All seven slots are put explicitly so size() is 7, which the counting loops in
        // submitWithElective and choiceSubject rely on.
        for (int i = 0; i < 7; i++) {
            electiveSelection.put(i, false);
        }

        // Rank and electives are prefilled only inside this branch, so a passed score whose total
        // is 0 prefills nothing.
        if (savedTotal != 0) {
            originalTotal = savedTotal;
            totalScoreEdit.setText(String.valueOf(savedTotal));
            // Moves the caret to the end of the prefilled total.
            totalScoreEdit.setSelection(totalScoreEdit.getText().toString().length());

            if (savedRank != 0) {
                originalRank = savedRank;
                rankEdit.setText(String.valueOf(savedRank));
            }

            //获取选择部分
            String choice = "";
            if (userScore != null) {
                choice = userScore.choice;
            }

            if (!TextUtils.isEmpty(choice)) {
                // Only the first three ids are kept; for example "4,7,5,8" keeps 4, 7 and 5, which
                // check physics, chemistry and history.
                String[] chenked = choice.split(",");
                if (chenked.length > 3) {
                    chenked = new String[]{chenked[0], chenked[1], chenked[2]};
                }
                for (String id : chenked) {
                    // Ids without a case are ignored, and a repeated id sets the same slot again,
                    // so fewer than three boxes may end up checked.
                    switch (Integer.valueOf(id)) {
                        case 4: // 物理
                            electiveSelection.put(0, true);
                            break;
                        case 7: // 化学
                            electiveSelection.put(2, true);
                            break;
                        case 6: // 生物
                            electiveSelection.put(1, true);
                            break;
                        case 9: // 政治
                            electiveSelection.put(3, true);
                            break;
                        case 5: // 历史
                            electiveSelection.put(4, true);
                            break;
                        case 8: // 地理
                            electiveSelection.put(5, true);
                            break;
                        case 10: // 通用技术
                            electiveSelection.put(6, true);
                            break;
                        default:
                            break;
                    }
                }

                // Mirrors the restored slots onto the checkboxes; calling setChecked here does not
                // go through choiceSubject, so the three-item cap is not checked again.
                for (int i = 0; i < electiveSelection.size(); i++) {
                    if (electiveSelection.get(i)) {
                        switch (i) {
                            case 0:
                                physicsCheck.setChecked(true);
                                break;
                            case 1:
                                biologyCheck.setChecked(true);
                                break;
                            case 2:
                                chemistryCheck.setChecked(true);
                                break;
                            case 3:
                                politicalCheck.setChecked(true);
                                break;
                            case 4:
                                historyCheck.setChecked(true);
                                break;
                            case 5:
                                geographyCheck.setChecked(true);
                                break;
                            case 6:
                                technologyCheck.setChecked(true);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        // The layout is inflated with no parent and only attached here, after all of its views are
        // prefilled.
        contentLayout.addView(electiveLayout);
    }

    private TextView mainGradeText, subjectChoiceText, subjectGradeText, typeText;

    // 主课成绩选择列表。
    private View gradePopupView;
    private ListView gradeList;
    private List<String> gradeLabels;
    private CheckedStringAdapter gradeAdapter;
    /**
     * Six slots in gradeLabels order (A+ down to D), with exactly one true once initGradeDropdown
     * has run.
     */
    private SparseBooleanArray mainGradeSelection;

    // 选科科目列表。
    private View subjectPopupView;
    private ListView subjectList;
    private List<String> subjectNames;
    private CheckedStringAdapter subjectAdapter;
    /**
     * Four slots in subjectNames order (biology, chemistry, geography, politics) with exactly one
     * true; biology is selected at the start.
     */
    private SparseBooleanArray subjectSelection;

    // 选科成绩列表。（对选择的科目的成绩选择）
    private View subjectGradePopupView;
    private ListView subjectGradeList;
    // 当前选中的科目。
    private int selectedSubjectIndex;
    // 所有的科目等级选项。
    private android.util.SparseArray<SparseBooleanArray> subjectGradeSelections;
    private CheckedStringAdapter subjectGradeAdapter;

    private void setupJiangsuLayout() {
        // initGradeDropdown must run first because it builds gradeLabels, which
        // initSubjectDropdowns hands to subjectGradeAdapter; in the other order the adapter would
        // get null.
        initGradeDropdown();
        initSubjectDropdowns();
        //江苏界面
        View javaLayout = inflater.inflate(R.layout.score_jiangsu, null);
        mainGradeText = (TextView) javaLayout.findViewById(R.id.tv_js_type_grade);
        subjectChoiceText = (TextView) javaLayout.findViewById(R.id.tv_js_right_type);
        subjectGradeText = (TextView) javaLayout.findViewById(R.id.tv_js_right_type_grade);
        typeText = (TextView) javaLayout.findViewById(R.id.tv_js_type);
        totalScoreEdit = (EditText) javaLayout.findViewById(R.id.score_total_et);
        totalScoreEdit.setOnClickListener(this);
        rankEdit = (EditText) javaLayout.findViewById(R.id.score_sort_et);
        rankEdit.setOnClickListener(this);

        totalScoreEdit.addTextChangedListener(scoreWatcher);
        rankEdit.addTextChangedListener(scoreWatcher);

        // Label for the main subject; 1 shows history and 2 physics, matching how submitReport
        // chooses the history or phy key.
        switch (enrollType) {
            case 1:
                typeText.setText("历史");
                break;
            case 2:
                typeText.setText("物理");
                break;
            default:
                break;
        }

        if (savedTotal != 0) {
            originalTotal = savedTotal;
            totalScoreEdit.setText(String.valueOf(savedTotal));
            totalScoreEdit.setSelection(totalScoreEdit.getText().toString().length());

            if (savedRank != 0) {
                originalRank = savedRank;
                rankEdit.setText(String.valueOf(savedRank));
            }

            // Fallbacks of 15 (A+) used only if no score object is present.
            int history = 15, phy = 15;
            int bio = 15, chem = 15;
            int geo = 15, politics = 15;
            if (userScore != null) {
                history = userScore.history;
                phy = userScore.phy;
                bio = userScore.bio;
                chem = userScore.chem;
                geo = userScore.geo;
                politics = userScore.politics;
            }
            // Prefills the main grade from the history field when enrollType is 1, else from phy;
            // an unknown code gives an empty array, so the D default from initGradeDropdown is
            // kept.
            if (enrollType == 1) {
                if (buildGradeSelection(history, 6).size() > 0) {
                    mainGradeSelection = buildGradeSelection(history, 6);
                }
                gradeAdapter.setCheckedStates(mainGradeSelection);
            }  else {
                if (buildGradeSelection(phy, 6).size() > 0) {
                    mainGradeSelection = buildGradeSelection(phy, 6);
                }
                gradeAdapter.setCheckedStates(mainGradeSelection);
            }
            // Sets the main grade label from whichever slot is true.
            for (int i = 0; i < mainGradeSelection.size(); i++) {
                if (mainGradeSelection.get(i)) {
                    mainGradeText.setText(gradeLabels.get(i));
                }
            }

            // Unlike the main grade, an unknown code here replaces that subject's D default with
            // an empty array, so no label appears for it and submitJiangsu sends 15 for that
            // subject.
            SparseBooleanArray s0 = buildGradeSelection(bio, 6);
            SparseBooleanArray s1 = buildGradeSelection(chem, 6);
            SparseBooleanArray s2 = buildGradeSelection(geo, 6);
            SparseBooleanArray s3 = buildGradeSelection(politics, 6);

            subjectGradeSelections.put(0, s0);
            subjectGradeSelections.put(1, s1);
            subjectGradeSelections.put(2, s2);
            subjectGradeSelections.put(3, s3);

            // The grade dropdown and its label start on biology because the subject dropdown
            // starts at index 0.
            subjectGradeAdapter.setCheckedStates(s0);
            for (int i = 0; i < s0.size(); i++) {
                if (s0.get(i)) {
                    subjectGradeText.setText(gradeLabels.get(i));
                }
            }
        }
        // Dropdown listeners are attached only after the prefill.
        mainGradeText.setOnClickListener(this);
        subjectChoiceText.setOnClickListener(this);
        subjectGradeText.setOnClickListener(this);

        contentLayout.addView(javaLayout);
    }

    /**
     * Builds the shared grade labels and the main grade list, with D (index 5) selected by
     * default.
     */
    private void initGradeDropdown() {
        gradeLabels = new ArrayList<>();
        gradeLabels.add("A+");
        gradeLabels.add("A");
        gradeLabels.add("B+");
        gradeLabels.add("B");
        gradeLabels.add("C");
        gradeLabels.add("D");

        mainGradeSelection = new SparseBooleanArray();
        for (int i = 0; i < 6; i++) {
            mainGradeSelection.put(i, i == 5);
        }
        gradePopupView = inflater.inflate(R.layout.jiang_su_pop_view, null);
        gradeList = (ListView) gradePopupView.findViewById(R.id.lv_pop);
        gradeAdapter = new CheckedStringAdapter(this, gradeLabels, mainGradeSelection);
        gradeList.setAdapter(gradeAdapter);

        gradeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking the grade that is already selected skips the update but still closes
                // the popup.
                if (!mainGradeSelection.get(position)) {
                    for (int i = 0; i < mainGradeSelection.size(); i++) {
                        mainGradeSelection.put(i, i == position);
                    }
                    gradeAdapter.setCheckedStates(mainGradeSelection);
                    mainGradeText.setText(gradeLabels.get(position));
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
    }

    /**
     * Builds the subject list and a per-subject grade list, where each subject starts at D.
     */
    private void initSubjectDropdowns() {
        subjectNames = new ArrayList<>();
        subjectNames.add("生物");
        subjectNames.add("化学");
        subjectNames.add("地理");
        subjectNames.add("政治");

        subjectSelection = new SparseBooleanArray();
        for (int i = 0; i < 4; i++) {
            subjectSelection.put(i, i == 0);
        }

        subjectGradeSelections = new android.util.SparseArray<>();
        for (int i = 0; i < 4; i++) {
            SparseBooleanArray selection = new SparseBooleanArray();
            for (int j = 0; j < 6; j++) {
                selection.put(j, j == 5);
            }
            subjectGradeSelections.put(i, selection);
        }

        subjectPopupView = inflater.inflate(R.layout.jiang_su_pop_view, null);
        subjectList = (ListView) subjectPopupView.findViewById(R.id.lv_pop);
        subjectAdapter = new CheckedStringAdapter(this, subjectNames, subjectSelection);
        subjectList.setAdapter(subjectAdapter);

        subjectGradePopupView = inflater.inflate(R.layout.jiang_su_pop_view, null);
        subjectGradeList = (ListView) subjectGradePopupView.findViewById(R.id.lv_pop);
        // The adapter starts on biology's array; subject clicks swap in another subject's array
        // through setCheckedStates.
        subjectGradeAdapter = new CheckedStringAdapter(this, gradeLabels, subjectGradeSelections.get(0));
        subjectGradeList.setAdapter(subjectGradeAdapter);

        subjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the subject changes, the grade dropdown and label switch to that subject's
                // stored grade; if that subject's array is empty, the label keeps its old text.
                if (!subjectSelection.get(position)) {
                    for (int i = 0; i < subjectSelection.size(); i++) {
                        subjectSelection.put(i, i == position);
                    }
                    subjectAdapter.setCheckedStates(subjectSelection);
                    subjectChoiceText.setText(subjectNames.get(position));

                    selectedSubjectIndex = position;
                    subjectGradeAdapter.setCheckedStates(subjectGradeSelections.get(position));
                    SparseBooleanArray selection = subjectGradeSelections.get(position);
                    for (int i = 0; i < selection.size(); i++) {
                        if (selection.get(i)) {
                            subjectGradeText.setText(gradeLabels.get(i));
                        }
                    }
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });

        subjectGradeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Edits the stored array for the current subject in place, so each subject keeps
                // its own grade across subject switches.
                SparseBooleanArray selection = subjectGradeSelections.get(selectedSubjectIndex);
                if (!selection.get(position)) {
                    // Writes all six slots, which also refills an array that buildGradeSelection
                    // left empty.
                    for (int i = 0; i < 6; i++) {
                        selection.put(i, i == position);
                    }
                    subjectGradeAdapter.setCheckedStates(selection);
                }
                // Refreshes the label even when the clicked grade was already selected.
                for (int i = 0; i < 6; i++) {
                    if (selection.get(i)) {
                        subjectGradeText.setText(gradeLabels.get(i));
                    }
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
    }

    /**
     * Plain layout with only the total and rank fields, prefilled like the other two.
     */
    private void setupOtherLayout() {
        View otherLayout = inflater.inflate(R.layout.score_other, null);
        totalScoreEdit = (EditText) otherLayout.findViewById(R.id.score_total_et);
        totalScoreEdit.setOnClickListener(this);
        rankEdit = (EditText) otherLayout.findViewById(R.id.score_sort_et);
        rankEdit.setOnClickListener(this);

        totalScoreEdit.addTextChangedListener(scoreWatcher);
        rankEdit.addTextChangedListener(scoreWatcher);

        if (savedTotal != 0) {
            originalTotal = savedTotal;
            totalScoreEdit.setText(String.valueOf(savedTotal));
            totalScoreEdit.setSelection(totalScoreEdit.getText().toString().length());

            if (savedRank != 0) {
                originalRank = savedRank;
                rankEdit.setText(String.valueOf(savedRank));
            }
        }
        contentLayout.addView(otherLayout);
    }

    /**
     * Shared by both fields; it only acts after a change, when the whole field is exactly "0" or
     * ".".
     */
    private class ScoreTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String keyText = s.toString();
            int len = s.toString().length();
            // For example, typing "0" as the first character clears it, and so does deleting the
            // "1" from "10"; "05" has length 2 and is left as is. Calling clear() runs this method
            // again on empty text, which matches neither case.
            if (len == 1 && keyText.equals("0")) {
                s.clear();
                TipUtils.showToast(CompleteScoreActivity.this, "不能以0开头");
            } else if (len == 1 && keyText.equals(".")) {
                s.clear();
                TipUtils.showToast(CompleteScoreActivity.this, "不能以.开头");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.action_back:
                exit();
                break;
            case R.id.action_right_txt:// 保存
                // Both fields are null when onCreate stopped early, so save does nothing.
                if (totalScoreEdit == null || rankEdit == null) {
                    return;
                }
                // Uses the same mode switch as onCreate, so the submit method always matches the
                // layout that was inflated.
                switch (examMode) {
                    case 49:
                        submitJiangsu();
                        break;
                    case 50:
                        submitWithElective();
                        break;
                    default:
                        submitTotalOnly();
                        break;
                }
                break;
            // These three ids exist only in the Jiangsu layout; each click toggles its dropdown.
            case R.id.tv_js_type_grade:
                isPopup(gradePopupView, mainGradeText);
                break;
            case R.id.tv_js_right_type:
                isPopup(subjectPopupView, subjectChoiceText);
                break;
            case R.id.tv_js_right_type_grade:
                isPopup(subjectGradePopupView, subjectGradeText);
                break;
            case R.id.score_total_et: {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                // Tapping the total field closes any open popup and makes its cursor visible.
                totalScoreEdit.setCursorVisible(true);
            }
            break;
            case R.id.score_sort_et:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                break;
            // The second argument is the electiveSelection slot, not the checkbox's position on
            // screen.
            case R.id.physics: //浙江切换物理选项
                choiceSubject(physicsCheck, 0);
                break;
            case R.id.chemistry: //浙江切换化学选项
                choiceSubject(chemistryCheck, 2);
                break;
            case R.id.biology: //浙江切换生物
                choiceSubject(biologyCheck, 1);
                break;
            case R.id.political: //浙江切换政治
                choiceSubject(politicalCheck, 3);
                break;
            case R.id.history: // 浙江切换历史
                choiceSubject(historyCheck, 4);
                break;
            case R.id.geography: // 浙江切换地理
                choiceSubject(geographyCheck, 5);
                break;
            case R.id.technology: // 浙江切换通用技术
                choiceSubject(technologyCheck, 6);
                break;
        }
    }

    /**
     * Rank is optional here; submitReport sends 0 when it is blank. A total of "1001" is rejected
     * and "1000" is accepted.
     */
    private void submitTotalOnly() {
        String total = totalScoreEdit.getText().toString().trim();
        String rank = rankEdit.getText().toString().trim();
        if (TextUtils.isEmpty(total)) {
            TipUtils.showToast(this, "请填写总分");
        } else if (!TextUtils.isEmpty(total) && Integer.valueOf(total) > 1000) {
            TipUtils.showToast(this, "不能大于1000");
        } else {
            submitReport(total, rank, null, null, null, null, null, null);
        }
    }

    /**
     * 提交浙江成绩及自选科目。
     */
    private void submitWithElective() {
        // Unlike the other two submit paths, this one requires a rank.
        String rank = rankEdit.getText().toString().trim();
        String total = totalScoreEdit.getText().toString().trim();
        if (TextUtils.isEmpty(total)) {
            TipUtils.showToast(this, "请填写总分");
        } else if (!TextUtils.isEmpty(total) && Integer.valueOf(total) > 1000) {
            TipUtils.showToast(this, "总分不能大于1000");
        } else if (TextUtils.isEmpty(rank)) {
            TipUtils.showToast(this, "请填写位次号");
        } else {
            // With choiceSubject and the prefill both capping picks at three, passing this check
            // means exactly three are selected.
            int num = 0;
            for (int i = 0; i < electiveSelection.size(); i++) {
                if (electiveSelection.get(i)) {
                    num++;
                }
            }
            if (num < 3) {
                TipUtils.showToast(this, "自选科目必须选择3个");
            } else {
                // Builds the ids in slot order; for example physics, chemistry and history (slots
                // 0, 2, 4) give "4,7,5".
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < electiveSelection.size(); i++) {
                    if (electiveSelection.get(i)) {
                        switch (i) {
                            case 0: // 物理
                                builder.append("4").append(",");
                                break;
                            case 1: //生物
                                builder.append("6").append(",");
                                break;
                            case 2: // 化学
                                builder.append("7").append(",");
                                break;
                            case 3:
                                builder.append("9").append(","); // 政治
                                break;
                            case 4: // 历史
                                builder.append("5").append(",");
                                break;
                            case 5: // 地理
                                builder.append("8").append(",");
                                break;
                            case 6: // 通用技术
                                builder.append("10").append(",");
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Drops the trailing comma; the builder is not empty here because at least three
                // slots were appended.
                builder.deleteCharAt(builder.length() - 1);
                submitReport(total, rank, null, null, null, null, null, String.valueOf(builder));
            }
        }
    }

    /**
     * 提交江苏学选考成绩。
     */
    private void submitJiangsu() {
        // Only the total is required on this path; rank may be blank and no upper limit is
        // checked.
        String total = totalScoreEdit.getText().toString().trim();
        if (TextUtils.isEmpty(total)) {
            TipUtils.showToast(this, "请填写总分");
        } else {
            total = totalScoreEdit.getText().toString().trim();
            String rank = rankEdit.getText().toString().trim();

            // mainGradeSelection always holds one true slot, so the value sent comes from
            // toGradeCode.
            int mainGrade = 5;
            for (int i = 0; i < mainGradeSelection.size(); i++) {
                if (mainGradeSelection.get(i)) {
                    mainGrade = toGradeCode(i);
                }
            }
            // Each subject keeps 15 if its stored array is empty, which happens when the prefill
            // met an unknown code.
            int bio = 15;
            for (int i = 0; i < subjectGradeSelections.get(0).size(); i++) {
                if (subjectGradeSelections.get(0).get(i)) {
                    bio = toGradeCode(i);
                }
            }
            int chem = 15;
            for (int i = 0; i < subjectGradeSelections.get(1).size(); i++) {
                if (subjectGradeSelections.get(1).get(i)) {
                    chem = toGradeCode(i);
                }
            }
            int geo = 15;
            for (int i = 0; i < subjectGradeSelections.get(2).size(); i++) {
                if (subjectGradeSelections.get(2).get(i)) {
                    geo = toGradeCode(i);
                }
            }
            int politic = 15;
            for (int i = 0; i < subjectGradeSelections.get(3).size(); i++) {
                if (subjectGradeSelections.get(3).get(i)) {
                    politic = toGradeCode(i);
                }
            }
            // Grades are sent as code strings; choice is null, so no choice key is added.
            submitReport(total, rank, String.valueOf(mainGrade), String.valueOf(bio), String.valueOf(chem),
                    String.valueOf(geo), String.valueOf(politic), null);
        }
    }

    /**
     * 提交成绩；主课等级按文理科记为历史或物理。
     */
    private void submitReport(String total, String rank, String mainGrade, String biology, String chemistry, String geography, String politics, String choice) {
        // Without a stored sn the user is sent to the login screen and this activity closes, so no
        // request is made.
        final String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            // Only non-empty values become parameters, except rank, which is always sent as "0"
            // when blank.
            Map<String, String> params = new HashMap<>();
            if (!TextUtils.isEmpty(total)) {
                params.put("total", total);
            }
            if (!TextUtils.isEmpty(rank)) {
                params.put("rank", rank);
            } else {
                params.put("rank", String.valueOf(0));
            }
            // The main grade goes under history when enrollType is 1 and under phy otherwise, the
            // same rule the Jiangsu prefill reads it back with.
            if (!TextUtils.isEmpty(mainGrade)) {
                if (enrollType == 1) {
                    params.put("history", mainGrade);
                } else {
                    params.put("phy", mainGrade);
                }
            }
            if (!TextUtils.isEmpty(biology)) {
                params.put("bio", biology);
            }
            if (!TextUtils.isEmpty(chemistry)) {
                params.put("chem", chemistry);
            }
            if (!TextUtils.isEmpty(geography)) {
                params.put("geo", geography);
            }
            if (!TextUtils.isEmpty(politics)) {
                params.put("politics", politics);
            }
            if (!TextUtils.isEmpty(choice)) {
                params.put("choice", choice);
            }

            HttpUtils.post()
                    .url("https://api.score.example/api/2.0/biz/report.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn).addHeader("custom-agent", AppInfo.getAppInfoJson()).params(params).build()
                    .execute(new JsonCallback() {
                        // Runs before the request is sent; the button stays disabled until
                        // onAfter.
                        @Override
                        public void onBefore(Request request, int requestId) {
                            saveButton.setEnabled(false);
                            showLoading();
                        }

                        @Override
                        public void onAfter(int requestId) {
                            saveButton.setEnabled(true);
                            hideLoading();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Shows the generic error only when NetworkErrorHandler.handle returns
                            // false.
                            if (!NetworkErrorHandler.handle(CompleteScoreActivity.this, e)) {
                                TipUtils.showToast(CompleteScoreActivity.this, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(ResultInfo response, int id) {
                            handleResult(response, id);
                        }

                        // Success needs status 1 and a non-null result; status 0 shows the server
                        // message, and any other response shows nothing.
                        public void handleResult(ResultInfo info, int id) {
                            if (info != null && info.status == 1 && info.result != null) {
                                PersonMsg msg = new PersonMsg();
                                msg.update = true;
                                // Posts an update message on the event bus so other listeners can
                                // react to the new score.
                                EventBus2.getInstance().post(msg);

                                // Stores the submitted total text, the parameter captured from
                                // submitReport, in preferences.
                                WishPreferences.setUserScore(CompleteScoreActivity.this, total);
                                TipUtils.showToast(CompleteScoreActivity.this, "保存成功");
                                Intent intent = new Intent();
                                intent.putExtra("isSave", true);
                                // Returns result code 1000 with isSave set to true to the starting
                                // activity before closing.
                                setResult(1000, intent);
                                finish();
                            } else if (info != null && info.status == 0) {
                                TipUtils.showToast(CompleteScoreActivity.this, info.msg);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any open popup first so it does not outlive the activity's window.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes through exit so unsaved changes raise the same dialog as the back icon.
        exit();
    }

    private void exit() {
        // Only the total and rank text are compared, so changing grades or electives alone
        // finishes without asking.
        if (totalScoreEdit == null || rankEdit == null) {
            finish();
        } else {
            String totalTxt = totalScoreEdit.getText().toString();
            String rankTxt = rankEdit.getText().toString();
            if (TextUtils.isEmpty(totalTxt)) {
                totalTxt = "0";
            }
            if (TextUtils.isEmpty(rankTxt)) {
                rankTxt = "0";
            }
            // Blank fields count as "0", matching an original of 0; for example, opened with total
            // 620 and no rank, text "620" with a blank rank closes directly.
            if (String.valueOf(originalTotal).equals(totalTxt) && String.valueOf(originalRank).equals(rankTxt)) {
                finish();
            } else {
                CommonDialog.Builder dialogBuilder = new CommonDialog.Builder(this);
                dialogBuilder.setTitle(getString(R.string.dialog_title)).setMessage(getString(R.string.give_up_score));
                // The positive button only closes the dialog, so editing continues; the negative
                // button discards changes and finishes.
                dialogBuilder.setPositiveButton(getString(R.string.continnue_editor), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.setNegativeButton(getString(R.string.give_up_update), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialogBuilder.create().show();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view handles close the open popup and are consumed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Acts as a toggle on the shared popup: if any dropdown is open, a click on a dropdown label
     * only closes it, and a second click is needed to open the new one.
     */
    private void isPopup(View contentView, View targetView) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        } else {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int[] location = new int[2];
            targetView.getLocationInWindow(location);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.showAsDropDown(targetView);
            // Outside touches are allowed to close the popup, and each item click also closes it.
            popupWindow.setOutsideTouchable(true);
        }
    }

    /**
     * Clears focus and calls hideKeyboard so an edit field does not keep the keyboard open while
     * boxes are toggled.
     */
    private void choiceSubject(CheckedTextView textView, int position) {
        View view = getCurrentFocus();
        if (view != null) {
            view.clearFocus();
        }
        hideKeyboard();

        if (textView.isChecked()) {
            textView.setChecked(false);
            electiveSelection.put(position, false);
        } else {
            // Starts at 1 to count the box being added; with three already checked the count
            // reaches 4 and the pick is refused.
            int selectNum = 1;
            for (int i = 0; i < electiveSelection.size(); i++) {
                if (electiveSelection.get(i)) {
                    selectNum++;
                }
            }
            if (selectNum > 3) {
                TipUtils.showToast(CompleteScoreActivity.this, "最多选择3个自选科目");
            } else {
                textView.setChecked(true);
                electiveSelection.put(position, true);
            }
        }
    }

}
