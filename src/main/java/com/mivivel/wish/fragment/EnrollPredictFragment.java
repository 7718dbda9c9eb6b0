/*
 * Shows a university's admission prediction for one level: two tables of yearly figures, range
 * texts for filing position, score and probability, and an advice text. initView binds the views,
 * reads universityId and levelId from the arguments and gives each table an adapter with a year
 * column header. initData then calls loadPredictDetail, whose single POST response fills both
 * tables and all the texts. Each response rebuilds the tables through their adapters, and a
 * table's section is hidden when its data is null or empty.
 */
package com.mivivel.wish.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.linghu.excelpanel.ExcelPanel;

import com.alibaba.fastjson.JSON;
import com.mivivel.wish.R;
import com.mivivel.wish.activity.BaseFragment;
import com.mivivel.wish.adapter.ExcelPanelAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.Cell;
import com.mivivel.wish.model.ColumnTitle;
import com.mivivel.wish.model.EnrollPredictInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.RowTitle;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class EnrollPredictFragment extends BaseFragment {
    ExcelPanel firstExcelPanel;
    ExcelPanel secondExcelPanel;

    ExcelPanelAdapter firstAdapter;
    ExcelPanelAdapter secondAdapter;
    /**
     * Each text is set from the response as a fixed prefix plus a range string, except the advice
     * text, which is set as received.
     */
    TextView filingPositionText, enrollScoreText, enrollProbabilityText, adviceText;

    /**
     * Section containers: the two table layouts are hidden when their data is empty, and tipLayout
     * follows the response's show-predicted-score flag.
     */
    View firstLayout, secondLayout, tipLayout;
    private String universityId;
    private String levelId;

    /**
     * Builds the table column by column: six titles, and six cell lists with one cell per year.
     * cellsList is passed column-major, so the list at index k fills the column titled
     * columnTitles at index k.
     */
    private void fillFirstTable(List<EnrollPredictInfo.MLevelDataBean> dataList) {
        List<RowTitle> rowTitles = new ArrayList<>();
        List<ColumnTitle> columnTitles = new ArrayList<>();
        List<List<Cell>> cellsList = new ArrayList<>();
        columnTitles.add(new ColumnTitle("录取人数"));
        List<Cell> renshuList = new ArrayList<>();
        columnTitles.add(new ColumnTitle("波动值"));
        List<Cell> renshuBodongList = new ArrayList<>();
        columnTitles.add(new ColumnTitle("最低线差"));
        List<Cell> zuidixianchaList = new ArrayList<>();
        columnTitles.add(new ColumnTitle("波动值"));
        List<Cell> zuidiweiciBodongList = new ArrayList<>();
        columnTitles.add(new ColumnTitle("最低位次"));
        List<Cell> zuidiweiciList = new ArrayList<>();
        columnTitles.add(new ColumnTitle("波动值"));
        List<Cell> xianchaBodongList = new ArrayList<>();

        // A null list gives no rows, but the six column titles are still set.
        for (int i = 0; dataList != null && i < dataList.size(); i++) {
            EnrollPredictInfo.MLevelDataBean mLevelDataBean = dataList.get(i);
            // One row per entry, titled by its year, with one cell appended to each column list.
            rowTitles.add(new RowTitle(mLevelDataBean.getYear()));
            renshuList.add(new Cell(mLevelDataBean.getLuqurenshu()));
            renshuBodongList.add(new Cell(mLevelDataBean.getRenshubodong()));
            zuidixianchaList.add(new Cell(mLevelDataBean.getZuidixiancha()));
            xianchaBodongList.add(new Cell(mLevelDataBean.getXianchabodong()));
            zuidiweiciList.add(new Cell(mLevelDataBean.getZuidiweici()));
            zuidiweiciBodongList.add(new Cell(mLevelDataBean.getWeicibodong()));


        }

        // This add order decides which cell list sits under which title.
        cellsList.add(renshuList);
        cellsList.add(renshuBodongList);
        cellsList.add(zuidixianchaList);
        cellsList.add(xianchaBodongList);
        cellsList.add(zuidiweiciList);
        cellsList.add(zuidiweiciBodongList);

        firstAdapter.setAllData(rowTitles, columnTitles, cellsList);
        firstAdapter.notifyDataChanged();
    }

    /**
     * Follows the same scheme as fillFirstTable with three columns and one row per year; a null
     * list likewise gives titles with no rows.
     */
    private void fillSecondTable(List<EnrollPredictInfo.HLevelDataBean> dataList) {
        List<RowTitle> rowTitles = new ArrayList<>();
        List<ColumnTitle> columnTitles = new ArrayList<>();
        List<List<Cell>> cellsList = new ArrayList<>();
        columnTitles.add(new ColumnTitle("录取系数"));
        List<Cell> luquxishuList = new ArrayList<>();
        columnTitles.add(new ColumnTitle("线差系数"));
        List<Cell> xianchaxishuList = new ArrayList<>();
        columnTitles.add(new ColumnTitle("位次系数"));
        List<Cell> weicixishuList = new ArrayList<>();

        for (int i = 0; dataList != null && i < dataList.size(); i++) {
            EnrollPredictInfo.HLevelDataBean hLevelDataBean = dataList.get(i);

            rowTitles.add(new RowTitle(hLevelDataBean.getYear()));
            luquxishuList.add(new Cell(hLevelDataBean.getLuquxishu()));
            xianchaxishuList.add(new Cell(hLevelDataBean.getXianchaxishu()));
            weicixishuList.add(new Cell(hLevelDataBean.getWeicixishu()));

        }

        cellsList.add(luquxishuList);
        cellsList.add(xianchaxishuList);
        cellsList.add(weicixishuList);

        secondAdapter.setAllData(rowTitles, columnTitles, cellsList);
        secondAdapter.notifyDataChanged();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_enroll_predict;
    }

    @Override
    protected void initView(LayoutInflater inflater, View view, Bundle savedInstanceState) {
        firstExcelPanel = view.findViewById(R.id.first_excel);
        secondExcelPanel = view.findViewById(R.id.second_excel);
        filingPositionText = view.findViewById(R.id.tv_toudang);
        enrollScoreText = view.findViewById(R.id.tv_enroll_score);
        enrollProbabilityText = view.findViewById(R.id.tv_enroll_percent);
        adviceText = view.findViewById(R.id.tv_advice);
        firstLayout = view.findViewById(R.id.ll_first);
        secondLayout = view.findViewById(R.id.ll_second);
        tipLayout = view.findViewById(R.id.ll_tip);
        Bundle arguments = getArguments();
        universityId = arguments.getString("universityId");
        levelId = arguments.getString("levelId");
        // Each adapter starts with no data; cells arrive only through setAllData once the response
        // is in.
        firstAdapter = new ExcelPanelAdapter(getActivity(), null);
        firstExcelPanel.setAdapter(firstAdapter);
        firstExcelPanel.setHasLoadMore(false);
        firstAdapter.setTopLeftTitle("年份");

        secondAdapter = new ExcelPanelAdapter(getActivity(), null);
        secondExcelPanel.setAdapter(secondAdapter);
        secondExcelPanel.setHasLoadMore(false);
        secondAdapter.setTopLeftTitle("年份");

    }


    @Override
    protected void initData() {
        super.initData();
        // The first load passes 0, which leaves useFreeTimes out of the request.
        loadPredictDetail(0);
    }

    public void loadPredictDetail(int useFreeTimes) {
        String sn = WishPreferences.getSn();
        Map<String, String> params = new HashMap<String, String>();
        // Ids are added only when non-null, so empty strings are still sent.
        if (levelId != null) {
            params.put("levelId", levelId);
        }
        if (universityId != null) {
            params.put("universityId", universityId);
        }

        // useFreeTimes is sent as a decimal string only when non-zero; for example, 1 is sent as
        // "1".
        if (useFreeTimes != 0) {
            params.put("useFreeTimes", "" + useFreeTimes);
        }

        PostFormBuilder builder = HttpUtils//
                .post()//
                .url("https://api.enroll-data.example/api/3.0/apply4college/predict/universityPredictDetail.json")//
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn);

        builder.params(params).build().execute(new JsonCallback<ResultInfo>() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // The generic error toast appears only when NetworkErrorHandler does not handle
                // the exception itself.
                if (!NetworkErrorHandler.handle(getContext(), e)) {
                    TipUtils.showToast(getActivity(), getString(R.string.other_error));
                }
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
            }

            @Override
            public void onResponse(ResultInfo response, int id) {
                // Status 1 with a non-null result counts as success; any other response leaves the
                // views as they are.
                if (response != null && response.status == 1 && response.result != null) {

                    EnrollPredictInfo enrollPredictInfo = JSON.parseObject(response.result.toJSONString(), EnrollPredictInfo.class);
                    // The tip section is set both ways on every response, so it always matches the
                    // latest flag.
                    if (enrollPredictInfo.isShowPredictedScore()) {
                        tipLayout.setVisibility(View.VISIBLE);
                    } else {
                        tipLayout.setVisibility(View.GONE);
                    }
                    // Tables are filled before the emptiness checks, so an empty list still resets
                    // its table to titles only.
                    fillFirstTable(enrollPredictInfo.getMLevelData());
                    fillSecondTable(enrollPredictInfo.getHLevelData());
                    // Sections are only hidden here; nothing in this class makes them visible
                    // again when a later response has data.
                    if (enrollPredictInfo.getHLevelData() == null || enrollPredictInfo.getHLevelData().size() == 0) {
                        secondLayout.setVisibility(View.GONE);
                    }

                    if (enrollPredictInfo.getMLevelData() == null || enrollPredictInfo.getMLevelData().size() == 0) {
                        firstLayout.setVisibility(View.GONE);
                    }
                    // Each range string is appended to its fixed label prefix.
                    filingPositionText.setText("投档位次：" + enrollPredictInfo.getPositionRange());
                    enrollScoreText.setText("录取分数：" + enrollPredictInfo.getScoreRange());
                    enrollProbabilityText.setText("录取概率：" + enrollPredictInfo.getProbabilityRange());
                    adviceText.setText(enrollPredictInfo.getAdvice());
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
