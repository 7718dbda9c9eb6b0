/*
 * A province given by numeric id and name; the empty constructor leaves both unset.
 */
package com.mivivel.wish.model;

/**
 * @类描述: 省份
 */

public class ProvinceItem {
    public int id;
    public String name;

    public ProvinceItem() {
    }

    public ProvinceItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
