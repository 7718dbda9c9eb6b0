/*
 * Serves as the entry screen for the major-tendency test. It shows the stored area and the subject
 * category, and its two rows open the test-entry and test-result screens. All values come from
 * WishPreferences once, in onCreate, and nothing here changes them.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.utils.WishPreferences;

public class EvaluateActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView areaView;
    private TextView categoryView;
    private TextView titleView;
    private RelativeLayout testLayout;
    private RelativeLayout resultLayout;

    @Override
    public void onClick(View v) {
        // The test and result rows each start a new activity on top of this one without finishing
        // it, so back returns here.
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.test_lay:
                startActivity(new Intent(this, TestCardEnterActivity.class));
                break;
            case R.id.result_lay:
                startActivity(new Intent(this, TestResultActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_main);
        backButton = (ImageView) findViewById(R.id.action_back);
        titleView = (TextView) findViewById(R.id.action_title);
        titleView.setText("专业倾向测评");
        backButton.setOnClickListener(this);
        areaView = (TextView) findViewById(R.id.area_tv);
        categoryView = (TextView) findViewById(R.id.cate_tv);
        testLayout = (RelativeLayout) findViewById(R.id.test_lay);
        resultLayout = (RelativeLayout) findViewById(R.id.result_lay);
        testLayout.setOnClickListener(this);
        resultLayout.setOnClickListener(this);

        // The result row is always enabled, so the result screen can be opened before any test has
        // been taken.
        resultLayout.setEnabled(true);
        String area = WishPreferences.getArea(this);
        if (!TextUtils.isEmpty(area)) {
            areaView.setText(area);
        }
        // Maps the stored subject type to a label: 1 is arts, 2 is science and 3 is comprehensive.
        // A value of 0, or any other number, leaves the layout's default text.
        int subjectType = WishPreferences.getSubjectType(this);
        if (subjectType != 0) {
            switch (subjectType) {
                case 1:
                    categoryView.setText(getString(R.string.enroll_type_art));
                    break;
                case 2:
                    categoryView.setText(getString(R.string.enroll_type_science));
                    break;
                case 3:
                    categoryView.setText(getString(R.string.enroll_type_colligate));
                    break;
            }
        }
    }

}
