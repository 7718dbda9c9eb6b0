// Stand-in for DoubleListView of the baiiu filter menu (com.baiiu.filter.typeview): two lists side by
// side; a tap on the left shows its sub-items on the right, a tap on the right is the choice. Written
// from the app's calls; obfuscated names kept.
package com.baiiu.filter.typeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baiiu.filter.a.c;
import com.baiiu.filter.a.d;

import java.util.List;

public class DoubleListView<L, R> extends LinearLayout {

    /** Gives the right-hand items of a left item. */
    public interface a<L, R> {
        List<R> a(L leftItem, int leftPosition);
    }

    /** Told the choice made on the right. */
    public interface b<L, R> {
        void a(int leftPosition, int rightPosition, L leftItem, R rightItem);
    }

    private final ListView leftList;
    private final ListView rightList;
    private d<L> leftAdapter;
    /** The right list's adapter. */
    public c<R> a_3;
    private a<L, R> leftListener;
    private b<L, R> rightListener;

    public DoubleListView(Context context) {
        this(context, null);
    }

    public DoubleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        leftList = new ListView(context);
        rightList = new ListView(context);
        addView(leftList, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addView(rightList, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pickLeft(position);
            }
        });
        rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                a_3.a(position);
                if (rightListener != null) {
                    int left = leftAdapter.getChecked();
                    rightListener.a(left, position, left >= 0 ? leftAdapter.getItem(left) : null,
                            a_3.getItem(position));
                }
            }
        });
    }

    public DoubleListView<L, R> a(d<L> adapter) {
        this.leftAdapter = adapter;
        leftList.setAdapter(adapter);
        return this;
    }

    public DoubleListView<L, R> a(c<R> adapter) {
        this.a_3 = adapter;
        rightList.setAdapter(adapter);
        return this;
    }

    public DoubleListView<L, R> a(a<L, R> listener) {
        this.leftListener = listener;
        return this;
    }

    public DoubleListView<L, R> a(b<L, R> listener) {
        this.rightListener = listener;
        return this;
    }

    public ListView getLeftListView() {
        return leftList;
    }

    /** The left items, with one chosen. */
    public void a(List<L> list, int checked) {
        leftAdapter.setList(list, checked);
    }

    /** The right items, with one chosen. */
    public void b(List<R> list, int checked) {
        a_3.setList(list, checked);
    }

    /** Chooses a left item, shows its right items and chooses one of them. */
    public void a(int leftPosition, int rightPosition) {
        pickLeft(leftPosition);
        a_3.a(rightPosition);
    }

    private void pickLeft(int position) {
        if (position < 0 || position >= leftAdapter.getCount()) {
            return;
        }
        leftAdapter.a(position);
        if (leftListener != null) {
            List<R> rights = leftListener.a(leftAdapter.getItem(position), position);
            if (rights != null) {
                a_3.setList(rights, -1);
            }
        }
    }
}
