/*
 * Wraps one text value, set by the constructor and left public for later changes.
 */
package com.mivivel.wish.model;

public class Cell {
    public String value;
    public Cell(String text) {
        this.value = text;
    }
}
