package com.mivivel.wish.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.library.MagicProgressBar;
import com.mivivel.wish.R;
import com.mivivel.wish.utils.WishPreferences;

/**
 * 首页竞争力分析的详情：四条进度依次是分数高于你、直接竞争、与你同分、你有优势的考生比例（extra f1-f4）。
 */
public class AnalyseActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analyse);
        ImageView backButton = (ImageView) findViewById(R.id.action_back);
        backButton.setImageResource(R.drawable.back_black_icon);
        backButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.action_title)).setText("竞争力分析");
        ((TextView) findViewById(R.id.tv_user_name)).setText(WishPreferences.getUserName(this));
        ((TextView) findViewById(R.id.tv_school_name)).setText(WishPreferences.getSchool(this));

        ((MagicProgressBar) findViewById(R.id.magic_progress1)).setPercent(getIntent().getFloatExtra("f1", 0));
        ((MagicProgressBar) findViewById(R.id.magic_progress2)).setPercent(getIntent().getFloatExtra("f2", 0));
        ((MagicProgressBar) findViewById(R.id.magic_progress3)).setPercent(getIntent().getFloatExtra("f3", 0));
        ((MagicProgressBar) findViewById(R.id.magic_progress4)).setPercent(getIntent().getFloatExtra("f4", 0));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_back) {
            finish();
        }
    }
}
