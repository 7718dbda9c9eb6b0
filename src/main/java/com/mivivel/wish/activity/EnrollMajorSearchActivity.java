/*
 * Lets the user pick one major of a college from a list that filters as they type. onCreate checks
 * the college item from the intent and sets up the list click, search-key and text-change
 * listeners, and then loadMajors fetches the full list once into allMajors. filterMajors rebuilds
 * the adapter's items from allMajors for each keyword, or restores the full list when the input is
 * empty, and updates the count label. A pick, the back key and the back button all go through
 * finishWithSelection. It returns result code 1001 with majorId and majorName, both empty when
 * nothing was picked.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.EnrollMajorAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.EnrollCollegeItem;
import com.mivivel.wish.model.EnrollCollegeMajorInfo;
import com.mivivel.wish.model.EnrollCollegeMajorItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.Call;

public class EnrollMajorSearchActivity extends BaseActivity implements View.OnClickListener {
    private EditText searchEdit;
    private ImageView clearButton;
    private XListView collegeList;
    private TextView totalText;
    private LinearLayout noDataLayout;
    private EnrollMajorAdapter majorAdapter;

    /**
     * Full unfiltered list, null until a load succeeds with a non-empty list; filterMajors only
     * reads it and copies the matches into new items.
     */
    private List<EnrollCollegeMajorItem> allMajors;

    /**
     * True while filterMajors runs; a call made while it is true returns without filtering.
     */
    private volatile boolean filtering;
    /**
     * Last trimmed input from either listener; inside filterMajors it is hidden by the parameter
     * of the same name.
     */
    private volatile String keyword;

    private EnrollCollegeItem college = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_major_search);
        findViewById(R.id.action_back).setOnClickListener(this);
        clearButton = (ImageView) findViewById(R.id.search_clear);
        clearButton.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        collegeList = (XListView) findViewById(R.id.college_list);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data);
        totalText = (TextView) findViewById(R.id.tv_total_college);

        Intent intent = getIntent();
        college = intent.getParcelableExtra("collegeItem");
        // The request needs universityId and level, so a missing college, an empty id or a
        // negative level closes the screen.
        if (college == null || TextUtils.isEmpty(college.universityId) || college.level < 0) {
            finish();
            return;
        }

        majorAdapter = new EnrollMajorAdapter(this);
        collegeList.setAdapter(majorAdapter);
        collegeList.setPullRefreshEnable(false);
        collegeList.setPullLoadEnable(false);

        collegeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts header views, so the header count is subtracted to get
                // the adapter index; clicks on headers give a negative index and are ignored.
                int headerCount = collegeList.getHeaderViewsCount();
                if (position - headerCount >= 0) {
                    EnrollCollegeMajorItem major = (EnrollCollegeMajorItem) majorAdapter.getItem(position - headerCount);
                    if (major != null) {
                        finishWithSelection(major);
                    }
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Filtering runs only for the search action with non-blank text, but true is
                // returned for every action, so each one counts as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CharSequence key = searchEdit.getText();
                    if (!TextUtils.isEmpty(key)) {
                        // 隐藏键盘
                        hideKeyboard();
                        keyword = key.toString();
                        keyword = keyword.trim();
                        if (!TextUtils.isEmpty(keyword)) {
                            filterMajors(keyword);
                        }
                    }
                }
                return true;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit filters the list again; input made only of spaces trims to empty and
                // leaves the list as it is, while empty input restores the full list.
                if (!TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.VISIBLE);
                    keyword = s.toString();
                    keyword = keyword.trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        filterMajors(keyword);
                    }
                } else {
                    filterMajors(null);
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        loadMajors();
    }

    /**
     * The back key reports an empty selection through finishWithSelection, which sets the result
     * and finishes the screen.
     */
    @Override
    public void onBackPressed() {
        finishWithSelection(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finishWithSelection(null);
                break;
            case R.id.search_clear:
                // Clearing the text fires onTextChanged with empty text, which restores the full
                // list through filterMajors(null).
                searchEdit.setText("");
                noDataLayout.setVisibility(View.GONE);
                clearButton.setVisibility(View.INVISIBLE);
                showSoftKeyBoard(searchEdit);
                break;
            default:
                break;
        }
    }

    /**
     * 获取专业列表数据
     */
    private void loadMajors() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(EnrollMajorSearchActivity.this, LoginActivity.class));
            finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Alongside the college id and level, the request always sends type 2.
        params.put("type", String.valueOf(2));
        params.put("universityId", String.valueOf(college.universityId));
        params.put("levelId", String.valueOf(college.level));

        PostFormBuilder postFormBuilder = HttpUtils.post().url("https://api.service.example/api/2.0/admission/data/luqu/university/major/index.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson());
        postFormBuilder.params(params)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1 && response.result != null) {
                            EnrollCollegeMajorInfo majorInfo = JSONObject.parseObject(response.result.toString(), EnrollCollegeMajorInfo.class);
                            // An empty or missing list leaves allMajors and the adapter unchanged,
                            // so onAfter then shows the no-data layout.
                            if (majorInfo != null && majorInfo.list != null && majorInfo.list.size() > 0) {
                                allMajors = majorInfo.list;
                                majorAdapter.setItems(majorInfo.list);
                                majorAdapter.notifyDataSetChanged();

                                // 显示专业数量
                                String majorNum = allMajors.size() + "";
                                // The count leads the label and only its digits are orange; 12
                                // majors colour the first two characters.
                                SpannableStringBuilder spannableString = new SpannableStringBuilder(majorNum + getResources().getString(R.string.search_data_header_major_str));
                                // 设置字体颜色
                                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f49d29")), 0, majorNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                totalText.setText(spannableString);
                            }
                        } else {
                            if (response != null && response.status == 0 && !TextUtils.isEmpty(response.msg)) {
                                TipUtils.showToast(EnrollMajorSearchActivity.this, response.msg);
                            }
                            // Any response that is not a success clears the adapter, so onAfter
                            // shows the no-data layout.
                            majorAdapter.setItems(null);
                            majorAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handle(EnrollMajorSearchActivity.this, e)) {
                            TipUtils.showToast(EnrollMajorSearchActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (majorAdapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            totalText.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.GONE);
                            totalText.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * 选择结束，返回
     */
    private void finishWithSelection(EnrollCollegeMajorItem major) {
        // With no major the extras are empty strings rather than absent, so the caller always
        // finds both keys.
        Intent intent = new Intent();
        if (major != null) {
            intent.putExtra("majorId", major.key);
            intent.putExtra("majorName", major.value);
        } else {
            intent.putExtra("majorId", "");
            intent.putExtra("majorName", "");
        }
        // Result code 1001 is used whether or not a major was picked; only the extras differ.
        setResult(1001, intent);
        finish();
    }

    /**
     * 过滤专业
     */
    private void filterMajors(String keyword) {
        // Skips the whole call, including the count update, while an earlier call has not reset
        // the flag.
        if (filtering) {
            return;
        }
        filtering = true;
        if (!TextUtils.isEmpty(keyword)) {
            if (allMajors != null && allMajors.size() > 0) {
                // 按字面匹配输入的关键字
                Pattern pattern = Pattern.compile(Pattern.quote(keyword));
                List<EnrollCollegeMajorItem> majors = new ArrayList<>();
                for (EnrollCollegeMajorItem m : allMajors) {
                    if (!TextUtils.isEmpty(m.value) && pattern.matcher(m.value).find()) {
                        // Matches are copied into new items holding only key and value, so
                        // allMajors itself is never changed.
                        majors.add(new EnrollCollegeMajorItem(m.key, m.value));
                    }
                }
                majorAdapter.setItems(majors);
                majorAdapter.notifyDataSetChanged();
                String majornum = majors.size() + "";
                SpannableStringBuilder spannableString = new SpannableStringBuilder(majornum + getResources().getString(R.string.search_data_header_major_str));
                // 设置字体颜色
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f49d29")), 0, majornum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                totalText.setText(spannableString);
                totalText.setVisibility(View.VISIBLE);
            } else {
                totalText.setVisibility(View.GONE);
                majorAdapter.setItems(null);
                majorAdapter.notifyDataSetChanged();
            }
        } else {
            // Restores the full list, which can be null if no load succeeded; the count is updated
            // only when the list is non-empty.
            majorAdapter.setItems(allMajors);
            majorAdapter.notifyDataSetChanged();
            if (allMajors != null && allMajors.size() > 0) {
                String allMajorNum = allMajors.size() + "";
                SpannableStringBuilder spannableString = new SpannableStringBuilder(allMajors.size() + getResources().getString(R.string.search_data_header_major_str));
                // 设置字体颜色
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f49d29")), 0, allMajorNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                totalText.setText(spannableString);
                totalText.setVisibility(View.VISIBLE);
            }
        }
        // Resetting the flag here lets the next keystroke or search action filter again.
        filtering = false;
    }

}
