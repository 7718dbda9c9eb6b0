/*
 * Shows a list of broadcast talks, each row holding a cover image, a title, a speaker, a formatted
 * start time, a corner label for upcoming items and an animated state icon. Items are replaced
 * with setItems or appended with addItems. Neither method notifies, so the caller redraws the
 * list. getView recycles rows through a holder kept in the view tag. It sets every field in both
 * branches, so nothing carries over from a row's previous use.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mivivel.wish.R;
import com.mivivel.wish.model.PlayItem;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.view.CornerLabelView;

import java.util.List;

public class PlayPreachAdapter extends BaseAdapter {
    private Context context;
    private List<PlayItem> items;

    public PlayPreachAdapter(Context context) {
        this.context = context;
    }

    public PlayItem getPlayItem(int index) {
        return items != null ? items.get(index) : null;
    }

    public void setItems(List<PlayItem> items) {
        this.items = items;
    }

    /**
     * Appends into the list last passed to setItems, so setItems must run first. Null or empty
     * input is ignored.
     */
    public void addItems(List<PlayItem> items) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getPlayItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlayPreachViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new PlayPreachViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.play_preach_list_item, null);
            viewHolder.logoView = (ImageView) convertView.findViewById(R.id.preach_logo);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.preach_title);
            viewHolder.personView = (TextView) convertView.findViewById(R.id.preach_person);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.preach_time);
            viewHolder.preparedView = (CornerLabelView) convertView.findViewById(R.id.preach_prepared);
            viewHolder.stateView = (ImageView) convertView.findViewById(R.id.preach_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PlayPreachViewHolder) convertView.getTag();
        }
        PlayItem item = items.get(position);
        if (item != null) {
            if (!TextUtils.isEmpty(item.title)) {
                viewHolder.titleView.setText(item.title);
            } else {
                viewHolder.titleView.setText("");
            }
            // fit() scales the download to the ImageView's measured size. When there is no picture
            // URL, the pending request for this recycled view is cancelled and the image is
            // cleared, so an earlier item's cover does not appear.
            if (!TextUtils.isEmpty(item.listPic)) {
                Picasso.with(context).load(item.listPic).fit().into(viewHolder.logoView);
            } else {
                Picasso.with(context).cancelRequest(viewHolder.logoView);
                viewHolder.logoView.setImageDrawable(null);
            }
            if (!TextUtils.isEmpty(item.anchorName)){
                viewHolder.personView.setText("主讲人：" + item.anchorName);
            } else {
                viewHolder.personView.setText("");
            }
            // broadcastTime is in epoch milliseconds. Zero or negative counts as unknown, and the
            // time text is left empty.
            if (item.broadcastTime > 0){
                viewHolder.timeView.setText("时间：" + CommonUtils.formatChineseDateTime(item.broadcastTime));
            } else {
                viewHolder.timeView.setText("");
            }
            // The corner label shows only when the start is still in the future and status equals
            // 2. For example, an item starting one hour from now with status 2 shows it, while the
            // same item with status 1 does not.
            if (item.broadcastTime > System.currentTimeMillis() && item.status == 2){
                viewHolder.preparedView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.preparedView.setVisibility(View.GONE);
            }
            if (item.status == 1){
                viewHolder.stateView.setVisibility(View.VISIBLE);
                // The layout is expected to give the state view an AnimationDrawable. Calling
                // start on every bind keeps the animation running, and start has no effect on an
                // animation that is already running.
                AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.stateView.getDrawable();
                animationDrawable.start();
            }else{
                viewHolder.stateView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public class PlayPreachViewHolder {
        ImageView logoView;
        TextView titleView;
        TextView personView;
        TextView timeView;
        CornerLabelView preparedView;
        ImageView stateView;
    }
}
