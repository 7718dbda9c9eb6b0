/*
 * Base for list adapters that keep their own copy of the rows and can add a trailing loading row.
 * getCount adds one slot while showLoading is true, and getItemViewType marks every position at or
 * past items.size() as type 1. getView answers type 1 with a progress-spinner frame, and isEnabled
 * makes that row unclickable. Type 0 rows go through the subclass hooks: getViewHolder supplies a
 * helper, convert fills it, and the item is stored as the helper's tag. The data setters change
 * the copied list and then call notifyDataSetChanged.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T, H extends BaseAdapterHelper> extends BaseAdapter {
    protected static final String TAG = BaseListAdapter.class.getSimpleName();

    protected final Context context;
    protected final List<T> items;
    protected int layoutId;
    protected boolean showLoading = false;

    public BaseListAdapter(Context context, int layoutId, List<T> items) {
        // The list is copied, so later changes to the caller's list don't reach the adapter; null
        // starts it empty.
        this.items = items == null ? new ArrayList<T>() : new ArrayList<>(items);
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * @return 加载行的视图:一个包含居中{@code ProgressBar}的{@code FrameLayout}
     */
    private View createLoadingView(View convertView, ViewGroup parent) {
        // Views are reused per view type, so a recycled type 1 view is always a frame built here
        // and is returned unchanged.
        if (convertView == null) {
            final FrameLayout frame = new FrameLayout(context);
            frame.setForegroundGravity(Gravity.CENTER);
            ProgressBar progressBar = new ProgressBar(context);
            frame.addView(progressBar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
            convertView = frame;
        }
        return convertView;
    }

    protected abstract H getViewHolder(int position, View convertView,
                                       ViewGroup parent);

    @Override
    public int getViewTypeCount() {
        // Type 0 is a data row and type 1 the loading row; this count must match the values
        // getItemViewType returns.
        return 2;
    }

    /**
     * 删除指定的行
     */
    public void removeItem(int position) {
        this.items.remove(position);
        notifyDataSetChanged();
    }

    protected abstract void convert(H helper, T item);

    /**
     * 替换数据集
     */
    public void setData(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 添加数据集
     */
    public void addItems(List<T> personnelList) {
        items.addAll(personnelList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: 10 items with showLoading true gives 11 rows, and position 10 is the loading
        // row.
        return items.size() + (showLoading ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        if (position >= items.size()) {
            // Returns null for the loading position, so callers need no bounds check of their own.
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position >= items.size() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            H viewHolder = getViewHolder(position, convertView, parent);
            T item = getItem(position);
            convert(viewHolder, item);
            viewHolder.setTag(item);
            return viewHolder.getConvertView();
        } else {
            return createLoadingView(convertView, parent);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return position < items.size();
    }
}
