/*
 * Footer that inflates its layout into itself and keeps three of its views: the content view,
 * whose bottom margin holds the pull distance, a progress bar, and a hint text. XListView reads
 * and writes the margin during drags and spring-back, and sets the state when the threshold is
 * crossed. hide and show collapse or restore the content's height.
 */
package com.mivivel.wish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivivel.wish.R;

/**
 * 上拉加载更多的底部。state 为 0 普通、1 松开即加载、2 正在加载；上拉的距离记在内容的底边距里。
 */
public class XListViewFooter extends LinearLayout {
    private View contentView;
    private ProgressBar progressBar;
    private TextView hintText;

    public XListViewFooter(Context context) {
        super(context);
        init(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The layout is inflated without a parent, which drops its root layout params, so width
        // and height are set explicitly after adding.
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        addView(moreView);
        moreView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentView = moreView.findViewById(R.id.xlistview_footer_content);
        progressBar = (ProgressBar) moreView.findViewById(R.id.xlistview_footer_progressbar);
        hintText = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
    }

    public void setState(int state) {
        // Unlike the header, the state is not stored, so every call re-applies it. Any value other
        // than 1 or 2 gives the normal hint.
        progressBar.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        switch (state) {
            case 1:
                hintText.setText("松开载入更多");
                break;
            case 2:
                hintText.setText("正在加载...");
                break;
            default:
                hintText.setText("查看更多");
                break;
        }
    }

    public void setBottomMargin(int height) {
        // Negative heights are ignored rather than clamped, so an overshoot leaves the margin at
        // its previous value.
        if (height < 0) {
            return;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        // Reads the stored param rather than the laid-out size, so a value just set is returned
        // before the next layout.
        return lp.bottomMargin;
    }

    /**
     * 隐藏底部：内容高度置0
     */
    public void hide() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        // Zero height plus GONE removes the footer's space while it stays attached to the list.
        lp.height = 0;
        contentView.setLayoutParams(lp);
        contentView.setVisibility(View.GONE);
    }

    public void show() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        // Restores wrap-content height; the bottom margin is left unchanged.
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
        contentView.setVisibility(View.VISIBLE);
    }
}
