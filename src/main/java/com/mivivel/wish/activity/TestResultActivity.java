/*
 * Shows the user's test report: a hexagon of six type scores, the top three type letters, and
 * expandable groups of recommended majors. onCreate builds the list with a header view holding the
 * hexagon and result text, then loadReport posts to the report endpoint with the stored sn. The
 * callback records each type's majors and score ratio in majorsByType and typeScores, orders the
 * types with CommonUtils.sortMapByValue, fills groupedMajors in that order and sets the top three
 * letters. buildMajorGroups then turns the first three lists into adapter groups. With no sn, no
 * report or a status of 0, an empty-state layout and an even hexagon are shown instead.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.MajorHotAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.MajorHotInfo;
import com.mivivel.wish.model.MajorHotItem;
import com.mivivel.wish.model.ReportInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.ScoresBean;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.SixBorderView;
import com.mivivel.wish.view.XExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 评测结果
 */

public class TestResultActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnGroupExpandListener {
    private ImageView backView;
    private TextView titleView;
    private SixBorderView sixBorderView;
    private TextView typeExplainView, resultView;
    private XExpandableListView majorList;
    private MajorHotAdapter adapter;
    /**
     * Group rows handed to the adapter; it stays null until buildMajorGroups runs, and
     * onGroupExpand reads its size to know how many groups to collapse.
     */
    private List<MajorHotItem> majorItems;
    private RelativeLayout adviceNoLayout;
    private TextView goTestView;

    private int eScore, cScore, rScore, iScore, aScore, sScore; // E、C、R、I、A、S得分
    private int eMaxScore, cMaxScore, rMaxScore, iMaxScore, aMaxScore, sMaxScore; // E、C、R、I、A、S最高得分
    private String firstType, secondType, thirdType; // 按分数排名的前三项
    private List<List<MajorHotItem>> groupedMajors; // 根据评测分数生成的分组专业数据，按照firstType、secondType、thirdType的排序生成
    /**
     * Filled together with typeScores by recordTypeScore, so the two maps always hold the same
     * keys.
     */
    private Map<String,List<MajorHotItem>> majorsByType; // 按评测类型的专业列表
    private Map<String,Float> typeScores; // 按评测类型的得分比率

