/*
 * Holds one table cell as a year and its string value; the two-argument constructor sets both.
 */
package com.mivivel.wish.model;

/**
 * @类描述: 表格中的每个item
 */

public class ExcelCellItem {

    public int year;
    public String value;

    public ExcelCellItem() {
    }

    public ExcelCellItem(int year, String value) {
        this.year = year;
        this.value = value;
    }
}
