/*
 * Holds one entry with an int complete value, a name and an int type.
 */
package com.mivivel.wish.model;

public class CompleteItem {
    public int complete;
    public String name;
    public int type;
}