    /**
     * Handles taps from the back button and the two header views that register this activity as
     * their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.type_explain:
                // 进入类型说明页
                Intent intent = new Intent(this, TestTypeExplainActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_go_test:
                // 去测试
                Intent goTest = new Intent(this, TestCardEnterActivity.class);
                startActivity(goTest);
                // Finishing here removes this report from the back stack, while the type
                // explanation branch above keeps it open underneath.
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_result);

        backView = (ImageView) findViewById(R.id.action_back);
        backView.setOnClickListener(TestResultActivity.this);
        titleView = (TextView) findViewById(R.id.action_title);
        titleView.setText(R.string.test_report);

        majorList = (XExpandableListView) findViewById(R.id.major_list);
        // The header is inflated with no parent, and its hexagon, result text, type-explain link
        // and empty-state views are looked up on it rather than on the activity layout.
        View headView = LayoutInflater.from(this).inflate(R.layout.header_test_result, null);
        sixBorderView = (SixBorderView) headView.findViewById(R.id.six_view);
        typeExplainView = (TextView) headView.findViewById(R.id.type_explain);
        resultView = (TextView) headView.findViewById(R.id.test_result);
        typeExplainView.setOnClickListener(this);
        adviceNoLayout = (RelativeLayout) headView.findViewById(R.id.rl_advice_no);
        goTestView = (TextView) headView.findViewById(R.id.tv_go_test);
        goTestView.setOnClickListener(this);
        // The header is added before setAdapter, an order that older ListView versions require.
        majorList.addHeaderView(headView);

        adapter = new MajorHotAdapter(this);
        majorList.setAdapter(adapter);
        // Expanding one group collapses the others, see onGroupExpand.
        majorList.setOnGroupExpandListener(this);
        majorList.setPullRefreshEnable(false); // 禁用上下拉动
        majorList.setPullLoadEnable(false);

        // 子列表点击事件
        majorList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The item is read from the adapter's groups using the group and child positions
                // the list reports.
                MajorHotItem item = adapter.getChildItem(groupPosition,childPosition);

                Intent intent = new Intent(TestResultActivity.this, MajorDetailActivity.class);
                // The detail screen receives the major's id, name and code as extras under these
                // keys.
                intent.putExtra("majorId", item.id);
                intent.putExtra("majorName", item.name);
                intent.putExtra("majorCode", item.code);
                startActivity(intent);
                // Returning true marks the click as handled.
                return true;
            }
        });

        // 初始化
        groupedMajors = new ArrayList<>();
        majorsByType = new HashMap<>();
        typeScores = new HashMap<>();
        firstType = "";
        secondType = "";
        thirdType = "";

        loadReport();
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        for (int index = 0; index < majorItems.size(); index++) {
            if (index != groupPosition)
                majorList.collapseGroup(index); // 收起其它子列表
        }
    }

    // 根据类型添加专业对象
    private void buildMajorGroups() {
        // Builds up to three groups in score order, one for each list in groupedMajors, with
        // index i matching the i-th ranked type.
        majorItems = new ArrayList<>();

        MajorHotItem hotItem;
        // Each check guards one rank, so with only two ranked types just two groups are built;
        // lists past the third in groupedMajors are never shown.
        if (groupedMajors.size() > 0) {
            hotItem = new MajorHotItem();
            // The group title is the type letter followed by the shared major suffix string, for
            // example "A" plus that string.
            hotItem.name = firstType + getString(R.string.esc_marjor);
            hotItem.subList = groupedMajors.get(0);
            majorItems.add(hotItem);
        }

        if (groupedMajors.size() > 1) {
            hotItem = new MajorHotItem();
            hotItem.name = secondType + getString(R.string.esc_marjor);
            hotItem.subList = groupedMajors.get(1);
            majorItems.add(hotItem);
        }

        if (groupedMajors.size() > 2) {
            hotItem = new MajorHotItem();
            hotItem.name = thirdType + getString(R.string.esc_marjor);
            hotItem.subList = groupedMajors.get(2);
            majorItems.add(hotItem);
        }

        // Hands the new groups to the adapter for display.
        adapter.setGroups(majorItems); // 设置分组
    }

    // 记录对应评测类型的专业列表和得分比率
    private void recordTypeScore(String testType, List<MajorHotItem> majors, List<ScoresBean> scores){
        for (int index1 = 0; index1 < scores.size(); index1++){
            if (testType.equals(scores.get(index1).type)){
                majorsByType.put(testType,majors);
                typeScores.put(testType,scores.get(index1).score / (float)scores.get(index1).maxScore);
                break;
            }
        }
    }

    // 加载评测报告
    private void loadReport() {
        // An empty sn sends the user to login and closes this screen without any request.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // The sn and the app info JSON travel as headers on the POST.
            HttpUtils.post().
                    url("https://api.service.example/api/2.0/exam/report.json")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // NetworkErrorHandler gets the first chance at the error; only when it
                            // returns false is the generic message shown.
                            if (!NetworkErrorHandler.handle(TestResultActivity.this, e)) { // 未处理的错误统一提示
                                TipUtils.showToast(TestResultActivity.this, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            // The response is cast to ResultInfo, so the callback is expected to
                            // deliver that type.
                            handleResult((ResultInfo) response, id);
                        }

                        public void handleResult(ResultInfo result, int id) {
                            // Only status 1 with a non-null payload can hold a report; status 0
                            // goes to the branch below, and any other status or a null result
                            // leaves the screen unchanged.
                            if (result != null && result.status == 1 && result.result != null) {
                                // The payload is turned back into text and parsed again into
                                // ReportInfo.
                                ReportInfo info = JSONObject.parseObject(result.result.toString(), ReportInfo.class);
                                // A missing recommendMajors is treated as no report, even if
                                // scores are present.
                                if (info != null && info.recommendMajors != null) {
                                    // 有报告
                                    MajorHotInfo majors = info.recommendMajors;
                                    List<ScoresBean> scores = info.scores; // 分数

                                    // 记录各评测类型的推荐专业
                                    if (majors.A != null) recordTypeScore("A",majors.A,scores);
                                    if (majors.C != null) recordTypeScore("C",majors.C,scores);
                                    if (majors.E != null) recordTypeScore("E",majors.E,scores);
                                    if (majors.I != null) recordTypeScore("I",majors.I,scores);
                                    if (majors.R != null) recordTypeScore("R",majors.R,scores);
                                    if (majors.S != null) recordTypeScore("S",majors.S,scores);

                                    // 按各类型得分排序
                                    Map<String,Float> sortedScores = CommonUtils.sortMapByValue(typeScores);
                                    List<String> sortedTypes = new ArrayList<>();
                                    // For each ordered type the matching majors list is appended,
                                    // so index i of groupedMajors lines up with index i of
                                    // sortedTypes; since recordTypeScore fills both maps together,
                                    // every key here has a list.
                                    for (String key : sortedScores.keySet()){
                                        sortedTypes.add(key);

                                        // 按类型的专业列表创建分组专业对象
                                        for (String sourceKey : majorsByType.keySet()){
                                            if (sourceKey.equals(key)){
                                                groupedMajors.add(majorsByType.get(sourceKey));
                                            }
                                        }
                                    }

                                    // 前三位评测类型
                                    firstType = sortedTypes.size() > 0 ? sortedTypes.get(0) : "";
                                    secondType = sortedTypes.size() > 1 ? sortedTypes.get(1) : "";
                                    thirdType = sortedTypes.size() > 2 ? sortedTypes.get(2) : "";

                                    // 记录评测分数
                                    for (int index1 = 0; index1 < scores.size(); index1++) {
                                        ScoresBean bean = scores.get(index1);
                                        switch (bean.type) {
                                            case "E":
                                                eScore = bean.score;
                                                eMaxScore = bean.maxScore;
                                                break;
                                            case "C":
                                                cScore = bean.score;
                                                cMaxScore = bean.maxScore;
                                                break;
                                            case "R":
                                                rScore = bean.score;
                                                rMaxScore = bean.maxScore;
                                                break;
                                            case "I":
                                                iScore = bean.score;
                                                iMaxScore = bean.maxScore;
                                                break;
                                            case "A":
                                                aScore = bean.score;
                                                aMaxScore = bean.maxScore;
                                                break;
                                            case "S":
                                                sScore = bean.score;
                                                sMaxScore = bean.maxScore;
                                                break;

                                            default:
                                                break;
                                        }
                                    }

                                    resultView.setText("评测结果: " + firstType + secondType + thirdType);
                                    resultView.setVisibility(View.VISIBLE);
                                    adviceNoLayout.setVisibility(View.GONE);

                                    // 显示六边形结果
                                    sixBorderView.animateRatios(eScore, eMaxScore, cScore, cMaxScore, rScore, rMaxScore,
                                            iScore, iMaxScore, aScore, aMaxScore, sScore, sMaxScore);

                                    // Groups are built last, once groupedMajors and the three type
                                    // strings are set, since the group titles use them.
                                    buildMajorGroups();
                                } else {
                                    // 无报告
                                    resultView.setVisibility(View.GONE);
                                    adviceNoLayout.setVisibility(View.VISIBLE);

                                    // The same 6 of 12 pair on all six axes draws an even shape in
                                    // place of real scores.
                                    sixBorderView.animateRatios((float)6, (float)12, (float)6, (float)12, (float)6, (float)12,
                                            (float)6, (float)12, (float)6, (float)12, (float)6, (float)12);
                                }
                            } else if (result != null && result.status == 0) {
                                // Status 0 shows the server message and the same empty state as a
                                // missing report.
                                TipUtils.showToast(TestResultActivity.this, result.msg);
                                resultView.setVisibility(View.GONE);
                                adviceNoLayout.setVisibility(View.VISIBLE);

                                sixBorderView.animateRatios((float)6, (float)12, (float)6, (float)12, (float)6, (float)12,
                                        (float)6, (float)12, (float)6, (float)12, (float)6, (float)12);

                                // Code 10001 also sends the user to login and closes this screen.
                                if (result.code == 10001) { // 需重新登录
                                    Intent intent = new Intent(TestResultActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            // onBefore and onAfter bracket the request so the loading indicator is
                            // shown and then hidden.
                            showLoading();
                        }

                        @Override
                        public void onAfter(int id) {
                            hideLoading();
                        }
                    });
        }
    }
}
