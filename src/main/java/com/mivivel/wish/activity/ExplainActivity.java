/*
 * Shows a static layout with the reward rules under the toolbar title 奖励金细则.
 */
package com.mivivel.wish.activity;

import android.os.Bundle;

import com.mivivel.wish.R;

public class ExplainActivity extends MaterialBaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explain);
        setToolbarTitle("奖励金细则");
    }
}
