/*
 * Holds one selectable grade tag with an int id, a name and an isCheck flag that starts false.
 */
package com.mivivel.wish.model;

/**
 * @类描述: 学校属性
 */

public class GradeTagItem {
    public int id;
    public String name;
    public boolean isCheck;

    public GradeTagItem() {
    }

    public GradeTagItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
