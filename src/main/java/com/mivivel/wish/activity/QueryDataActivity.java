/*
 * Screen whose whole content comes from its layout file, with no code-side setup.
 */
package com.mivivel.wish.activity;

import android.os.Bundle;

import com.mivivel.wish.R;

public class QueryDataActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_data);
    }

}
