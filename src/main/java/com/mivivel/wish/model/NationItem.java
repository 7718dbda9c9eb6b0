/*
 * One selectable nation entry; isCheck defaults to false until set.
 */
package com.mivivel.wish.model;

public class NationItem {


    public int id;

    public String nation;
    public int nationId;
    public boolean isCheck;

}
