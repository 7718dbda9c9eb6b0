/*
 * Pairs a name with a list of ExcelCellItem cells, each holding a year and a value.
 */
package com.mivivel.wish.model;

import java.util.ArrayList;

/**
 * @类描述: 招生专业列表
 */

public class EnrollMajorItem {
    public String name;
    public ArrayList<ExcelCellItem> value;

}
