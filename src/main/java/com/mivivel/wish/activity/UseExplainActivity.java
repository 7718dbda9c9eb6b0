/*
 * Shows a back arrow, a title and a list of question-and-answer pairs, picking the title and the
 * two string arrays from the integer "from" intent extra. onCreate gives the list its QAAdapter
 * before bindQaItems fills it, because bindQaItems works through the adapter field. A "from" value
 * other than 0, 1 or 2 leaves the title unset and the list empty.
 */
package com.mivivel.wish.activity;

import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.adapter.QAAdapter;
import com.mivivel.wish.model.QAItem;

import java.util.ArrayList;
import java.util.List;

public class UseExplainActivity extends BaseActivity implements View.OnClickListener {
    private QAAdapter adapter;
    @Override
    protected void onCreate(Bundle saveInstantState) {
        super.onCreate(saveInstantState);
        setContentView(R.layout.activity_use_explain);
        ImageView copyImage = (ImageView)findViewById(R.id.action_back);
        copyImage.setOnClickListener(this);
        TextView textView = (TextView)findViewById(R.id.action_title);
        ListView lv_content = (ListView) findViewById(R.id.lv_content);
        adapter = new QAAdapter(UseExplainActivity.this);
        lv_content.setAdapter(adapter);
        // An intent with no "from" extra gets 0 and shows the usage explanation set.
        int flag = getIntent().getIntExtra("from", 0);
        switch(flag){
            case 0:
                textView.setText(R.string.use_explain);
                bindQaItems(R.array.use_explain_q,R.array.use_explain_a);
                break;
            case 1:
                textView.setText(R.string.submit_question);
                bindQaItems(R.array.submit_q,R.array.submit_a);
                break;
            case 2:
                textView.setText(R.string.vip_open);
                bindQaItems(R.array.vip_q,R.array.vip_a);
                break;
        }

    }


    /**
     * Pairs questions with answers by index, so the answer array must be at least as long as the
     * question array or aArrays[i] throws ArrayIndexOutOfBoundsException. Surplus answers are
     * dropped: 3 questions and 4 answers give 3 items.
     */
    private void bindQaItems(@ArrayRes int qResId, @ArrayRes int aResId){
        String[] qArrays =getResources().getStringArray(qResId);
        String[] aArrays =getResources().getStringArray(aResId);
        List<QAItem> items = new ArrayList<>();
        for(int i = 0;i < qArrays.length;i ++){
            QAItem item = new QAItem(qArrays[i],aArrays[i]);
            items.add(item);
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Only the back image registers this listener, and tapping it closes the screen.
        switch (view.getId()){
            case R.id.action_back:
                finish();
                break;
        }
    }
}
