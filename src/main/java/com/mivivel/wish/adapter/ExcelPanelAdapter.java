/*
 * Supplies the views for a spreadsheet-style panel of wish data, typed by ColumnTitle headers,
 * RowTitle headers and Cell bodies. Each overridden method either inflates a layout into a holder
 * or fills a holder's single TextView from a model fetched by position through the base class. The
 * type passed to the constructor picks the row-header layout, and the top-left corner view is
 * built with an optional name.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.model.Cell;
import com.mivivel.wish.model.ColumnTitle;
import com.mivivel.wish.model.RowTitle;

/**
 * 志愿信息表格适配器
 */

public class ExcelPanelAdapter extends cn.linghu.excelpanel.a<ColumnTitle, RowTitle, Cell> {

    private Context context;
    private View.OnClickListener clickListener;
    /**
     * A value of 1 selects the major row-title layout. Any other value, including the 0 left by
     * the two-argument constructor, selects the default row-title layout.
     */
    private int type;

    public ExcelPanelAdapter(Context context, View.OnClickListener clickListener) {
        super(context);
        this.context = context;
        this.clickListener = clickListener;
    }

    public ExcelPanelAdapter(Context context, View.OnClickListener clickListener, int type) {
        super(context);
        this.context = context;
        this.clickListener = clickListener;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder a(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.excel_cell_item,
                        parent, false);
        return new CellHolder(itemView);
    }

    @Override
    public void a(RecyclerView.ViewHolder holder, int position) {
        // Binds a column header. The instanceof check skips holders of any other kind, and a null
        // title leaves the recycled text.
        ColumnTitle columnTitle = c(position);
        if (holder != null && holder instanceof ColumnTitleHolder) {
            if (columnTitle != null) {
                ((ColumnTitleHolder) holder).titleView.setText(columnTitle.title);
            }
        }
    }

    @Override
    public void a(RecyclerView.ViewHolder holder, int row, int column) {
        // Body cells are looked up by row and column; a missing cell keeps the previous text of a
        // reused view.
        Cell cell = a(row, column);
        if (holder != null && holder instanceof CellHolder) {
            if (cell != null) {
                ((CellHolder) holder).valueView.setText(cell.value);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder b(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.excel_column_title_item,
                        parent, false);
        return new ColumnTitleHolder(itemView);
    }

    @Override
    public View b(String name) {
        // Built fresh on every call rather than recycled; an empty name keeps the text the layout
        // already has.
        View itemView = LayoutInflater.from(context).inflate(R.layout.excel_left_top_item, null);
        if (!TextUtils.isEmpty(name)) {
            TextView nameView = (TextView) itemView.findViewById(R.id.excel_name);
            nameView.setText(name);
        }
        return itemView;
    }

    @Override
    public void b(RecyclerView.ViewHolder holder, int row) {
        // Row header binding mirrors the column case but reads RowTitle.name.
        RowTitle rowTitle = d(row);
        if (holder != null && holder instanceof RowTitleHolder) {
            if (rowTitle != null) {
                ((RowTitleHolder) holder).nameView.setText(rowTitle.name);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder c(ViewGroup parent, int viewType) {
        View itemView;
        // Both row-title layouts are read through the row_title id by RowTitleHolder, so each one
        // needs a TextView with that id.
        if (type == 1) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.excel_major_row_title_item,
                            parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.excel_row_title_item,
                            parent, false);
        }

        return new RowTitleHolder(itemView);
    }


    /**
     * Each holder caches the one TextView its layout exposes, found once when the holder is
     * created.
     */
    static class RowTitleHolder extends RecyclerView.ViewHolder {

        public final TextView nameView;

        public RowTitleHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.row_title);
        }
    }

    static class CellHolder extends RecyclerView.ViewHolder {

        public final TextView valueView;

        public CellHolder(View view) {
            super(view);
            valueView = (TextView) view.findViewById(R.id.cell_value);
        }
    }

    static class ColumnTitleHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;

        public ColumnTitleHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.column_data);
        }
    }
}
