/*
 * Shows the activity_my_wish layout and nothing else; it keeps no state and handles no input.
 */
package com.mivivel.wish.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mivivel.wish.R;

/**
 * 我的志愿
 *
 */
public class MyWishActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wish);
    }
}
