/*
 * Shows admission history for one college passed in the launching intent under "collegeItem": a
 * luqu table, a toudang table and a list of majors. onCreate binds the views and sets the section
 * titles, adding an area and subject suffix when one applies. It then calls loadEnrollData, which
 * posts the college's universityId and level with the stored sn. On reply it parses one
 * EnrollDataCollegeInfo and hands it to showLuquData, showToudangData and showMajorData in that
 * order. Each show method either fills its adapter or shows its no-data layout, and a null
 * argument selects the no-data path.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.mivivel.wish.model.EnrollDataCollegeInfo;
import com.mivivel.wish.model.EnrollDataCollegeItem;
import com.mivivel.wish.model.EnrollTouDangItem;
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
import com.mivivel.wish.view.NestListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Implements OnClickListener only for the back action registered in onCreate; tapping a major is
 * handled by a separate item listener that opens EnrollMajorResultActivity with both the major and
 * the college.
 */
public class EnrollCollegeResultActivity extends BaseActivity implements View.OnClickListener {

    private TextView batValue;
    private TextView collegeName;
    private RelativeLayout enrollLay;
    private RelativeLayout toudangLay;
    private ScrollView contentScroll;
    private TextView enrollTitle;
    private LinearLayout enrollNoDataLay;
    private ExcelPanel enrollExcel;
    private ExcelPanelAdapter enrollAdapter;
    /**
     * Row labels for the luqu table; showLuquData reads its first 8 entries, so the resource array
     * must hold at least that many.
     */
    private String[] enrollExcelTitles;
    private TextView toudangTitle;
    private LinearLayout toudangNoDataLay;
    private ExcelPanel toudangExcel;
    private ExcelPanelAdapter toudangAdapter;
    /**
     * Row labels for the toudang table; showToudangData reads its first 10 entries, so the
     * resource array must hold at least that many.
     */
    private String[] toudangRowTitles;
    private TextView majorTitle;
    private NestListView majorListView;
    private LinearLayout majorNoDataLay;
    private MajorAdapter majorAdapter;
    /**
     * College received from the intent; its universityId and level drive the request, and it is
     * forwarded when a major is tapped.
     */
    private EnrollCollegeItem collegeItem;
    /**
     * Area id read from preferences in onCreate and compared there against 50 to decide whether
     * both table sections are shown.
     */
    private int pageMode;

    @Override
    public void onClick(View v) {
        // Only the back action is handled, and it closes this screen; every other id falls through
        // to default and does nothing.
        switch (v.getId()) {
            case R.id.action_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_college_result);
        findViewById(R.id.action_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.action_title)).setText(getString(R.string.title_activity_enroll_college_result));

        batValue = (TextView) findViewById(R.id.bat_value);
        collegeName = (TextView) findViewById(R.id.college_name);

        enrollLay = (RelativeLayout) findViewById(R.id.enroll_lay);
        toudangLay = (RelativeLayout) findViewById(R.id.toudang_lay);
        pageMode = WishPreferences.getAreaId(this);
        // When the stored area id equals 50 both table sections are hidden; the data is still
        // requested and still filled into them.
        if (pageMode == 50) {
            enrollLay.setVisibility(View.GONE);
            toudangLay.setVisibility(View.GONE);
        } else {
            enrollLay.setVisibility(View.VISIBLE);
            toudangLay.setVisibility(View.VISIBLE);
        }
        enrollTitle = (TextView) findViewById(R.id.enroll_title);
        enrollExcelTitles = getResources().getStringArray(R.array.enroll_excel_title_college);
        enrollNoDataLay = (LinearLayout) findViewById(R.id.enroll_nodata_lay);
        enrollExcel = (ExcelPanel) findViewById(R.id.enroll_excel);
        // Both panels get the same four arguments: 10/41 and 8/41 of the screen width, truncated
        // to int, each paired with MATCH_PARENT. On a 1080-pixel-wide screen that gives 263 and
        // 210.
        int screenWidth = CommonUtils.getScreenWidth();
        enrollExcel.a((int) (screenWidth * 10f / 41), ViewGroup.LayoutParams.MATCH_PARENT
                , (int) (screenWidth * 8f / 41), ViewGroup.LayoutParams.MATCH_PARENT);
        // The adapter starts with no data and is filled later by showLuquData through setData and
        // refreshData. Load-more is switched off because the table is filled once from a single
        // response.
        enrollAdapter = new ExcelPanelAdapter(this, null);
        enrollExcel.setAdapter(enrollAdapter);
        enrollExcel.setHasLoadMore(false);
        enrollAdapter.setTitle(getString(R.string.college_history_excel_enroll_title));

