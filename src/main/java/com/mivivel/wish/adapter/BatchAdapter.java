/*
 * Supplies a ListView with one checked-text row per BatchItem, showing its levelName. setBatches
 * replaces the list without notifying, so notifyDataSetChanged must follow for the list to redraw.
 * With no list set, the count is 0 and getBatch returns null.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.mivivel.wish.R;
import com.mivivel.wish.model.BatchItem;

import java.util.List;

/**
 * 批次Adapter
 */
public class BatchAdapter extends BaseAdapter {
    private List<BatchItem> batches;
    private Context context;

    public BatchAdapter(Context context) {
        this.context = context;
    }

    public BatchItem getBatch(int position) {
        return batches != null ? batches.get(position) : null;
    }

    public void setBatches(List<BatchItem> batches) {
        this.batches = batches;
    }

    @Override
    public int getCount() {
        return batches != null ? batches.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getBatch(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BatchViewHolder holder;
        // A new row inflates the layout and stores its holder as the view tag. A recycled row
        // reuses the holder, so findViewById runs only once per row view.
        if (convertView == null) {
            holder = new BatchViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_auditing_batch, parent, false);
            holder.nameView = (CheckedTextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (BatchViewHolder) convertView.getTag();
        }
        BatchItem batch = getBatch(position);
        // An empty levelName clears the view's current text.
        if (!TextUtils.isEmpty(batch.levelName)) {
            holder.nameView.setText(batch.levelName);
        } else {
            holder.nameView.setText("");
        }
        return convertView;
    }

    public class BatchViewHolder {
        CheckedTextView nameView;
    }
}
