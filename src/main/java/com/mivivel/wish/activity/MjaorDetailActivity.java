/*
 * Shows the activity_mjaor_detail layout and nothing else; it holds no state, reads no extras and
 * handles no events.
 */
package com.mivivel.wish.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mivivel.wish.R;

public class MjaorDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mjaor_detail);
    }
}
