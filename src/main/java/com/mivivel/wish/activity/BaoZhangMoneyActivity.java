/*
 * Shows three fixed string resources describing how the guarantee money is claimed, each row
 * prefixed with a letter from AppInfo.indexToLetter and an ideographic comma. onCreate creates
 * RuleAdapter before loadItems fills it, and the only click handled is back, which finishes the
 * screen.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.utils.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 保障金领取
 */

public class BaoZhangMoneyActivity extends BaseActivity implements View.OnClickListener {
    private RuleAdapter adapter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_baozhang_money);
        ((ImageView) findViewById(R.id.action_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.action_title)).setText("保障金领取");
        ListView listView = (ListView) findViewById(R.id.lv_content);

        adapter = new RuleAdapter(this);
        listView.setAdapter(adapter);

        loadItems();
    }

    private void loadItems() {
        List<String> list = new ArrayList<>();
        // The order of these additions is the display order, so the first resource is given
        // position 0.
        list.add(getString(R.string.bao_zhang_money_one));
        list.add(getString(R.string.bao_zhang_money_two));
        list.add(getString(R.string.bao_zhang_money_three));

        // setItems only stores the reference, so notifyDataSetChanged is needed for the list to
        // draw the rows.
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Adapter for plain strings. A null list counts as zero rows and makes getItemAt return null.
     */
    private class RuleAdapter extends BaseAdapter {
        private List<String> items;
        private Context context;

        RuleAdapter(Context context) {
            this.context = context;
        }

        public String getItemAt(int position) {
            return items != null? items.get(position) : null;
        }

        public void setItems(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // The first inflation caches both text views in the tag, and recycled rows read them
            // back from it.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(context).inflate(R.layout.item_baozhang_rule, parent, false);

                viewHolder.positionView = (TextView) convertView.findViewById(R.id.tv_position);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_content);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String content = getItemAt(position);

            // Only non-empty entries are written. The prefix comes from the row position passed to
            // indexToLetter, not from the text itself.
            if (!TextUtils.isEmpty(content)) {
                viewHolder.positionView.setText(String.format("%s、", AppInfo.indexToLetter(position)));
                viewHolder.contentView.setText(content);
            }

            return convertView;
        }

        class ViewHolder {
            TextView positionView;
            TextView contentView;
        }
    }
}
