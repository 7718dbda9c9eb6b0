package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.utils.WishPreferences;

/**
 * 个人中心：显示本地保存的姓名、手机号、学校和成绩，可进入设置。
 */
public class MineActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        ImageView backButton = (ImageView) findViewById(R.id.action_back);
        backButton.setImageResource(R.drawable.back_black_icon);
        backButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.action_title)).setText("个人中心");
        findViewById(R.id.tv_setting).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从设置返回（如重新登录）时显示最新的信息
        ((TextView) findViewById(R.id.tv_user_name)).setText(WishPreferences.getUserName(this));
        ((TextView) findViewById(R.id.tv_user_phone)).setText(WishPreferences.getUserPhone());
        ((TextView) findViewById(R.id.tv_school_name)).setText(WishPreferences.getSchool(this));
        ((TextView) findViewById(R.id.tv_user_score)).setText("成绩：" + WishPreferences.getUserScoreOrZero(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_back) {
            finish();
        } else if (id == R.id.tv_setting) {
            startActivity(new Intent(this, SettingActivity.class));
        }
    }
}
