// Stand-in for the ExcelPanel widget (cn.linghu.excelpanel): a table scrolling both ways, the top
// titles in its first row and the left titles in its first column, made by its adapter, with a row
// to load more at the end. Written from the app's calls; obfuscated names kept.
package cn.linghu.excelpanel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ExcelPanel extends FrameLayout {

    /** Called when the user asks for more rows. */
    public interface a {
        void a();
    }

    private final ScrollView verticalScroll;
    private final LinearLayout table;
    private final TextView loadMoreView;
    private cn.linghu.excelpanel.a<?, ?, ?> adapter;
    private a loadMoreListener;
    private boolean hasLoadMore = true;
    private boolean loadMoreShown = false;
    private int leftWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int topHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int cellWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int cellHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public ExcelPanel(Context context) {
        this(context, null);
    }

    public ExcelPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        verticalScroll = new ScrollView(context);
        HorizontalScrollView horizontalScroll = new HorizontalScrollView(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        table = new LinearLayout(context);
        table.setOrientation(LinearLayout.VERTICAL);
        loadMoreView = new TextView(context);
        loadMoreView.setText("加载更多");
        loadMoreView.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        loadMoreView.setPadding(pad, pad, pad, pad);
        loadMoreView.setVisibility(GONE);
        loadMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadMoreListener != null) {
                    loadMoreView.setVisibility(GONE);
                    loadMoreListener.a();
                }
            }
        });
        horizontalScroll.addView(table);
        column.addView(horizontalScroll);
        column.addView(loadMoreView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        verticalScroll.addView(column);
        addView(verticalScroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Sizes in px (or a LayoutParams constant): left title width, top title height, cell width and height. */
    public void a(int leftWidth, int topHeight, int cellWidth, int cellHeight) {
        this.leftWidth = leftWidth;
        this.topHeight = topHeight;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        rebuild();
    }

    public void setAdapter(cn.linghu.excelpanel.a<?, ?, ?> adapter) {
        this.adapter = adapter;
        adapter.panel = this;
        rebuild();
    }

    public void setHasLoadMore(boolean hasLoadMore) {
        this.hasLoadMore = hasLoadMore;
        updateLoadMore();
    }

    public void setOnLoadMoreListener(a listener) {
        this.loadMoreListener = listener;
        updateLoadMore();
    }

    /** Goes back to the top-left corner before the table is filled again. */
    public void d() {
        verticalScroll.scrollTo(0, 0);
        ((HorizontalScrollView) table.getParent()).scrollTo(0, 0);
        loadMoreShown = false;
        updateLoadMore();
    }

    void setLoadMoreShown(boolean shown) {
        this.loadMoreShown = shown;
        updateLoadMore();
    }

    private void updateLoadMore() {
        loadMoreView.setVisibility(hasLoadMore && loadMoreShown && loadMoreListener != null ? VISIBLE : GONE);
    }

    /** Makes the table again from the adapter's data. */
    void rebuild() {
        table.removeAllViews();
        if (adapter == null) {
            return;
        }
        int titleWidth = adapter.leftWidth > 0 ? adapter.leftWidth : leftWidth;
        int columns = adapter.topData.size();
        LinearLayout top = newRow();
        top.addView(adapter.b(adapter.title), new LinearLayout.LayoutParams(titleWidth, topHeight));
        for (int j = 0; j < columns; j++) {
            RecyclerView.ViewHolder holder = adapter.b(top, 0);
            adapter.a(holder, j);
            top.addView(holder.itemView, new LinearLayout.LayoutParams(cellWidth, topHeight));
        }
        for (int i = 0; i < adapter.leftData.size(); i++) {
            LinearLayout row = newRow();
            RecyclerView.ViewHolder left = adapter.c(row, 0);
            adapter.b(left, i);
            row.addView(left.itemView, new LinearLayout.LayoutParams(titleWidth, cellHeight));
            for (int j = 0; j < columns; j++) {
                RecyclerView.ViewHolder cell = adapter.a(row, 0);
                adapter.a(cell, i, j);
                row.addView(cell.itemView, new LinearLayout.LayoutParams(cellWidth, cellHeight));
            }
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        table.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }
}
