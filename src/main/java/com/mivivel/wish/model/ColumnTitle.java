/*
 * Wraps a single column heading string, set through the constructor.
 */
package com.mivivel.wish.model;

public class ColumnTitle {
    public ColumnTitle(String title) {
        this.title = title;
    }

    public String title;
}
