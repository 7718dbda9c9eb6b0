package com.mivivel.wish.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.fragment.AboutWishFragment;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ImageView backButton = (ImageView) findViewById(R.id.action_back);
        backButton.setImageResource(R.drawable.back_black_icon);
        backButton.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.action_title);
        titleView.setText("关于我们");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new AboutWishFragment(), "aboutWishFragment").commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_back) {
            finish();
        }
    }
}
