/*
 * Static screen with a fixed title and a toolbar back arrow that closes it.
 */
package com.mivivel.wish.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.wish.R;

public class RecommendPrincipleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_principle);
        TextView title = (TextView) findViewById(R.id.action_title);
        // Title is set in code on the shared toolbar view, not taken from resources.
        title.setText("推荐原理");

        ImageView back = (ImageView) findViewById(R.id.action_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
