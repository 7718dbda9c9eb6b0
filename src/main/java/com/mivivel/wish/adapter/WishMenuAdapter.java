/*
 * Lists wish menu names. The row whose name equals selectedName gets a different color from the
 * rest. When recommendations are supplied, each row also shows a recommended count taken from the
 * same index. setNames refreshes the list itself, while setSelectedName and setRecommendations
 * leave the refresh to the caller.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivivel.wish.R;

import java.util.ArrayList;
import java.util.List;

public class WishMenuAdapter extends RecyclerView.Adapter {
    /**
     * Compared with equals against each name. A null or empty value means no row is shown as
     * selected.
     */
    String selectedName;

    private Context context;

    /**
     * Starts empty, so the count text is left unchanged until recommendations are supplied.
     */
    private List<String> recommendations = new ArrayList<>();
    private List<String> names;

    public WishMenuAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;
    }

    class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int position;

        TextView nameText;
        TextView countText;

        public MenuViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.tv_item_wish);
            countText = (TextView) v.findViewById(R.id.tv_wish_count);
        }

        @Override
        public void onClick(View v) {

        }

        public void bindPosition(int position) {
            this.position = position;

            // A row with no selection or a different name gets the unselected color; only an exact
            // match gets the other.
            if (TextUtils.isEmpty(selectedName) || !selectedName.equals(names.get(position))) {
                nameText.setTextColor(Color.parseColor("#129DFF"));
                countText.setTextColor(Color.parseColor("#129DFF"));
            } else {
                nameText.setTextColor(Color.parseColor("#FF7A2A"));
                countText.setTextColor(Color.parseColor("#FF7A2A"));
            }
            
            nameText.setText(names.get(position));
            // The tag stores the row index on the name view.
            nameText.setTag(position);

            // 设置志愿推荐
            if (recommendations.size() > 0) {
                // For example, a recommendation of "12" shows "推荐:12所". Once the list is
                // non-empty, it must have an entry for every name's index.
                countText.setText("推荐:" + recommendations.get(position) + "所");
            }
        }
    }

    public MenuViewHolder createHolder(ViewGroup parent, int position) {
        return new MenuViewHolder(LayoutInflater.from(context).inflate(R.layout.item_wish_menu, parent, false));
    }

    public void bindMenu(MenuViewHolder holder, int position) {
        holder.bindPosition(position);
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    public void setRecommendations(List<String> recommendations) {
        // Replaces the list by reference with no refresh. Passing an empty list stops the count
        // from being updated on later binds.
        this.recommendations = recommendations;
    }

    public void setNames(List<String> names) {
        this.names = names;
        // Notifies right away, so the caller does not need a separate refresh.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // names must be non-null, both from the constructor and from setNames, because its size is
        // read directly.
        return names.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindMenu((MenuViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The second argument is the view type despite its name; only one layout is used.
        return this.createHolder(parent, position);
    }
}
