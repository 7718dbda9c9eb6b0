/*
 * Holds one selectable school tag: an int id, a display name and an isCheck flag that starts
 * false.
 */
package com.mivivel.wish.model;

/**
 * @类描述: 学校属性
 */

public class CollegeTagItem {
    public int id;
    public String name;
    public boolean isCheck;

    public CollegeTagItem() {
    }

    public CollegeTagItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
