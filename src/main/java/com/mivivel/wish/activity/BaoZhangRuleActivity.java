/*
 * Shows a screen listing the membership guarantee rules: onCreate inflates the layout, wires the
 * back icon to finish the activity and sets the title, then attaches a RuleAdapter to the list and
 * fills it through initRules. The rule texts are seven fixed strings built in code. The adapter
 * renders each one as a numbered row, so the numbering always follows list order.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 保障条例
 */
public class BaoZhangRuleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in onCreate before initRules runs; initRules dereferences it, so that order must
     * hold.
     */
    private RuleAdapter adapter;

    /**
     * Builds the rule list in display order and hands it to the adapter. notifyDataSetChanged is
     * needed because setRules only swaps the stored reference and does not tell the ListView that
     * anything changed.
     */
    private void initRules() {
        List<String> list = new ArrayList<>();
        list.add("审核保障和志愿参保是【绿卡会员】的服务内容，可打开【我的】-【VIP服务】页面，开通绿卡会员。");
        list.add("会员开通后，每个批次可选择一份志愿方案提交审核，审核过程中，志愿方案无法修改。审核结果在提交后的几个小时出来，并以短信方式通知到用户。");
        list.add("审核不通过的方案，可参考专家建议修改后重新提交审核。也可选择该批次的其他方案提交审核。重新提交后，之前方案的建议会被删除。");
        list.add("审核通过的方案，不会有专家建议。如想放弃该方案，可选择该批次的其他方案提交审核。特别强调的是：审核通过的方案，在批次可参保之前，平台会继续更严格的审核，方案存在审核不通过的可能，请留意短信通知。");
        list.add("每个批次会设置参保开始和结束时间。在参保时间段内，可选择对应批次的一份审核通过的方案进行参保（仅能提交一次）。逾期未提交方案，视为放弃参保机会。");
        list.add("志愿方案参保成功，同时考生的高考分数排名必须在计划内（指考生的名次与所在批次招生总数的量一致），才能享受考生2万元意外保险基金；");
        list.add("使用中遇到任何问题，可联系在线客服。");
        adapter.setRules(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener, so any other id falls through
        // without effect.
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baozhang_rule);
        ImageView backView = (ImageView) findViewById(R.id.action_back);
        backView.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.action_title);
        titleView.setText("保障条例");
        ListView listView = (ListView) findViewById(R.id.lv_content);
        adapter = new RuleAdapter(this);
        listView.setAdapter(adapter);
        initRules();
    }

    /**
     * Holds the rule list by reference. Until setRules is called, getCount returns 0 and getRule
     * returns null, so the list renders empty rather than failing.
     */
    private class RuleAdapter extends BaseAdapter {
        private Context context;
        private List<String> rules;

        RuleAdapter(Context context) {
            this.context = context;
        }

        public String getRule(int position) {
            return rules != null ? rules.get(position) : null;
        }

        public void setRules(List<String> rules) {
            this.rules = rules;
        }

        @Override
        public int getCount() {
            return rules != null ? rules.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getRule(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RuleViewHolder viewHolder = null;
            // Rows are recycled. A new row is inflated and its holder stored as the tag only when
            // no view is offered for reuse; otherwise the holder is read back from the tag, which
            // avoids repeated findViewById calls.
            if (convertView == null) {
                viewHolder = new RuleViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_baozhang_rule, parent, false);
                viewHolder.positionView = (TextView) convertView.findViewById(R.id.tv_position);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RuleViewHolder) convertView.getTag();
            }
            String rule = getRule(position);
            // The number shown is position plus one, so position 0 reads 1、 and position 6 reads
            // 7、. An empty or null rule skips both setText calls.
            if (!TextUtils.isEmpty(rule)) {
                viewHolder.positionView.setText((position + 1) + "、");
                viewHolder.contentView.setText(rule);
            }
            return convertView;
        }

        class RuleViewHolder {
            TextView positionView;
            TextView contentView;
        }
    }
}
