// Stand-in for the table adapter (obfuscated name a) of the excel panel widget (cn.linghu.excelpanel):
// holds the top titles (T), the left titles (L) and the cells (M, one list per top title, one cell
// per left title) and makes and fills the views of its ExcelPanel. Written from the app's calls;
// obfuscated names kept beside the long ones the app also calls.
package cn.linghu.excelpanel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class a<T, L, M> {

    protected Context context;
    List<T> topData = new ArrayList<>();
    List<L> leftData = new ArrayList<>();
    List<List<M>> cellData = new ArrayList<>();
    String title;
    int leftWidth = 0;
    ExcelPanel panel;

    public a(Context context) {
        this.context = context;
    }

    /** Makes a cell holder. */
    public abstract RecyclerView.ViewHolder a(ViewGroup parent, int viewType);

    /** Makes a top title holder. */
    public abstract RecyclerView.ViewHolder b(ViewGroup parent, int viewType);

    /** Makes a left title holder. */
    public abstract RecyclerView.ViewHolder c(ViewGroup parent, int viewType);

    /** Fills the top title of a column. */
    public abstract void a(RecyclerView.ViewHolder holder, int position);

    /** Fills the cell of a row and column. */
    public abstract void a(RecyclerView.ViewHolder holder, int row, int column);

    /** Fills the left title of a row. */
    public abstract void b(RecyclerView.ViewHolder holder, int row);

    /** Makes the top-left corner showing the title. */
    public abstract View b(String title);

    public T c(int column) {
        return column >= 0 && column < topData.size() ? topData.get(column) : null;
    }

    public L d(int row) {
        return row >= 0 && row < leftData.size() ? leftData.get(row) : null;
    }

    public M a(int row, int column) {
        if (column < 0 || column >= cellData.size()) {
            return null;
        }
        List<M> cells = cellData.get(column);
        return cells != null && row >= 0 && row < cells.size() ? cells.get(row) : null;
    }

    public void a(List<L> leftData, List<T> topData, List<List<M>> cellData) {
        this.leftData = leftData != null ? leftData : new ArrayList<L>();
        this.topData = topData != null ? topData : new ArrayList<T>();
        this.cellData = cellData != null ? cellData : new ArrayList<List<M>>();
    }

    public void setData(List<L> leftData, List<T> topData, List<List<M>> cellData) {
        a(leftData, topData, cellData);
    }

    public void setAllData(List<L> leftData, List<T> topData, List<List<M>> cellData) {
        a(leftData, topData, cellData);
    }

    public int getDataCount() {
        return cellData.size();
    }

    /** The title in the top-left corner. */
    public void a(String title) {
        this.title = title;
        if (panel != null) {
            panel.rebuild();
        }
    }

    public void setTitle(String title) {
        a(title);
    }

    public void setTopLeftTitle(String title) {
        a(title);
    }

    /** The width of the left titles, in px. */
    public void a(int leftWidth) {
        this.leftWidth = leftWidth;
    }

    /** Shows the data, with more to load at the end. */
    public void g() {
        if (panel != null) {
            panel.setLoadMoreShown(true);
            panel.rebuild();
        }
    }

    /** Shows the data, all of it loaded. */
    public void h() {
        if (panel != null) {
            panel.setLoadMoreShown(false);
            panel.rebuild();
        }
    }

    public void refresh() {
        h();
    }

    public void refreshData() {
        h();
    }

    public void notifyDataChanged() {
        h();
    }
}
