/*
 * Holds one selectable university type with a long id, a name and an isCheck flag that starts
 * false.
 */
package com.mivivel.wish.model;

/**
 * @类描述: 选大学属性
 */

public class CollegeTypeItem {
    public long id;
    public String name;
    public boolean isCheck;

    public CollegeTypeItem() {
    }

    /**
     * The int id is widened to long on assignment, so every int value fits.
     */
    public CollegeTypeItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
