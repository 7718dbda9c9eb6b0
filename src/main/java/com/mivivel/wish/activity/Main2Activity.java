/*
 * Shows the activity_main2 layout on creation and holds no fields, listeners or state.
 */
package com.mivivel.wish.activity;

import android.os.Bundle;

import com.mivivel.wish.R;

public class Main2Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
    }
}
