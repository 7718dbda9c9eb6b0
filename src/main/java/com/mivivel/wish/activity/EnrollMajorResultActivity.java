/*
 * Shows one college's admission results for one major as a table with one column per year.
 * onCreate reads the college and major items from the intent, builds a styled heading from the
 * stored area and subject type, and picks the row labels by province id. It then calls
 * loadMajorResult, which posts the university id, level and major key together with the stored sn.
 * A successful response is parsed and passed to showData, which fills the table or shows the empty
 * layout instead. provinceId and titleArray are set in onCreate before the request starts, and
 * showData reads both when the data arrives.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.linghu.excelpanel.ExcelPanel;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.ExcelPanelAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.Cell;
import com.mivivel.wish.model.ColumnTitle;
import com.mivivel.wish.model.EnrollCollegeItem;
import com.mivivel.wish.model.EnrollCollegeMajorItem;
import com.mivivel.wish.model.EnrollDataMajorInfo;
import com.mivivel.wish.model.EnrollDataMajorItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.RowTitle;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class EnrollMajorResultActivity extends BaseFragmentActivity implements View.OnClickListener {

    private LinearLayout noDataLayout;
    private RelativeLayout contentLayout;
    private TextView titleText, majorText;
    private ExcelPanel excelPanel;
    private ExcelPanelAdapter resultAdapter;
    /**
     * Row labels for the table, chosen in onCreate; showData reads the first 13 or 14 entries by
     * index, so the array must hold at least that many.
     */
    private String[] titleArray;

    private EnrollCollegeMajorItem majorItem;
    private EnrollCollegeItem collegeItem;
    /**
     * Stays -1 until onCreate reads the stored area id; showData compares it with 50 to decide
     * whether a fourteenth row is added.
     */
    private int provinceId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_major_result);
        findViewById(R.id.action_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.action_title);
        title.setText(getString(R.string.title_activity_enroll_major_result));

        noDataLayout = (LinearLayout) findViewById(R.id.enroll_nodata_lay);
        contentLayout = (RelativeLayout) findViewById(R.id.enroll_lay);

        titleText = (TextView) findViewById(R.id.enroll_title);
        majorText = (TextView) findViewById(R.id.major);
        excelPanel = (ExcelPanel) findViewById(R.id.enroll_excel);
        int screenW = CommonUtils.getScreenWidth();
        // The arguments are fractions of the screen width, 10/41 and 8/41, truncated by the int
        // casts; a 1080-pixel-wide screen gives 263 and 210.
        excelPanel.a((int) (screenW * 10.0f / 41), -1, (int) (screenW * 8.0f / 41), -1);
        resultAdapter = new ExcelPanelAdapter(this, null);
        excelPanel.setAdapter(resultAdapter);
        excelPanel.setHasLoadMore(false);

        resultAdapter.a(
                getString(R.string.college_history_excel_enroll_title));

        Intent intent = getIntent();
        majorItem = intent.getParcelableExtra("majorItem");
        collegeItem = intent.getParcelableExtra("collegeItem");
        // Both items are needed, because the heading and the request read fields from each;
        // without them the screen closes, and the return stops onCreate from reaching those reads.
        if (collegeItem == null || majorItem == null) {
            finish();
            return;
        }
        String areaName = WishPreferences.getArea(this);
        int subjectType = WishPreferences.getSubjectType(this);
        String appendItem = getString(R.string.enroll_major_source_tip);
        String title1 = null;
        // title1 stays null for any subject type other than 1, 2 or 3, which sends the heading to
        // the plain-text branch below.
        switch (subjectType) {
            case 1:
                title1 = appendItem + "(" + areaName + getString(R.string.enroll_type_art) + ")";
                break;
            case 2:
                title1 = appendItem + "(" + areaName + getString(R.string.enroll_type_science) + ")";
                break;
            case 3:
                title1 = appendItem + "(" + areaName + getString(R.string.enroll_type_colligate) + ")";
                break;
        }
        provinceId = WishPreferences.getAreaId(this);
        // Province id 50 selects the alternate title array, whose extra label names the fourteenth
        // row that showData adds for the same id.
        if (provinceId == 50) {
            titleArray = getResources().getStringArray(R.array.enroll_excel_title_major_zhejiang);
        } else {
            titleArray = getResources().getStringArray(R.array.enroll_excel_title_major);
        }
        if (!TextUtils.isEmpty(title1)) {
            if (collegeItem != null && !TextUtils.isEmpty(collegeItem.name)) {
                if (!TextUtils.isEmpty(collegeItem.levelName)) {
                    String temp = collegeItem.levelName + appendItem + collegeItem.name + title1;
                    // The span starts right after the college part, so only the title1 suffix gets
                    // the 14dp grey style; for example levelName "AB", appendItem "x" and name
                    // "CD" give start 5.
                    int start = (collegeItem.levelName + appendItem + collegeItem.name).length();
                    SpannableStringBuilder spannableString = new SpannableStringBuilder(temp);
                    // 设置字体大小
                    spannableString.setSpan(new AbsoluteSizeSpan(14, true), start, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 设置字体颜色
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")), start, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    titleText.setText(spannableString);
                } else {
                    // Same styling without a level name, so the suffix starts at the end of the
                    // college name.
                    String temp = collegeItem.name + title1;
                    int start = collegeItem.name.length();
                    SpannableStringBuilder spannableString = new SpannableStringBuilder(temp);
                    // 设置字体大小
                    spannableString.setSpan(new AbsoluteSizeSpan(14, true), start, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 设置字体颜色
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")), start, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    titleText.setText(spannableString);
                }
            }
        } else {
            // Without a subject suffix the heading is plain text with no spans, prefixed by the
            // level name when there is one.
            if (collegeItem != null && !TextUtils.isEmpty(collegeItem.name)) {
                if (!TextUtils.isEmpty(collegeItem.levelName)) {
                    String temp = collegeItem.levelName + appendItem + collegeItem.name;
                    titleText.setText(temp);
                } else {
                    titleText.setText(collegeItem.name);
                }
            }
        }
        if (majorItem != null && !TextUtils.isEmpty(majorItem.value)) {
            majorText.setText(majorItem.value);
        }
        // Both items are known to be non-null here because of the check after reading the intent.
        loadMajorResult(collegeItem.universityId, collegeItem.level, majorItem.key);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Each list item becomes one table column titled by its year, and its fields fill the rows in
     * the fixed order of titleArray; a null or empty list shows the no-data layout and hides the
     * table.
     */
    private void showData(EnrollDataMajorInfo majorInfo) {
        if (majorInfo != null && majorInfo.list != null && majorInfo.list.size() > 0) {
            // 有数据，进行展示
            noDataLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            // 13 rows normally and 14 when provinceId is 50; if titleArray were shorter than this,
            // the label loop below would throw ArrayIndexOutOfBoundsException.
            int length = 13;
            if (provinceId == 50) {
                length = 14;
            }
            List<RowTitle> rowTitles = new ArrayList<>();
            List<ColumnTitle> columnTitles = new ArrayList<>();
            List<List<Cell>> cells = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                rowTitles.add(new RowTitle(titleArray[i]));
            }
            // Columns follow the order of the list as it arrives in the response; nothing here
            // sorts them by year.
            for (EnrollDataMajorItem major : majorInfo.list) {
                columnTitles.add(new ColumnTitle(major.year + ""));

                List<Cell> cs = new ArrayList<>();
                // A null or empty field becomes "--", so every column keeps exactly as many cells
                // as there are row titles.
                if (TextUtils.isEmpty(major.luqushu)) {
                    cs.add(new Cell("--"));
                } else {
                    cs.add(new Cell(major.luqushu + ""));
                }
                if (TextUtils.isEmpty(major.zuidifen)) {
                    cs.add(new Cell("--"));
                } else {
                    cs.add(new Cell(major.zuidifen + ""));
                }
                if (TextUtils.isEmpty(major.picixian)) {
                    cs.add(new Cell("--"));
                } else {
                    cs.add(new Cell(major.picixian + ""));
                }
                if (TextUtils.isEmpty(major.zuidixiancha)) {
                    cs.add(new Cell("--"));
                } else {
                    cs.add(new Cell(major.zuidixiancha + ""));
                }
                if (TextUtils.isEmpty(major.pingjunfen)) {
                    cs.add(new Cell("--"));
                } else {
                    cs.add(new Cell(major.pingjunfen + ""));
                }
                // picixian is written again here and once more in the ninth row, so the same value
                // fills rows 3, 6 and 9.
                if (TextUtils.isEmpty(major.picixian)) {
                    cs.add(new Cell("--"));
                } else {
                    cs.add(new Cell(major.picixian + ""));
                }
                if (TextUtils.isEmpty(major.pingjunxiancha)) {
                    cs.add(new Cell("--"));
                } else {
                    cs.add(new Cell(major.pingjunxiancha + ""));
                }
                if (TextUtils.isEmpty(major.zuigaofen)) {
                    cs.add(new Cell("--"));
                } else {
                    cs.add(new Cell(major.zuigaofen + ""));
                }
                if (TextUtils.isEmpty(major.picixian)) {
                    cs.add(new Cell("--"));
                } else {
                    cs.add(new Cell(major.picixian + ""));
                }
                if (TextUtils.isEmpty(major.zuigaoxiancha)) {
                    cs.add(new Cell("--"));
                } else {
                    cs.add(new Cell(major.zuigaoxiancha + ""));
                }
                if (TextUtils.isEmpty(major.pingjunweici)) {
                    cs.add(new Cell("--"));
                } else {
                    cs.add(new Cell(major.pingjunweici + ""));
                }
                if (TextUtils.isEmpty(major.zuidiweici)) {
                    cs.add(new Cell("--"));
                } else {
                    cs.add(new Cell(major.zuidiweici + ""));
                }
                if (TextUtils.isEmpty(major.zuigaoweici)) {
                    cs.add(new Cell("--"));
                } else {
                    cs.add(new Cell(major.zuigaoweici + ""));
                }
                // The extra row exists only when length is 14, matching the extra label in the
                // alternate title array.
                if (length == 14) {
                    // 浙江多出一列 originalSubjectName
                    if (!TextUtils.isEmpty(major.originalSubjectName)) {
                        cs.add(new Cell(major.originalSubjectName));
                    } else {
                        cs.add(new Cell("--"));
                    }
                }

                // cells gains one list per year, at the same index as the column title added for
                // that item.
                cells.add(cs);
            }
            resultAdapter.a(rowTitles, columnTitles, cells);
            resultAdapter.h();
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 专业录取数据搜索
     */
    private void loadMajorResult(String universityId, int level, String majorKey) {
        // Without a stored sn, the user is sent to the login screen and this screen closes, so no
        // request is made.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("universityId", universityId + "");
        params.put("levelId", level + "");
        // The key parameter is left out entirely when the major key is empty.
        if (!TextUtils.isEmpty(majorKey)) {
            params.put("key", majorKey);
        }

        PostFormBuilder postFormBuilder = HttpUtils.post().url("https://api.service.example/api/2.0/admission/data/luqu/university/major/show.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson());
        postFormBuilder.params(params)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        LogConfig.parseCode("==========Enroll reuslt data=" + (response != null ? response.result : null));
                        // Status 1 with a result is parsed and shown; status 0 with a message
                        // shows a toast; any other response leaves both layouts as they were.
                        if (response != null && response.status == 1 && response.result != null) {
                            EnrollDataMajorInfo majorInfo = JSONObject.parseObject(response.result.toString(), EnrollDataMajorInfo.class);
                            showData(majorInfo);
                        } else if (response != null && response.status == 0 && !TextUtils.isEmpty(response.msg)) {
                            TipUtils.showToast(EnrollMajorResultActivity.this, response.msg);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The error goes to NetworkErrorHandler first, and the generic toast
                        // appears only when it returns false; a null exception shows nothing.
                        if (e != null) {
                            if (!NetworkErrorHandler.handle(EnrollMajorResultActivity.this, e)) {
                                TipUtils.showToast(EnrollMajorResultActivity.this, getString(R.string.other_error));
                            }
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The loading indicator shown here is hidden again in onAfter.
                        showLoading();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        hideLoading();
                    }
                });
    }
}
