package com.mivivel.wish.model;

/**
 * A tag with an id and a name, plus an isCheck flag that starts false and is set by neither
 * constructor.
 */
public class CollegePlanTaglItem {
    public int id;
    public String name;
    public boolean isCheck;

    public CollegePlanTaglItem() {
    }

    public CollegePlanTaglItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
