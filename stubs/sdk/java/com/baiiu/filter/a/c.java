// Stand-in for the text list adapter (obfuscated name a.c) of the baiiu filter menu
// (com.baiiu.filter): one checkable row per item, its text from a(item), one row chosen. Written
// from the app's calls.
package com.baiiu.filter.a;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baiiu.filter.view.FilterCheckedTextView;

import java.util.ArrayList;
import java.util.List;

public abstract class c<T> extends BaseAdapter {

    private final Context context;
    private List<T> list;
    private int checked = -1;

    public c(List<T> list, Context context) {
        this.list = list != null ? list : new ArrayList<T>();
        this.context = context;
    }

    /** The text of an item. */
    public abstract String a(T item);

    /** Lets the app style a row once it is made. */
    protected abstract void a(FilterCheckedTextView checkedTextView);

    /** Marks the chosen row. */
    public void a(int position) {
        this.checked = position;
        notifyDataSetChanged();
    }

    /** Sets the items and the chosen row. */
    public void setList(List<T> list, int checked) {
        this.list = list != null ? list : new ArrayList<T>();
        this.checked = checked;
        notifyDataSetChanged();
    }

    /** The chosen row, -1 for none. */
    public int getChecked() {
        return checked;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterCheckedTextView row;
        if (convertView instanceof FilterCheckedTextView) {
            row = (FilterCheckedTextView) convertView;
        } else {
            row = new FilterCheckedTextView(context);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setGravity(Gravity.CENTER_VERTICAL);
            a(row);
        }
        row.setText(a(list.get(position)));
        row.setChecked(position == checked);
        return row;
    }
}
