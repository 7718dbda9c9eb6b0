/*
 * Feeds a ListView of frequently asked questions, one row per QAItem showing a question and its
 * answer. setItems swaps the list, getItemAt does the lookup shared by getItem and getView, and
 * rows are recycled through a holder stored in the view tag.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.model.QAItem;

import java.util.List;

/**
 * 常见问题适配器
 */

public class QAAdapter extends BaseAdapter {

    private List<QAItem> items;

    private Context context;

    public QAAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list yields null; otherwise the position goes straight into the list.
     */
    public QAItem getItemAt(int position) {
        return items != null ? items.get(position) : null;
    }

    /**
     * Only replaces the reference; call notifyDataSetChanged afterwards to redraw.
     */
    public void setItems(List<QAItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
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
        QAHolder holder;
        if (convertView == null) {
            holder = new QAHolder();
            // Inflating against the parent without attaching keeps the row layout's own width and
            // height params.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qa, parent, false);
            holder.questionView = (TextView) convertView.findViewById(R.id.tv_question);
            holder.answerView = (TextView) convertView.findViewById(R.id.tv_anwser);
            convertView.setTag(holder);
        } else {
            holder = (QAHolder) convertView.getTag();
        }

        // 绑定数据
        QAItem item = getItemAt(position);
        // An empty question or answer clears that view's text.
        if (!TextUtils.isEmpty(item.question)) {
            holder.questionView.setText(item.question);
        } else {
            holder.questionView.setText("");
        }

        if (!TextUtils.isEmpty(item.anwser)) {
            holder.answerView.setText(item.anwser);
        } else {
            holder.answerView.setText("");
        }

        return convertView;
    }

    /**
     * Holds the question and answer views so recycled rows skip findViewById.
     */
    public class QAHolder {
        TextView questionView;
        TextView answerView;
    }
}
