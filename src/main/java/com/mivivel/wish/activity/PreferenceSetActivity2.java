/*
 * Shows a summary of three choices (college type, area and major) and lets the user open a picker
 * screen for each one. The starting state comes either from a SelectPreItem, when editing is off
 * and one is supplied, or from separate intent extras. Each picker is started for a result with
 * its own request code, and onActivityResult replaces that category's ids, names, map string and
 * count and redraws its row. Leaving through the back key or the title-bar back button always
 * returns all twelve values to the caller with result code 1000 and closes the activity.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.model.SelectPreItem;

import java.util.ArrayList;

public class PreferenceSetActivity2 extends BaseActivity implements View.OnClickListener {
    private TextView collegeTypeNumView, collegeTypeContentView;
    private TextView areaTypeNumView, areaTypeContentView;
    private TextView majorTypeNumView, majorTypeContentView;
    private ArrayList<String> majorIdSelect;//专业id选择缓存
    private ArrayList<String> majorNameSelect;//专业名称选择缓存
    private String majorMap;//专业类型选择的映射

    private ArrayList<String> collegeIdSelect;//大学id选择缓存
    private ArrayList<String> collegeNameSelect;//学校名称选择缓存
    private String collegeMap;//学校类型选择的映射

    private ArrayList<String> areaIdSelect;//学校地区id选择缓存
    private ArrayList<String> areaNameSelect;//学校地区名称选择缓存
    private String areaMap;//学校地区选择的映射

    /**
     * Counts come from the launcher or a picker and are shown as given. They are not recomputed
     * from the name lists.
     */
    private int majorNum = 0, collegeTypeNum = 0, areaTypeNum = 0;
    //是否可编辑
    private boolean isEdit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference_set2);
        TextView tvTitle = (TextView) findViewById(R.id.action_title);
        ImageView imgBack = (ImageView) findViewById(R.id.action_back);
        tvTitle.setText("意向设置");
        imgBack.setOnClickListener(this);

        ImageView ivCollege = (ImageView) findViewById(R.id.iv_college);
        collegeTypeNumView = (TextView) findViewById(R.id.tv_college_type_num);
        collegeTypeContentView = (TextView) findViewById(R.id.tv_college_type_content);

        ImageView ivArea = (ImageView) findViewById(R.id.iv_area);
        areaTypeNumView = (TextView) findViewById(R.id.tv_area_type_num);
        areaTypeContentView = (TextView) findViewById(R.id.tv_area_type_content);

        ImageView ivMajor = (ImageView) findViewById(R.id.iv_major);
        majorTypeNumView = (TextView) findViewById(R.id.tv_major_type_num);
        majorTypeContentView = (TextView) findViewById(R.id.tv_major_type_content);

        ivCollege.setOnClickListener(this);
        ivArea.setOnClickListener(this);
        ivMajor.setOnClickListener(this);

        Intent intent = getIntent();
        SelectPreItem selectPreItem = intent.getParcelableExtra("preItem");
        isEdit = intent.getBooleanExtra("isEdit", true);
        // The SelectPreItem is used only when editing is off. With editing on, or when no preItem
        // is present, each value comes from its own extra, and missing extras give null lists and
        // maps and zero counts.
        if (!isEdit && selectPreItem != null) {
            majorMap = selectPreItem.majorMap;
            majorNum = selectPreItem.majorNum;
            majorIdSelect = selectPreItem.majorIdSelect;
            majorNameSelect = selectPreItem.majorNameSelect;

            collegeMap = selectPreItem.collegeMap;
            collegeTypeNum = selectPreItem.collegeTypeNum;
            collegeIdSelect = selectPreItem.collegeIdSelect;
            collegeNameSelect = selectPreItem.collegeNameSelect;

            areaMap = selectPreItem.areaMap;
            areaTypeNum = selectPreItem.areaTypeNum;
            areaIdSelect = selectPreItem.areaIdSelect;
            areaNameSelect = selectPreItem.areaNameSelect;
        } else {
            majorMap = intent.getStringExtra("majorMap");
            majorNum = intent.getIntExtra("majorNum", 0);
            majorIdSelect = intent.getStringArrayListExtra("majorIdSelect");
            majorNameSelect = intent.getStringArrayListExtra("majorNameSelect");

            collegeMap = intent.getStringExtra("collegeMap");
            collegeTypeNum = intent.getIntExtra("collegeTypeNum", 0);
            collegeIdSelect = intent.getStringArrayListExtra("collegeIdSelect");
            collegeNameSelect = intent.getStringArrayListExtra("collegeNameSelect");

            areaMap = intent.getStringExtra("areaMap");
            areaTypeNum = intent.getIntExtra("areaTypeNum", 0);
            areaIdSelect = intent.getStringArrayListExtra("areaIdSelect");
            areaNameSelect = intent.getStringArrayListExtra("areaNameSelect");
        }

        // The content row is filled only when names exist. Each name is followed by a space, so
        // ["A", "B"] shows as "A B ".
        if (majorNameSelect != null && majorNameSelect.size() > 0) {
            majorTypeContentView.setVisibility(View.VISIBLE);
            StringBuilder majorSelectContent = new StringBuilder();
            for (String m : majorNameSelect) {
                majorSelectContent.append(m).append(" ");
            }
            // The label uses majorNum, so it can differ from the number of names listed.
            majorTypeNumView.setText("已选" + majorNum + "个");
            majorTypeContentView.setText(majorSelectContent);
        }

        if (collegeNameSelect != null && collegeNameSelect.size() > 0) {
            collegeTypeContentView.setVisibility(View.VISIBLE);
            StringBuilder collegeSelectContent = new StringBuilder();
            for (String m : collegeNameSelect) {
                collegeSelectContent.append(m).append(" ");
            }
            collegeTypeNumView.setText("已选" + collegeTypeNum + "个");
            collegeTypeContentView.setText(collegeSelectContent);
        }

        if (areaNameSelect != null && areaNameSelect.size() > 0) {
            areaTypeContentView.setVisibility(View.VISIBLE);
            StringBuilder areaSelectContent = new StringBuilder();
            for (String m : areaNameSelect) {
                areaSelectContent.append(m).append(" ");
            }
            areaTypeNumView.setText("已选" + areaTypeNum + "个");
            areaTypeContentView.setText(areaSelectContent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker that finishes without returning an Intent leaves the current choices unchanged.
        // The resultCode is not checked, so any returned Intent is applied.
        if (data == null) {
            return;
        }
        // 1001, 1002 and 1003 match the request codes used in onClick for the college, area and
        // major pickers.
        switch (requestCode) {
            case 1001:
                // Every college value is overwritten. Extras the picker omits become null or zero
                // rather than keeping the earlier choice.
                collegeIdSelect = data.getStringArrayListExtra("collegeIdSelect");
                collegeNameSelect = data.getStringArrayListExtra("collegeNameSelect");
                collegeMap = data.getStringExtra("collegeMap");
                collegeTypeNum = data.getIntExtra("collegeTypeNum", 0);
                if (collegeNameSelect != null && collegeNameSelect.size() > 0) {
                    collegeTypeContentView.setVisibility(View.VISIBLE);
                    StringBuilder collegeSelectContent = new StringBuilder();
                    for (String m : collegeNameSelect) {
                        collegeSelectContent.append(m).append(" ");
                    }
                    collegeTypeNumView.setText("已选" + collegeTypeNum + "个");
                    collegeTypeContentView.setText(collegeSelectContent);
                } else {
                    collegeTypeNumView.setText("已选0个");
                    collegeTypeContentView.setText("");
                    collegeTypeContentView.setVisibility(View.GONE);
                }

                break;
            case 1002:
                // Same replacement rules as the college case, here for the area row.
                areaIdSelect = data.getStringArrayListExtra("areaIdSelect");
                areaNameSelect = data.getStringArrayListExtra("areaNameSelect");
                areaMap = data.getStringExtra("areaMap");
                areaTypeNum = data.getIntExtra("areaTypeNum", 0);
                if (areaNameSelect != null && areaNameSelect.size() > 0) {
                    areaTypeContentView.setVisibility(View.VISIBLE);
                    StringBuilder areaSelectContent = new StringBuilder();
                    for (String m : areaNameSelect) {
                        areaSelectContent.append(m).append(" ");
                    }
                    areaTypeNumView.setText("已选" + areaTypeNum + "个");
                    areaTypeContentView.setText(areaSelectContent);
                } else {
                    areaTypeNumView.setText("已选0个");
                    areaTypeContentView.setText("");
                    areaTypeContentView.setVisibility(View.GONE);
                }

                break;
            case 1003:
                // Same replacement rules as the college case, here for the major row.
                majorIdSelect = data.getStringArrayListExtra("majorIdSelect");
                majorNameSelect = data.getStringArrayListExtra("majorNameSelect");
                majorMap = data.getStringExtra("majorMap");
                majorNum = data.getIntExtra("majorNum", 0);
                if (majorNameSelect != null && majorNameSelect.size() > 0) {
                    majorTypeContentView.setVisibility(View.VISIBLE);
                    StringBuilder majorSelectContent = new StringBuilder();
                    for (String m : majorNameSelect) {
                        majorSelectContent.append(m).append(" ");
                    }
                    majorTypeNumView.setText("已选" + majorNum + "个");
                    majorTypeContentView.setText(majorSelectContent);
                } else {
                    majorTypeNumView.setText("已选0个");
                    majorTypeContentView.setText("");
                    majorTypeContentView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is replaced, so the caller always receives the current
        // choices instead of a cancelled result.
        returnResult();
    }

    /**
     * All three categories are returned together, including null lists and maps, so the caller
     * sees exactly the state this screen holds.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("collegeIdSelect", collegeIdSelect);
        intent.putStringArrayListExtra("collegeNameSelect", collegeNameSelect);
        intent.putExtra("collegeMap", collegeMap);
        intent.putExtra("collegeTypeNum", collegeTypeNum);

        intent.putStringArrayListExtra("areaIdSelect", areaIdSelect);
        intent.putStringArrayListExtra("areaNameSelect", areaNameSelect);
        intent.putExtra("areaMap", areaMap);
        intent.putExtra("areaTypeNum", areaTypeNum);

        intent.putStringArrayListExtra("majorIdSelect", majorIdSelect);
        intent.putStringArrayListExtra("majorNameSelect", majorNameSelect);
        intent.putExtra("majorMap", majorMap);
        intent.putExtra("majorNum", majorNum);
        // The caller must look for result code 1000 to tell this result apart from others.
        setResult(1000, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Both back paths go through returnResult, so they leave the screen in the same way.
        switch (v.getId()) {
            case R.id.action_back:
                returnResult();
                break;
            case R.id.iv_college:
                Intent intentCollege = new Intent(this, SelectCollegeTypeActivity.class);
                // The saved map and count are passed only when a map exists, so a picker opened
                // with no prior choice gets neither extra.
                if (!TextUtils.isEmpty(collegeMap)) {
                    intentCollege.putExtra("collegeMap", collegeMap);
                    intentCollege.putExtra("collegeTypeNum", collegeTypeNum);
                }
                // isEdit is always sent, even when there is no earlier choice.
                intentCollege.putExtra("isEdit", isEdit);
                startActivityForResult(intentCollege, 1001);
                break;
            case R.id.iv_area:
                Intent intentArea = new Intent(this, SelectCollegeAreaActivity.class);
                if (!TextUtils.isEmpty(areaMap)) {
                    intentArea.putExtra("areaMap", areaMap);
                    intentArea.putExtra("areaTypeNum", areaTypeNum);
                }
                intentArea.putExtra("isEdit", isEdit);
                startActivityForResult(intentArea, 1002);
                break;
            case R.id.iv_major:
                // Opens the major picker with request code 1003. Its answer is applied in the 1003
                // case of onActivityResult.
                Intent intentMajor = new Intent(this, SelectMajorActivity.class);
                if (!TextUtils.isEmpty(majorMap)) {
                    intentMajor.putExtra("majorMap", majorMap);
                    intentMajor.putExtra("majorNum", majorNum);
                }
                intentMajor.putExtra("isEdit", isEdit);
                startActivityForResult(intentMajor, 1003);
                break;
            default:
                break;
        }
    }
}
