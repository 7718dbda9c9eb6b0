/*
 * Header whose inflated container starts at zero height and is laid out from the bottom. As
 * XListView raises the visible height, the content is revealed from its lower edge. setState swaps
 * the hint text and the progress visibility. The visible height is read and written through the
 * container's layout params, so both directions see the requested value at once.
 */
package com.mivivel.wish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivivel.wish.R;

/**
 * 下拉刷新的头部。可见高度随手指拖动变化，state 为 0 普通、1 松开即刷新、2 正在刷新。
 */
public class XListViewHeader extends LinearLayout {
    private LinearLayout container;
    private ProgressBar progressBar;
    private TextView hintText;
    /**
     * Last applied state, starting at 0. setState skips a repeat of it, so an early setState(0)
     * changes nothing.
     */
    private int state = 0;

    public XListViewHeader(Context context) {
        super(context);
        init(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 初始时头部高度为0，拖动时再展开
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        addView(container, lp);
        setGravity(Gravity.BOTTOM);
        progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
        hintText = (TextView) findViewById(R.id.xlistview_header_hint_textview);
    }

    public void setState(int state) {
        if (state == this.state) {
            return;
        }
        // The progress bar shows only in state 2; any value besides 1 and 2 gives the pull hint.
        progressBar.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        switch (state) {
            case 1:
                hintText.setText("松开刷新数据");
                break;
            case 2:
                hintText.setText("正在加载...");
                break;
            default:
                hintText.setText("下拉刷新");
                break;
        }
        this.state = state;
    }

    public void setVisiableHeight(int height) {
        // Negative heights clamp to 0, so dragging up past closed leaves the header closed.
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        // Returns the requested height from the layout params, which is available right after
        // setVisiableHeight without waiting for layout.
        return container.getLayoutParams().height;
    }
}
