/*
 * Shows an introduction to the intelligent feature, with a back action and a button that opens
 * VIPOpenActivity with "from" set to 8. The tip text comes from vip_money_str, and everything from
 * character 25 to its end is drawn in a highlight colour.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivivel.wish.R;

public class IntelligentIntroActivity extends BaseActivity implements View.OnClickListener {
    private TextView vipTipView;
    private Button vipOpenButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.open_vip:
                Intent vipIntent = new Intent(this, VIPOpenActivity.class);
                vipIntent.putExtra("from", 8);
                startActivity(vipIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligent_intro);
        findViewById(R.id.action_back).setOnClickListener(this);
        vipTipView = (TextView) findViewById(R.id.open_vip_tv);
        vipOpenButton = (Button) findViewById(R.id.open_vip);
        vipOpenButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.action_title)).setText(R.string.intelligent_title);
        String str = getString(R.string.vip_money_str);

        SpannableString text = new SpannableString(str);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#5fcff7"));
        // vip_money_str must be at least 25 characters long, because setSpan throws when the start
        // is past the end of the text.
        text.setSpan(foregroundColorSpan, 25, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        vipTipView.setText(text);
    }
}