        toudangTitle = (TextView) findViewById(R.id.toudang_title);
        toudangRowTitles = getResources().getStringArray(R.array.college_detail_enroll_history_toudang_excel_row_title);
        toudangNoDataLay = (LinearLayout) findViewById(R.id.toudang_nodata_lay);
        toudangExcel = (ExcelPanel) findViewById(R.id.toudang_excel);
        toudangExcel.a((int) (screenWidth * 10f / 41), ViewGroup.LayoutParams.MATCH_PARENT
                , (int) (screenWidth * 8f / 41), ViewGroup.LayoutParams.MATCH_PARENT);
        toudangAdapter = new ExcelPanelAdapter(this, null);
        toudangExcel.setAdapter(toudangAdapter);
        toudangExcel.setHasLoadMore(false);
        toudangAdapter.setTitle(getString(R.string.college_history_excel_submit_title));

        contentScroll = (ScrollView) findViewById(R.id.content_lay);
        majorTitle = (TextView) findViewById(R.id.major_title);
        majorListView = (NestListView) findViewById(R.id.major_listview);
        majorNoDataLay = (LinearLayout) findViewById(R.id.major_nodata_lay);
        majorAdapter = new MajorAdapter(this);
        majorListView.setAdapter(majorAdapter);

        // The screen has nothing to show without the college, so it closes at once when the extra
        // is missing. The return also skips the title setup and the request below.
        collegeItem = getIntent().getParcelableExtra("collegeItem");
        if (collegeItem == null) {
            this.finish();
            return;
        }
        // The name and batch labels keep their layout text when the item's fields are empty.
        if (!TextUtils.isEmpty(collegeItem.name)) {
            collegeName.setText(collegeItem.name);
        }
        if (!TextUtils.isEmpty(collegeItem.levelName)) {
            batValue.setText(collegeItem.levelName);
        }
        String area = WishPreferences.getArea(this);
        String areaTypeSuffix = "";
        // Subject types 1, 2 and 3 choose a suffix of the form "(" + area + type text + ")". Any
        // other value leaves the suffix empty, which selects the plain titles in the else branch
        // below.
        switch (WishPreferences.getSubjectType(this)) {
            case 1:
                areaTypeSuffix = "(" + area + getString(R.string.enroll_type_art) + ")";
                break;
            case 2:
                areaTypeSuffix = "(" + area + getString(R.string.enroll_type_science) + ")";
                break;
            case 3:
                areaTypeSuffix = "(" + area + getString(R.string.enroll_type_colligate) + ")";
                break;
        }
        String enrollTitleStr = getString(R.string.college_enroll_tip);
        String toudangTitleStr = getString(R.string.college_toudang_tip);
        String majorNameStr = getString(R.string.college_major_tip);
        // All three titles get the same styling. Only the suffix, from the end of the base text to
        // the end of the string, is drawn at 14dp in grey #888888. For a 6-character base title
        // followed by a 9-character suffix, the spans cover indices 6 to 15.
        if (!TextUtils.isEmpty(areaTypeSuffix)) {
            String str = enrollTitleStr + areaTypeSuffix;
            int index = enrollTitleStr.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(str);
            AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan(14, true);
            builder.setSpan(textSizeSpan, index, str.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#888888"));
            builder.setSpan(foregroundColorSpan, index, str.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            enrollTitle.setText(builder);

            str = toudangTitleStr + areaTypeSuffix;
            index = toudangTitleStr.length();
            builder = new SpannableStringBuilder(str);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(14, true);
            builder.setSpan(sizeSpan, index, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#888888"));
            builder.setSpan(colorSpan, index, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            toudangTitle.setText(builder);

            str = majorNameStr + areaTypeSuffix;
            index = majorNameStr.length();
            builder = new SpannableStringBuilder(str);
            sizeSpan = new AbsoluteSizeSpan(14, true);
            builder.setSpan(sizeSpan, index, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            colorSpan = new ForegroundColorSpan(Color.parseColor("#888888"));
            builder.setSpan(colorSpan, index, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            majorTitle.setText(builder);
        } else {
            enrollTitle.setText(enrollTitleStr);
            toudangTitle.setText(toudangTitleStr);
            majorTitle.setText(majorNameStr);
        }
        // A tap opens the major screen only when the tapped item exists and the college has both a
        // non-empty name and levelName; otherwise nothing happens.
        majorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EnrollCollegeMajorItem majorItem = (EnrollCollegeMajorItem) majorAdapter.getItem(position);
                if (majorItem != null && collegeItem != null && !TextUtils.isEmpty(collegeItem.name)
                        && !TextUtils.isEmpty(collegeItem.levelName)) {
                    Intent intent = new Intent(EnrollCollegeResultActivity.this, EnrollMajorResultActivity.class);
                    intent.putExtra("majorItem", majorItem);
                    intent.putExtra("collegeItem", collegeItem);
                    startActivity(intent);
                }
            }
        });
        // The request runs last, so the adapters and titles are ready before any response fills
        // them.
        loadEnrollData(collegeItem.universityId, collegeItem.level);
    }

    /**
     * Builds one column per element of luqu, headed by its year, and one row per label in
     * enrollExcelTitles. Each column holds 8 cells in this fixed order: luqushu, luquzhiyuan,
     * zuigaofen, picixian, zuigaoxiancha, zuidifen, picixian, zuidixiancha. A missing value shows
     * as "--". With two years in luqu, the adapter receives 8 row titles, 2 column titles and 2
     * lists of 8 cells. A null info or an empty list shows the no-data layout instead.
     */
    private void showLuquData(EnrollDataCollegeInfo collegeInfo) {
        if (collegeInfo != null && collegeInfo.luqu != null && collegeInfo.luqu.size() > 0) {
            enrollNoDataLay.setVisibility(View.GONE);
            enrollExcel.setVisibility(View.VISIBLE);
            int count = collegeInfo.luqu.size();
            List<RowTitle> rowTitleList = new ArrayList<>();
            List<ColumnTitle> columnTitleList = new ArrayList<>();
            List<List<Cell>> rowsContentList = new ArrayList<>();
            for (int i = 0; i < 8; i++) {
                rowTitleList.add(new RowTitle(enrollExcelTitles[i]));
            }
            // The loop variable shadows the collegeItem field; inside the loop the name refers to
            // the luqu element, not the college from the intent.
            for (EnrollDataCollegeItem collegeItem : collegeInfo.luqu) {
                columnTitleList.add(new ColumnTitle(collegeItem.year + ""));
                List<Cell> cellList = new ArrayList<>();
                if (TextUtils.isEmpty(collegeItem.luqushu)) {
                    cellList.add(new Cell("--"));
                } else {
                    cellList.add(new Cell(collegeItem.luqushu));
                }
                if (TextUtils.isEmpty(collegeItem.luquzhiyuan)) {
                    // Unlike the other fields, an empty luquzhiyuan is replaced on the item
                    // itself, so the parsed object keeps "--" afterwards.
                    collegeItem.luquzhiyuan = "--";
                }
                cellList.add(new Cell(collegeItem.luquzhiyuan));
                // zuigaofen is tested only for null, not for emptiness, and is turned into text by
                // string concatenation.
                if (collegeItem.zuigaofen == null) {
                    cellList.add(new Cell("--"));
                } else {
                    cellList.add(new Cell(collegeItem.zuigaofen + ""));
                }
                if (TextUtils.isEmpty(collegeItem.picixian)) {
                    cellList.add(new Cell("--"));
                } else {
                    cellList.add(new Cell(collegeItem.picixian + ""));
                }
                if (TextUtils.isEmpty(collegeItem.zuigaoxiancha)) {
                    cellList.add(new Cell("--"));
                } else {
                    cellList.add(new Cell(collegeItem.zuigaoxiancha + ""));
                }
                if (TextUtils.isEmpty(collegeItem.zuidifen)) {
                    cellList.add(new Cell("--"));
                } else {
                    cellList.add(new Cell(collegeItem.zuidifen + ""));
                }
                if (TextUtils.isEmpty(collegeItem.picixian)) {
                    cellList.add(new Cell("--"));
                } else {
                    cellList.add(new Cell(collegeItem.picixian + ""));
                }
                if (TextUtils.isEmpty(collegeItem.zuidixiancha)) {
                    cellList.add(new Cell("--"));
                } else {
                    cellList.add(new Cell(collegeItem.zuidixiancha + ""));
                }
                rowsContentList.add(cellList);
            }
            // setData hands over the three lists, and refreshData is called after it to redraw the
            // panel with the new columns.
            enrollAdapter.setData(rowTitleList, columnTitleList, rowsContentList);
            enrollAdapter.refreshData();
        } else {
            enrollNoDataLay.setVisibility(View.VISIBLE);
            enrollExcel.setVisibility(View.GONE);
        }
    }

    /**
     * Needs a stored sn. Without one the user is sent to LoginActivity, this screen is closed and
     * no request is made. The sn and an app-info JSON go in headers. universityId and levelId,
     * with the level as decimal text, go in the form body.
     */
    private void loadEnrollData(String collegeId, int level) {
        String sn = WishPreferences.getSn();
        if (!TextUtils.isEmpty(sn)) {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("universityId", collegeId);
            paramsMap.put("levelId", level + "");
            PostFormBuilder builder = HttpUtils.post()
                    .url("https://api.admission.example/api/2.0/admission/data/luqu/university.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson());

            builder.params(paramsMap).build().execute(new JsonCallback() {
                @Override
                public void onResponse(ResultInfo resultInfo, int id) {
                    // Logs the raw result before any status check, so failed replies are logged
                    // too.
                    LogConfig.parseCode("==========Enroll reuslt data=" + (resultInfo != null ? resultInfo.result : null));
                    // Success means status 1 with a non-null result. The result is turned into a
                    // JSON string and parsed by fastjson into one EnrollDataCollegeInfo, which all
                    // three sections read.
                    if (resultInfo != null && resultInfo.status == 1
                            && resultInfo.result != null) {
                        EnrollDataCollegeInfo collegeInfo = JSONObject.parseObject(resultInfo.result.toString(), EnrollDataCollegeInfo.class);
                        showLuquData(collegeInfo);
                        showToudangData(collegeInfo);
                        showMajorData(collegeInfo);
                    } else {
                        // Any other reply resets all three sections to their no-data state. A
                        // toast with the server message appears only when status is 0 and msg is
                        // non-empty.
                        if (resultInfo != null && resultInfo.status == 0
                                && !TextUtils.isEmpty(resultInfo.msg)) {
                            TipUtils.showToast(EnrollCollegeResultActivity.this, resultInfo.msg);
                        }
                        showLuquData(null);
                        showToudangData(null);
                        showMajorData(null);
                    }
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    if (enrollAdapter.getDataCount() == 0) {
                        enrollNoDataLay.setVisibility(View.VISIBLE);
                        enrollExcel.setVisibility(View.GONE);
                    } else {
                        enrollNoDataLay.setVisibility(View.GONE);
                        enrollExcel.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // When NetworkErrorHandler.handleError returns false for the exception, a
                    // generic error toast is shown. A null exception shows nothing.
                    if (e != null && !NetworkErrorHandler.handleError(EnrollCollegeResultActivity.this, e)) {
                        TipUtils.showToast(EnrollCollegeResultActivity.this, getString(R.string.other_error));
                    }
                }
            });
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            this.finish();
        }
    }

    /**
     * Same shape as showLuquData, but with 10 row labels from toudangRowTitles and 10 cells per
     * year in this order: jihuashu, toudangbili, toudangshu, zuigaofen, picixian, zuigaoxiancha,
     * zuidifen, picixian, zuidixiancha, zuidiweici. Every field is used as text directly, with
     * "--" for null or empty values.
     */
    private void showToudangData(EnrollDataCollegeInfo collegeInfo) {
        if (collegeInfo != null && collegeInfo.toudang != null && collegeInfo.toudang.size() > 0) {
            toudangExcel.setVisibility(View.VISIBLE);
            toudangNoDataLay.setVisibility(View.GONE);
            List<RowTitle> rowTitleList = new ArrayList<>();
            List<ColumnTitle> columnTitleList = new ArrayList<>();
            List<List<Cell>> rowsContentList = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                rowTitleList.add(new RowTitle(toudangRowTitles[i]));
            }
            for (EnrollTouDangItem collegeItem : collegeInfo.toudang) {
                ColumnTitle columnTitle = new ColumnTitle(collegeItem.year + "");
                columnTitleList.add(columnTitle);
                List<Cell> cellList = new ArrayList<>();
                if (TextUtils.isEmpty(collegeItem.jihuashu)) {
                    cellList.add(new Cell("--"));
                } else {
                    cellList.add(new Cell(collegeItem.jihuashu));
                }
                if (TextUtils.isEmpty(collegeItem.toudangbili)) {
                    cellList.add(new Cell("--"));
                } else {
                    cellList.add(new Cell(collegeItem.toudangbili));
                }
                if (TextUtils.isEmpty(collegeItem.toudangshu)) {
                    cellList.add(new Cell("--"));
                } else {
                    cellList.add(new Cell(collegeItem.toudangshu));
                }
                if (TextUtils.isEmpty(collegeItem.zuigaofen)) {
                    cellList.add(new Cell("--"));
                } else {
                    cellList.add(new Cell(collegeItem.zuigaofen));
                }
                if (TextUtils.isEmpty(collegeItem.picixian)) {
                    cellList.add(new Cell("--"));
                } else {
                    cellList.add(new Cell(collegeItem.picixian));
                }
                if (TextUtils.isEmpty(collegeItem.zuigaoxiancha)) {
                    cellList.add(new Cell("--"));
                } else {
                    cellList.add(new Cell(collegeItem.zuigaoxiancha));
                }
                if (TextUtils.isEmpty(collegeItem.zuidifen)) {
                    cellList.add(new Cell("--"));
                } else {
                    cellList.add(new Cell(collegeItem.zuidifen));
                }
                if (TextUtils.isEmpty(collegeItem.picixian)) {
                    cellList.add(new Cell("--"));
                } else {
                    cellList.add(new Cell(collegeItem.picixian));
                }
                if (TextUtils.isEmpty(collegeItem.zuidixiancha)) {
                    cellList.add(new Cell("--"));
                } else {
                    cellList.add(new Cell(collegeItem.zuidixiancha));
                }
                if (TextUtils.isEmpty(collegeItem.zuidiweici)) {
                    cellList.add(new Cell("--"));
                } else {
                    cellList.add(new Cell(collegeItem.zuidiweici));
                }
                rowsContentList.add(cellList);
            }
            toudangAdapter.setData(rowTitleList, columnTitleList, rowsContentList);
            toudangAdapter.refreshData();
        } else {
            toudangExcel.setVisibility(View.GONE);
            toudangNoDataLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands the list to the adapter by reference and refreshes it; a null info or an empty list
     * shows the no-data layout instead.
     */
    private void showMajorData(EnrollDataCollegeInfo collegeInfo) {
        if (collegeInfo != null && collegeInfo.majorLuquName != null && collegeInfo.majorLuquName.size() > 0) {
            majorAdapter.setMajorItems(collegeInfo.majorLuquName);
            majorAdapter.notifyDataSetChanged();
            majorNoDataLay.setVisibility(View.GONE);
            majorListView.setVisibility(View.VISIBLE);
        } else {
            majorNoDataLay.setVisibility(View.VISIBLE);
            majorListView.setVisibility(View.GONE);
        }
        // In both cases the scroll view returns to the top. The call is queued with post so it
        // runs later on the UI thread, after the visibility and list changes above have been
        // applied.
        contentScroll.post(new Runnable() {
            @Override
            public void run() {
                contentScroll.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * List adapter over the majors. The list starts as null, and while it is null getCount reports
     * 0 and getItem returns null.
     */
    class MajorAdapter extends BaseAdapter {

        private Context context;
        private List<EnrollCollegeMajorItem> majorItems;

        public MajorAdapter(Context context) {
            this.context = context;
        }

        public void setMajorItems(List<EnrollCollegeMajorItem> majorItems) {
            this.majorItems = majorItems;
        }

        @Override
        public int getCount() {
            return majorItems != null ? majorItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Callers must pass a position below getCount, because no range check is done here.
            return majorItems != null ? majorItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.enroll_major_list_item, null);
                holder.majorName = (TextView) convertView.findViewById(R.id.major_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            EnrollCollegeMajorItem majorItem = majorItems.get(position);
            if (majorItem != null) {
                if (!TextUtils.isEmpty(majorItem.value)) {
                    holder.majorName.setText(majorItem.value);
                } else {
                    holder.majorName.setText("");
                }
            }
            return convertView;
        }

        /**
         * Holds the row's name view and is stored as the tag of each inflated row.
         */
        public class ViewHolder {
            TextView majorName;
        }
    }
}
