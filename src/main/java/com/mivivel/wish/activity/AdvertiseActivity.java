package com.mivivel.wish.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.view.CircleProgressView;

/**
 * 录取概率说明：显示院校录取页传来的概率（proba_value），圆环颜色按建议类型（proba_type）与录取页一致，
 * isPrepared 表示今年预测分数线是否已完善。
 */
public class AdvertiseActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertise);
        ImageView backButton = (ImageView) findViewById(R.id.action_back);
        backButton.setImageResource(R.drawable.back_black_icon);
        backButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.action_title)).setText("录取概率");

        int type = getIntent().getIntExtra("proba_type", -1);
        int probability = getIntent().getIntExtra("proba_value", -1);
        boolean prepared = getIntent().getBooleanExtra("isPrepared", false);

        CircleProgressView progressView = (CircleProgressView) findViewById(R.id.probability_num_view);
        if (probability > -1) {
            progressView.setPercent(probability);
            if (type == 1) {
                progressView.setCircleColor(Color.parseColor("#99805f"));
            } else if (type == 2) {
                progressView.setCircleColor(Color.parseColor("#2aaa91"));
            } else if (type == 3) {
                progressView.setCircleColor(Color.parseColor("#5fcff7"));
            } else if (type == 4) {
                progressView.setCircleColor(Color.parseColor("#f49d29"));
            }
        } else {
            progressView.setVisibility(View.GONE);
        }
        TextView basisText = (TextView) findViewById(R.id.tv_probability_basis);
        basisText.setText(prepared ? "今年的预测分数线已完善，概率按今年预测分数线计算。"
                : "今年的预测分数线尚未完善，概率按历年录取数据计算。");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_back) {
            finish();
        }
    }
}
